/*
 * Holds an analytics event that carries a string and two millisecond values. Selector 0 sends them
 * to q0, and any other value sends them to R.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class y_2 implements ListenerSet.Event {
    // Selects which collector callback receives the event.
    public final int c;
    public final AnalyticsListener.EventTime d;
    public final String e;
    public final long f;
    public final long g;

    public y_2(AnalyticsListener.EventTime eventTime, String text, long startMs, long endMs, int eventType) {
        c = eventType;
        d = eventTime;
        e = text;
        f = startMs;
        g = endMs;
    }

    @Override
    public final void invoke(Object listener) {
        // The fields are passed in constructor order (event time, text, start, end), so both
        // targets must take that same argument order.
        switch (this.c) {
            case 0:
                DefaultAnalyticsCollector.q0(this.d, this.e, this.f, this.g, (AnalyticsListener) listener);
                return;
            default:
                DefaultAnalyticsCollector.R(this.d, this.e, this.f, this.g, (AnalyticsListener) listener);
                return;
        }
    }
}
