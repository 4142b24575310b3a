package runtime;

/**
 * kotlin.Unit under another name.
 */
public final class Unit {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;
}
