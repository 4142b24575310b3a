package j3;

/**
 * kotlin.Unit under R8's name.
 */
public final class i_2 {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;
}
