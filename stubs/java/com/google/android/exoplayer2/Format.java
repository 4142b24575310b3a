// Stand-in for ExoPlayer 2's Format: only named by the track comparators.
package com.google.android.exoplayer2;

public final class Format {}
