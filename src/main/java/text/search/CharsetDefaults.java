package text.search;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

/**
 * Kotlin's default charset for text I/O (Charsets.UTF_8) under another name.
 */
public final class CharsetDefaults {
    public static final Charset DEFAULT = Charsets.UTF_8;
}
