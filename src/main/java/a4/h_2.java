package a4;

import kotlin.text.StringsKt;

/**
 * Kotlin's String functions (kotlin.text) under R8's names.
 */
public final class h_2 {
    // isBlank
    public static boolean k(CharSequence s) {
        return StringsKt.isBlank(s);
    }

    // endsWith
    public static boolean f(String s, String suffix) {
        return StringsKt.endsWith(s, suffix, false);
    }

    // trimEnd(vararg chars)
    public static String v(String s, char c) {
        return StringsKt.trimEnd(s, new char[]{c});
    }
}
