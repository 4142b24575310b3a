/*
 * Holds the four views of one card, looked up once when the holder is made so each bind can set
 * them without searching the layout again.
 */
package app.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torredex.car.R;

import kotlin.jvm.internal.Intrinsics;

public final class CarCardViewHolder extends RecyclerView.ViewHolder {
    public final TextView badge;
    public final TextView meta;
    public final ImageView poster;
    public final TextView title;

    public CarCardViewHolder(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.ivPoster);
        // Each lookup throws NullPointerException if the inflated layout lacks that id, so
        // item_car_card must define all four.
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.poster = (ImageView) findViewById;
        View findViewById2 = view.findViewById(R.id.tvCardTitle);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.title = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.tvCardMeta);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.meta = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.tvCardBadge);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.badge = (TextView) findViewById4;
    }
}
