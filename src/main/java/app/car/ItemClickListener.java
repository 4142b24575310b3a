/*
 * Shared click listener for two kinds of items: type 0 forwards a CarTab click to a CarActivity
 * handler, and any other type treats the owner as a CarCardAdapter and passes the VodCard to that
 * adapter's listener callback. Owner and item are untyped, so a mismatch with the type shows up as
 * ClassCastException on click.
 */
package app.car;

import android.view.View;

import com.torredex.app.CarActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ItemClickListener implements View.OnClickListener {
    public final Object item;
    public final Object owner;
    public final int type;

    public ItemClickListener(int type, Object owner, Object item) {
        this.type = type;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        Object owner = this.owner;
        int type = this.type;
        Object item = this.item;
        switch (type) {
            case 0:
                CarActivity.onInitViews6TabClick((CarActivity)owner, (CarTab)item, v);
                return;
            default:
                CarCardAdapter adapter = (CarCardAdapter)owner;
                VodCard card = (VodCard)item;
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(card, "$item");
                adapter.listener.invoke(card);
                return;
        }
    }
}
