// Stand-in for ExoPlayer 2's AnalyticsListener: only named by the analytics events, with its EventTime.
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {
    final class EventTime {}
}
