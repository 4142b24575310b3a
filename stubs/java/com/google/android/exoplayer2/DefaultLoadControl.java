// Stand-in for ExoPlayer 2's DefaultLoadControl: built and handed to the player, which does not
// buffer ahead.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
    public static final class Builder {
        /**
         * The durations are neither kept nor checked, while ExoPlayer's builder rejects them when
         * out of order.
         */
        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            return this;
        }

        public DefaultLoadControl build() {
            return new DefaultLoadControl();
        }
    }
}
