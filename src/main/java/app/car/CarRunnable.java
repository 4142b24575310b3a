/*
 * Runnable that calls back into CarActivity when run: action 0 triggers onDelayedRefresh and every
 * other code triggers onRenderPlayerEpisodeBar65.
 */
package app.car;

import com.torredex.app.CarActivity;

public final class CarRunnable implements Runnable {
    public final int action;
    public final CarActivity activity;

    public CarRunnable(CarActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                CarActivity.onDelayedRefresh(this.activity);
                return;
            // Reached by any nonzero code, negatives included.
            default:
                CarActivity.onRenderPlayerEpisodeBar65(this.activity);
                return;
        }
    }
}
