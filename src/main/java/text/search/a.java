/*
 * Comparator whose behavior is fixed at construction by an integer. compare casts both arguments
 * to the type that selector needs and delegates to a static comparison in the track-selection
 * classes. Selectors 0 to 2 compare Lists with the text, video and audio compareSelections
 * methods. Selectors 3 to 8 compare VideoTrackInfo values with a or b, 9 compares Formats, and any
 * other value compares Integers.
 */
package text.search;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.Comparator;
import java.util.List;

public final class a implements Comparator {
    // Selects which comparison is applied.
    public final int c;

    /**
     * kind is not checked; 11, -1 or any other unlisted value compares Integers with
     * DefaultTrackSelector.a.
     */
    public a(int kind) {
        this.c = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Arguments of the wrong type throw ClassCastException; for example, selector 10 given two
        // Formats fails on the Integer cast.
        switch (this.c) {
            case 0: {
                return DefaultTrackSelector.TextTrackInfo.compareSelections(((List) first), ((List) second));
            }
            case 1: {
                return DefaultTrackSelector.VideoTrackInfo.compareSelections(((List) first), ((List) second));
            }
            case 2: {
                return DefaultTrackSelector.AudioTrackInfo.compareSelections(((List) first), ((List) second));
            }
            case 3: {
                // Selectors 3, 4 and 5 run the same call, so they always give the same result.
                return DefaultTrackSelector.VideoTrackInfo.a(((DefaultTrackSelector.VideoTrackInfo) first), ((DefaultTrackSelector.VideoTrackInfo) second));
            }
            case 4: {
                return DefaultTrackSelector.VideoTrackInfo.a(((DefaultTrackSelector.VideoTrackInfo) first), ((DefaultTrackSelector.VideoTrackInfo) second));
            }
            case 5: {
                return DefaultTrackSelector.VideoTrackInfo.a(((DefaultTrackSelector.VideoTrackInfo) first), ((DefaultTrackSelector.VideoTrackInfo) second));
            }
            case 6: {
                // Selectors 6, 7 and 8 likewise share one call to b, so they are interchangeable.
                return DefaultTrackSelector.VideoTrackInfo.b(((DefaultTrackSelector.VideoTrackInfo) first), ((DefaultTrackSelector.VideoTrackInfo) second));
            }
            case 7: {
                return DefaultTrackSelector.VideoTrackInfo.b(((DefaultTrackSelector.VideoTrackInfo) first), ((DefaultTrackSelector.VideoTrackInfo) second));
            }
            case 8: {
                return DefaultTrackSelector.VideoTrackInfo.b(((DefaultTrackSelector.VideoTrackInfo) first), ((DefaultTrackSelector.VideoTrackInfo) second));
            }
            case 9: {
                return BaseTrackSelection.a(((Format) first), ((Format) second));
            }
            case 10: {
                return DefaultTrackSelector.f(((Integer) first), ((Integer) second));
            }
            default: {
                return DefaultTrackSelector.a(((Integer) first), ((Integer) second));
            }
        }
    }
}
