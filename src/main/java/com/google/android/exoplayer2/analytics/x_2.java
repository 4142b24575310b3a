/*
 * Holds an analytics event that carries only its event time. On invoke, a selector from 0 to 5
 * picks one of six static collector methods, and any other value picks H.
 */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.util.ListenerSet;

public final class x_2 implements ListenerSet.Event {
    // Selects which collector callback receives the event.
    public final int c;
    public final AnalyticsListener.EventTime d;

    /**
     * There is no check on eventType, so a mistyped selector does not fail. It quietly reaches the
     * H branch.
     */
    public x_2(AnalyticsListener.EventTime eventTime, int eventType) {
        c = eventType;
        d = eventTime;
    }

    @Override
    public final void invoke(Object listener) {
        int eventType = this.c;
        AnalyticsListener.EventTime eventTime = this.d;
        // The cast happens for each delivery and throws ClassCastException for a listener of any
        // other type.
        AnalyticsListener analyticsListener = (AnalyticsListener) listener;

        // Worked case: c = 3 calls z, while c = 6 or c = -2 both call H.
        switch (eventType) {
            case 0:
                DefaultAnalyticsCollector.p0(eventTime, analyticsListener);
                break;
            case 1:
                DefaultAnalyticsCollector.G(eventTime, analyticsListener);
                break;
            case 2:
                DefaultAnalyticsCollector.r(eventTime, analyticsListener);
                break;
            case 3:
                DefaultAnalyticsCollector.z(eventTime, analyticsListener);
                break;
            case 4:
                DefaultAnalyticsCollector.W(eventTime, analyticsListener);
                break;
            case 5:
                DefaultAnalyticsCollector.j0(eventTime, analyticsListener);
                break;
            default:
                DefaultAnalyticsCollector.H(eventTime, analyticsListener);
                break;
        }
    }
}
