package text.search;

import kotlin.text.StringsKt;

/**
 * Kotlin's String trim, trimEnd and isBlank under another name.
 */
public final class StringFunctions {
    public static CharSequence trim(String s) {
        return StringsKt.trim(s);
    }

    public static String trimEnd(String s, char c) {
        return StringsKt.trimEnd(s, new char[]{c});
    }

    public static boolean isBlank(CharSequence s) {
        return StringsKt.isBlank(s);
    }
}
