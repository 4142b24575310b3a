/*
 * Dispatches a row click by kind: kind 0 casts the owner to CarActivity and passes the row index
 * and view to its live-channel play handler, and any other kind casts the owner to ChannelAdapter
 * and calls that adapter's listener with the index.
 */
package app.car;

import android.view.View;

import com.torredex.app.CarActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final int index;
    public final Object owner;

    public ClickAction(int index, int kind, Object obj) {
        this.kind = kind;
        this.owner = obj;
        this.index = index;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.index;
        Object obj = this.owner;
        switch (this.kind) {
            case 0:
                CarActivity.onPlayLiveChannelClick((CarActivity) obj, i, view);
                return;
            default:
                // If the owner's type does not match its kind, this cast fails with
                // ClassCastException.
                ChannelAdapter adapter = (ChannelAdapter) obj;
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                adapter.listener.invoke(Integer.valueOf(i));
                return;
        }
    }
}
