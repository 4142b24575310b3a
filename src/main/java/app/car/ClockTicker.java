/*
 * Writes the current 24-hour time, such as 09:05, into the activity's clock view, then reposts
 * itself on the main handler to run again a minute later.
 */
package app.car;

import android.widget.TextView;

import com.torredex.app.CarActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class ClockTicker implements Runnable {
    public final CarActivity activity;

    public ClockTicker(CarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        TextView textView = this.activity.tvClock;
        if (textView != null) {
            textView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
            // The delay counts from this run, not from the minute mark, so a new minute can show
            // up to a minute late.
            this.activity.mainHandler.postDelayed(this, 60000);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tvClock");
        throw null;
    }
}
