/*
 * Holds one analytics event that carries media metadata until a ListenerSet delivers it. invoke
 * casts the listener and passes the event time, the metadata and that listener to one of two
 * static collector methods, chosen by the selector.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.util.ListenerSet;

public final class u_2 implements ListenerSet.Event {
    // Selects which collector callback receives the event.
    public final int c;
    public final AnalyticsListener.EventTime d;
    public final MediaMetadata e;

    public u_2(AnalyticsListener.EventTime eventTime, MediaMetadata metadata, int eventType) {
        c = eventType;
        d = eventTime;
        e = metadata;
    }

    @Override
    public final void invoke(Object listener) {
        int eventType = this.c;
        AnalyticsListener.EventTime eventTime = this.d;
        MediaMetadata metadata = this.e;
        // The cast throws ClassCastException if the set holds any listener that is not an
        // AnalyticsListener.
        AnalyticsListener analyticsListener = (AnalyticsListener) listener;

        // Only 0 leads to O. Every other value, negatives included, falls through to w, so a new
        // selector value needs its own case above default.
        switch (eventType) {
            case 0:
                DefaultAnalyticsCollector.O(eventTime, metadata, analyticsListener);
                break;
            default:
                DefaultAnalyticsCollector.w(eventTime, metadata, analyticsListener);
                break;
        }
    }
}
