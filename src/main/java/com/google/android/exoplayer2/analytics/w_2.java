/*
 * Holds an analytics event that carries a window index and a position in milliseconds. The two
 * constructors take the same values in different orders, and that order alone sets the selector,
 * so callers never pass it.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class w_2 implements ListenerSet.Event {
    // Selects which collector callback receives the event.
    public final int c;
    public final AnalyticsListener.EventTime d;
    public final int e;
    public final long f;

    /**
     * The (int, long) argument order sets c to 1, which makes invoke call P.
     */
    public w_2(AnalyticsListener.EventTime eventTime, int windowIndex, long positionMs) {
        c = 1;
        this.d = eventTime;
        this.e = windowIndex;
        this.f = positionMs;
    }

    @Override
    public final void invoke(Object listener) {
        int eventType = this.c;
        int windowIndex = this.e;
        AnalyticsListener.EventTime eventTime = this.d;
        long positionMs = this.f;
        AnalyticsListener analyticsListener = (AnalyticsListener) listener;

        // The listener is cast inside invoke, so a listener that is not an AnalyticsListener
        // throws ClassCastException when the event is delivered.
        switch (eventType) {
            case 0:
                DefaultAnalyticsCollector.k(eventTime, windowIndex, positionMs, analyticsListener);
                break;
            default:
                DefaultAnalyticsCollector.P(eventTime, windowIndex, positionMs, analyticsListener);
                break;
        }
    }

    /**
     * The (long, int) argument order sets c to 0, so invoke calls k. Swapping the argument types
     * at a call site therefore changes which callback fires, even though the stored fields are the
     * same.
     */
    public w_2(AnalyticsListener.EventTime eventTime, long positionMs, int windowIndex) {
        c = 0;
        this.d = eventTime;
        this.f = positionMs;
        this.e = windowIndex;
    }
}
