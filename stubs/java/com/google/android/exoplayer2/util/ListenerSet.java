// Stand-in for ExoPlayer 2's ListenerSet: only its Event type, which the analytics events implement.
package com.google.android.exoplayer2.util;

public final class ListenerSet {
    /**
     * Not generic here; ExoPlayer's Event<T> receives a typed listener.
     */
    public interface Event {
        void invoke(Object listener);
    }
}
