package m3;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's Intrinsics (equality, null checks) and listOf under R8's names; the checks take the
 * name first.
 */
public final class h_2 {
    // areEqual
    public static boolean c(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }

    // checkNotNull
    public static void g(Object value) {
        Intrinsics.checkNotNull(value);
    }

    // checkNotNullExpressionValue
    public static void i(String expression, Object value) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    // checkNotNullParameter; the message names the calling method, as Kotlin's does
    public static void j(String name, Object value) {
        if (value == null) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            throw new NullPointerException("Parameter specified as non-null is null: method " + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + name);
        }
    }

    // throwUninitializedPropertyAccessException
    public static void Q(String name) {
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }

    // listOf(vararg)
    public static List D(Object[] items) {
        return CollectionsKt.listOf(items);
    }
}
