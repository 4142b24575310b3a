// Stand-in for ExoPlayer 2's BaseTrackSelection: only its format comparator, called from
// text.search; formats carry nothing here, so all compare equal.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;

public abstract class BaseTrackSelection {
    public static int a(Format first, Format second) {
        return 0;
    }
}
