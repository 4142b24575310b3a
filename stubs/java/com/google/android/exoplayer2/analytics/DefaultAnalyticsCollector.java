// Stand-in for ExoPlayer 2's DefaultAnalyticsCollector: the statics its events (u_2 … y_2) call;
// no analytics are collected, so each does nothing.
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.MediaMetadata;

public final class DefaultAnalyticsCollector {
    public static void O(AnalyticsListener.EventTime t, MediaMetadata metadata, AnalyticsListener l) {}
    public static void w(AnalyticsListener.EventTime t, MediaMetadata metadata, AnalyticsListener l) {}
    public static void x(AnalyticsListener.EventTime t, Exception e, AnalyticsListener l) {}
    public static void Q(AnalyticsListener.EventTime t, Exception e, AnalyticsListener l) {}
    public static void a(AnalyticsListener.EventTime t, Exception e, AnalyticsListener l) {}
    public static void o0(AnalyticsListener.EventTime t, Exception e, AnalyticsListener l) {}
    public static void k(AnalyticsListener.EventTime t, int windowIndex, long positionMs, AnalyticsListener l) {}
    public static void P(AnalyticsListener.EventTime t, int windowIndex, long positionMs, AnalyticsListener l) {}
    public static void p0(AnalyticsListener.EventTime t, AnalyticsListener l) {}
    public static void G(AnalyticsListener.EventTime t, AnalyticsListener l) {}
    public static void r(AnalyticsListener.EventTime t, AnalyticsListener l) {}
    public static void z(AnalyticsListener.EventTime t, AnalyticsListener l) {}
    public static void W(AnalyticsListener.EventTime t, AnalyticsListener l) {}
    public static void j0(AnalyticsListener.EventTime t, AnalyticsListener l) {}
    public static void H(AnalyticsListener.EventTime t, AnalyticsListener l) {}
    public static void q0(AnalyticsListener.EventTime t, String text, long startMs, long endMs, AnalyticsListener l) {}
    public static void R(AnalyticsListener.EventTime t, String text, long startMs, long endMs, AnalyticsListener l) {}
}
