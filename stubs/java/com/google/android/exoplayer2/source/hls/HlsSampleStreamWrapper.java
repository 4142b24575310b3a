// Stand-in for ExoPlayer 2's HlsSampleStreamWrapper: the two statics and the Callback that
// source.hls.a runs; there is no HLS sample loading here, so the statics do nothing.
package com.google.android.exoplayer2.source.hls;

public final class HlsSampleStreamWrapper {
    public interface Callback {
        void onPrepared();
    }

    public static void a(HlsSampleStreamWrapper wrapper) {}

    public static void b(HlsSampleStreamWrapper wrapper) {}
}
