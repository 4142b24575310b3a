/*
 * Runnable that runs one of three actions on a stored target. The kind decides both the cast
 * applied to the target and the action taken.
 */
package com.google.android.exoplayer2.source.hls;

public final class a implements Runnable {
    public final int c;
    public final Object d;

    /**
     * The target must match the kind: an HlsSampleStreamWrapper for 0 and 1, and an
     * HlsSampleStreamWrapper.Callback for any other value. Otherwise run throws
     * ClassCastException.
     */
    public a(int kind, Object target) {
        this.c = kind;
        this.d = target;
    }

    @Override
    public final void run() {
        int kind = this.c;
        Object target = this.d;

        // 0 and 1 run wrapper tasks, anything else notifies the callback.
        switch (kind) {
            case 0:
                HlsSampleStreamWrapper.b((HlsSampleStreamWrapper) target);
                break;
            case 1:
                HlsSampleStreamWrapper.a((HlsSampleStreamWrapper) target);
                break;
            default:
                ((HlsSampleStreamWrapper.Callback) target).onPrepared();
                break;
        }
    }
}
