/*
 * Dispatches clicks for many CarActivity controls through one listener class: the action code
 * stored at construction picks one of thirty static handlers, and each handler receives the
 * activity and the clicked view. Codes 0 to 28 have their own cases, and every other value shares
 * the default handler.
 */
package app.car;

import android.view.View;

import com.torredex.app.CarActivity;

public final class CarOptionClickListener implements View.OnClickListener {
    /**
     * Selects the handler and never changes, so a control that needs different behaviour needs a
     * new listener instance.
     */
    public final int action;
    /**
     * Passed as the first argument to every handler; the listener keeps this reference for as long
     * as the view holds the listener.
     */
    public final CarActivity activity;

    /**
     * The caller's code must agree with the case numbers in onClick; renumbering a case silently
     * rewires whichever control was built with that code.
     */
    public CarOptionClickListener(CarActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Each case returns right after its call, so exactly one handler runs per click and none
        // fall through.
        switch (this.action) {
            case 0:
                CarActivity.onVodMenuClick(this.activity, v);
                return;
            case 1:
                CarActivity.forwardInitViewsClick13(this.activity, v);
                return;
            case 2:
                CarActivity.onInitViews14Click(this.activity, v);
                return;
            case 3:
                CarActivity.onInitViews16Click(this.activity, v);
                return;
            case 4:
                CarActivity.onInitViewsClick17(this.activity, v);
                return;
            case 5:
                CarActivity.onProxyAutoClick(this.activity, v);
                return;
            case 6:
                CarActivity.onInitViews19Click(this.activity, v);
                return;
            case 7:
                CarActivity.onInitViews20Click(this.activity, v);
                return;
            case 8:
                CarActivity.onInitViews21Click(this.activity, v);
                return;
            case 9:
                CarActivity.onInitViewsClick22(this.activity, v);
                return;
            case 10:
                CarActivity.onHistoryTabClick(this.activity, v);
                return;
            case 11:
                CarActivity.onInitViews23Click(this.activity, v);
                return;
            case 12:
                CarActivity.onInitViews24Click(this.activity, v);
                return;
            case 13:
                CarActivity.onInitViews25Click(this.activity, v);
                return;
            case 14:
                CarActivity.onInitViews26Click(this.activity, v);
                return;
            case 15:
                CarActivity.onInitViews27Click(this.activity, v);
                return;
            case 16:
                CarActivity.onInitViews28Click(this.activity, v);
                return;
            case 17:
                CarActivity.onInitViews29Click(this.activity, v);
                return;
            case 18:
                CarActivity.onInitViews30Click(this.activity, v);
                return;
            case 19:
                CarActivity.onProxyTypeHttpClick(this.activity, v);
                return;
            case 20:
                CarActivity.forwardInitViewsClick32(this.activity, v);
                return;
            case 21:
                CarActivity.onInitViews5Click(this.activity, v);
                return;
            case 22:
                CarActivity.onInitViews33Click(this.activity, v);
                return;
            case 23:
                CarActivity.onPhotoPrevClick(this.activity, v);
                return;
            case 24:
                CarActivity.onInitViews35Click(this.activity, v);
                return;
            case 25:
                CarActivity.onInitViews36Click(this.activity, v);
                return;
            case 26:
                CarActivity.onInitViewsClick37(this.activity, v);
                return;
            case 27:
                CarActivity.onInitViews38Click(this.activity, v);
                return;
            case 28:
                CarActivity.onInitViews39Click(this.activity, v);
                return;
            // Codes outside 0 to 28, negatives included, all run onInitViewsClick7, so a mistyped
            // code triggers that handler instead of failing.
            default:
                CarActivity.onInitViewsClick7(this.activity, v);
                return;
        }
    }
}
