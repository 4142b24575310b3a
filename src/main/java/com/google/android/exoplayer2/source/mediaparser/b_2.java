/*
 * Static helpers of two kinds. Some forward an Insets value to one setter of a
 * WindowInsets.Builder. Others read one key from a MediaFormat through the getter that takes a
 * default, so a missing key returns that default instead of throwing.
 */
package com.google.android.exoplayer2.source.mediaparser;

import android.graphics.Insets;
import android.media.MediaFormat;
import android.view.View;
import android.view.WindowInsets;

public abstract class b_2 {
    public static void A(WindowInsets.Builder builder, Insets mandatorySystemGestureInsets) {
        builder.setMandatorySystemGestureInsets(mandatorySystemGestureInsets);
    }

    /**
     * A missing "encoder-delay" key gives 0. D does the same for "encoder-padding".
     */
    public static int B(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("encoder-delay", 0);
    }

    public static void C(WindowInsets.Builder builder, Insets systemGestureInsets) {
        builder.setSystemGestureInsets(systemGestureInsets);
    }

    public static int D(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("encoder-padding", 0);
    }

    /**
     * When the key is absent this returns 1.0, a ratio of one.
     */
    public static float a(MediaFormat mediaFormat) {
        return mediaFormat.getFloat("pixel-width-height-ratio-float", 1.0f);
    }

    /**
     * -1 marks an absent color range. p and y use the same -1 marker, while u returns 0 for a
     * missing rotation, so a 0 from u cannot tell "absent" apart from "no rotation".
     */
    public static int c(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("color-range", -1);
    }

    /**
     * The argument order is reversed compared with the platform call: visibility comes first here,
     * then the view it is applied to.
     */
    public static void h(int visibility, View view) {
        view.setTransitionVisibility(visibility);
    }

    public static void m(WindowInsets.Builder builder, Insets tappableElementInsets) {
        builder.setTappableElementInsets(tappableElementInsets);
    }

    public static int p(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("color-standard", -1);
    }

    public static void t(WindowInsets.Builder builder, Insets systemWindowInsets) {
        builder.setSystemWindowInsets(systemWindowInsets);
    }

    public static int u(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("rotation-degrees", 0);
    }

    public static void x(WindowInsets.Builder builder, Insets stableInsets) {
        builder.setStableInsets(stableInsets);
    }

    public static int y(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("sample-rate", -1);
    }
}
