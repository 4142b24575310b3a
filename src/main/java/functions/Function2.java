package functions;

/**
 * Kotlin's two-argument function type under another name.
 */
public interface Function2 extends kotlin.jvm.functions.Function2<Object, Object, Object> {
}
