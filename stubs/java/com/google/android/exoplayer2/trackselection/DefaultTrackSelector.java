// Stand-in for ExoPlayer 2's DefaultTrackSelector: keeps the parameters (the video size cap) so
// they can be read back, plus the statics the comparators in text.search call.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

import java.util.List;

public class DefaultTrackSelector {
    private Parameters parameters = new Parameters(Integer.MAX_VALUE, Integer.MAX_VALUE);

    public DefaultTrackSelector(Context context) {}

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        // Stored only to be read back, so the size cap limits nothing, while ExoPlayer applies it
        // when choosing video tracks.
        this.parameters = parameters;
    }

    public Parameters.Builder buildUponParameters() {
        return new Parameters.Builder(parameters);
    }

    public static int a(Integer first, Integer second) {
        return Integer.compare(first, second);
    }

    public static int f(Integer first, Integer second) {
        return Integer.compare(first, second);
    }

    public static final class Parameters {
        public final int maxVideoWidth;
        public final int maxVideoHeight;

        Parameters(int maxVideoWidth, int maxVideoHeight) {
            this.maxVideoWidth = maxVideoWidth;
            this.maxVideoHeight = maxVideoHeight;
        }

        public static final class Builder {
            private int maxVideoWidth, maxVideoHeight;

            Builder(Parameters parameters) {
                setMaxVideoSize(parameters.maxVideoWidth, parameters.maxVideoHeight);
            }

            public Builder setMaxVideoSize(int maxVideoWidth, int maxVideoHeight) {
                this.maxVideoWidth = maxVideoWidth;
                this.maxVideoHeight = maxVideoHeight;
                return this;
            }

            public Builder clearVideoSizeConstraints() {
                return setMaxVideoSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
            }

            public Parameters build() {
                return new Parameters(maxVideoWidth, maxVideoHeight);
            }
        }
    }

    public static final class TextTrackInfo {
        /**
         * This always returns 0, so every pair of selections ties, while ExoPlayer ranks them.
         */
        public static int compareSelections(List first, List second) {
            return 0;
        }
    }

    public static final class AudioTrackInfo {
        public static int compareSelections(List first, List second) {
            return 0;
        }
    }

    public static final class VideoTrackInfo {
        public static int compareSelections(List first, List second) {
            return 0;
        }

        public static int a(VideoTrackInfo first, VideoTrackInfo second) {
            return 0;
        }

        public static int b(VideoTrackInfo first, VideoTrackInfo second) {
            return 0;
        }
    }
}
