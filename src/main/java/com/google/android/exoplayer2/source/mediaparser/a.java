/*
 * Static helper that sets the insets for a type mask on a WindowInsets.Builder.
 */
package com.google.android.exoplayer2.source.mediaparser;

import android.graphics.Insets;
import android.view.WindowInsets;

public abstract class a {
    public static void v(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }
}
