package support;

/**
 * Kotlin's Intrinsics checks under another name; the parameter check takes the name first.
 */
public final class Intrinsics {
    public static void throwUninitializedPropertyAccessException(String name) {
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException(name);
    }

    // The message names the calling method, as Kotlin's does
    public static void checkNotNullParameter(String name, Object value) {
        if (value == null) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            throw new NullPointerException("Parameter specified as non-null is null: method " + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + name);
        }
    }
}
