/*
 * Binds a list of VodCard entries to poster cards in a RecyclerView. onCreateViewHolder inflates
 * one card layout per holder, and onBindViewHolder fills its poster, title, meta line and badge
 * from the card at that position. The list is kept by reference, so getItemCount and binding
 * follow its current contents.
 */
package app.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torredex.car.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CarCardAdapter extends RecyclerView.Adapter {
    public final Function1<Object, Unit> listener;
    public final List items;

    public CarCardAdapter(List<VodCard> items, CarItemHandler handler) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.items = items;
        this.listener = handler;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CarCardViewHolder carCardViewHolder = (CarCardViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(carCardViewHolder, "holder");
        VodCard vodCard = (VodCard) this.items.get(position);
        carCardViewHolder.title.setText(vodCard.name);
        ArrayList arrayList = new ArrayList();
        // The meta line joins the non-blank parts of type, year and area with " · ". For type
        // "Drama", year "" and area "US" it shows "Drama · US", and all-blank parts give an empty
        // line. A limit of -1 means the join is never truncated.
        for (Object part : CollectionsKt.listOf(new String[]{vodCard.type, vodCard.year, vodCard.area})) {
            if (!StringsKt.isBlank((String) part)) {
                arrayList.add(part);
            }
        }
        carCardViewHolder.meta.setText(CollectionsKt.joinToString(arrayList, " · ", "", "", -1, "...", null));
        String remarks = vodCard.remarks;
        TextView textView = carCardViewHolder.badge;
        // Visibility 8 is View.GONE, so a card with blank remarks takes no badge space; 0 is
        // View.VISIBLE.
        if (StringsKt.isBlank(remarks)) {
            textView.setVisibility(8);
        } else {
            textView.setText(remarks);
            textView.setVisibility(0);
        }
        ImageView imageView = carCardViewHolder.poster;
        String posterUrl = vodCard.poster;
        if (StringsKt.isBlank(posterUrl)) {
            // Clearing the image matters because holders are recycled and would otherwise keep the
            // previous card's poster.
            imageView.setImageDrawable(null);
        } else {
            View view = carCardViewHolder.itemView;
            Context context = view.getContext();
            // Glide resizes the image to 160 by 220 pixels and crops it to fill the view.
            Glide.with(context).load(posterUrl).override(160, 220).centerCrop().into(imageView);
        }
        // The listener is set on every bind, so it refers to the card now shown rather than one
        // from an earlier use of this holder.
        carCardViewHolder.itemView.setOnClickListener(new ItemClickListener(1, this, vodCard));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because RecyclerView adds the view itself; passing the parent
        // still lets its layout params apply.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_car_card, viewGroup, false);
        Intrinsics.checkNotNull(inflate);
        return new CarCardViewHolder(inflate);
    }
}
