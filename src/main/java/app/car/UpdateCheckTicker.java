/*
 * Calls the activity's update check, then reposts itself on the main handler to run again in 30
 * minutes (1,800,000 ms).
 */
package app.car;

import com.torredex.app.CarActivity;

public final class UpdateCheckTicker implements Runnable {
    public final CarActivity activity;

    public UpdateCheckTicker(CarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.checkUpdate();
        this.activity.mainHandler.postDelayed(this, 1800000);
    }
}
