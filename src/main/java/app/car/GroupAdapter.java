/*
 * RecyclerView adapter that builds two kinds of cell. View type 0 is a bold header TextView made
 * in code, and any other type is inflated from the gallery cell layout. Both kinds are wrapped in
 * a CellViewHolder. The rows sit in items, which the constructor clears and getItemCount counts.
 */
package app.car;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torredex.app.CarActivity;
import com.torredex.car.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

public final class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   public final CarActivity activity;
   public final ArrayList<Object> items = new ArrayList<>();

   public GroupAdapter(CarActivity activity, List groups, PhotoClickHandler photoClickHandler, CarItemHandler itemHandler) {
      super();
      this.activity = activity;
      this.items.clear();
      Iterator iterator = groups.iterator();
      if (iterator.hasNext()) {
         androidx.activity.g_2.A(iterator.next());
         throw null;
      }
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public int getItemViewType(int position) {
      androidx.activity.g_2.A(this.items.get(position));
      throw null;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      androidx.activity.g_2.A(this.items.get(position));
      throw null;
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder;
      if (viewType == 0) {
         TextView header = new TextView(parent.getContext());
         header.setTextColor(-7629666);
         header.setTextSize(13.0F);
         header.getPaint().setFakeBoldText(true);
         // dp converts density-independent pixels to pixels, so the header padding scales with
         // screen density.
         header.setPadding(this.activity.dp(4), this.activity.dp(8), this.activity.dp(4), this.activity.dp(4));
         // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the header spans the row and is as tall as
         // its text.
         header.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
         holder = new CellViewHolder(header);
      } else {
         // attachToRoot is false because the RecyclerView adds the view itself. The parent only
         // supplies the layout params.
         View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_cell, parent, false);
         holder = new CellViewHolder(cell);
      }

      return holder;
   }
}
