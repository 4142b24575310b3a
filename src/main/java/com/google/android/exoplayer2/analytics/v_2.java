/*
 * Holds one analytics event that carries an Exception. invoke passes the event time, the exception
 * and the cast listener to one of four static collector methods, chosen by the selector.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class v_2 implements ListenerSet.Event {
    // Selects which collector callback receives the event.
    public final int c;
    public final AnalyticsListener.EventTime d;
    public final Exception e;

    /**
     * The eventType value is not range-checked here; values outside 0 to 2 are still accepted and
     * handled by the default branch.
     */
    public v_2(AnalyticsListener.EventTime eventTime, Exception exception, int eventType) {
        c = eventType;
        d = eventTime;
        e = exception;
    }

    @Override
    public final void invoke(Object listener) {
        int eventType = this.c;
        AnalyticsListener.EventTime eventTime = this.d;
        Exception exception = this.e;
        AnalyticsListener analyticsListener = (AnalyticsListener) listener;

        // Selectors 0, 1 and 2 each map to one method. Any other value, for example 3, 7 or -1,
        // reaches o0.
        switch (eventType) {
            case 0:
                DefaultAnalyticsCollector.x(eventTime, exception, analyticsListener);
                break;
            case 1:
                DefaultAnalyticsCollector.Q(eventTime, exception, analyticsListener);
                break;
            case 2:
                DefaultAnalyticsCollector.a(eventTime, exception, analyticsListener);
                break;
            default:
                DefaultAnalyticsCollector.o0(eventTime, exception, analyticsListener);
                break;
        }
    }
}
