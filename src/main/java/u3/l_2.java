package u3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Kotlin's one-argument function type under R8's name: the adapters' item listener.
 */
public interface l_2 extends Function1<Object, Unit> {
}
