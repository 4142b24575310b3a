/*
 * Routes a view click to one of five static CarActivity handlers, chosen by the action code fixed
 * at construction, so a single listener class can serve several controls.
 */
package app.car;

import android.view.View;

import com.torredex.app.CarActivity;

public final class CarActionClickListener implements View.OnClickListener {
    public final int action;
    public final CarActivity activity;

    public CarActionClickListener(CarActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                CarActivity.onInitViews9Click(this.activity, v);
                return;
            case 1:
                CarActivity.onInitViews10Click(this.activity, v);
                return;
            case 2:
                CarActivity.onInitViews11Click(this.activity, v);
                return;
            case 3:
                CarActivity.onInitViewsClick12(this.activity, v);
                return;
            // Any code other than 0 to 3, negatives included, reaches forwardLiveGroupTabClick, so
            // a wrong code is not reported.
            default:
                CarActivity.forwardLiveGroupTabClick(this.activity, v);
                return;
        }
    }
}
