// Stand-in for ExoPlayer 2's MediaItem: the uri to play (the player tells HLS by the body, so the
// MIME type is not kept).
package com.google.android.exoplayer2;

public final class MediaItem {
    final String uri;

    private MediaItem(String uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(uri);
    }

    public static final class Builder {
        private String uri;

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri);
        }
    }
}
