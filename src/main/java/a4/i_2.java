package a4;

import kotlin.text.StringsKt;

/**
 * Kotlin's String.take(n) under R8's name.
 */
public final class i_2 {
    public static String w(int n, String s) {
        return StringsKt.take(s, n);
    }
}
