/*
 * Click listener for list rows that carries a row index and an untyped payload, and hands both,
 * with the clicked view, to a CarActivity handler chosen by the action code. The payload is cast
 * to the type that handler takes, so a payload of another type throws ClassCastException when the
 * row is clicked rather than when the listener is built.
 */
package app.car;

import android.view.View;

import com.torredex.app.CarActivity;

public final class CarIndexClickListener implements View.OnClickListener {
    public final Object payload;
    public final int index;
    public final CarActivity activity;
    public final int action;

    public CarIndexClickListener(int index, CarActivity activity, Object payload, int action) {
        this.action = action;
        this.index = index;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                CarActivity.onLiveChannelItemClick(this.index, this.activity, (LiveChannel)this.payload, v);
                return;
            case 1:
                CarActivity.onEpisodeItemClick(this.index, this.activity, (EpisodeItem)this.payload, v);
                return;
            default:
                CarActivity.onQualityOptionClick57(this.activity, this.index, (QualityOption)this.payload, v);
        }
    }

    /**
     * Fixes action 2, so the QualityOption payload reaches onQualityOptionClick57.
     */
    public CarIndexClickListener(CarActivity activity, int index, QualityOption payload) {
        this.action = 2;
        this.activity = activity;
        this.index = index;
        this.payload = payload;
    }
}
