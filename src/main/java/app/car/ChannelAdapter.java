/*
 * Binds live channels to RecyclerView rows, each showing a one-based number, a name and a group.
 * It highlights the row whose channel sits at selectedIndex in the activity's liveChannels list.
 * The displayed list is the public field channels, but the selection is matched against the
 * activity's full list, not the row position. Each click goes through a ClickAction built with
 * that full-list index.
 */
package app.car;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torredex.app.CarActivity;
import com.torredex.car.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelAdapter extends RecyclerView.Adapter {
   public final CarActivity activity;
   public List channels;
   public final Function1<Object, Unit> listener;
   /**
    * An index into activity.liveChannels, not into channels; it starts at -1.
    */
   public int selectedIndex;

   public ChannelAdapter(CarActivity activity, List channels, CarItemHandler handler) {
      super();
      this.activity = activity;
      this.channels = channels;
      this.listener = handler;
      this.selectedIndex = -1;
   }

   @Override
   public int getItemCount() {
      return this.channels.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ChannelViewHolder channelHolder = (ChannelViewHolder)holder;
      LiveChannel channel = (LiveChannel)this.channels.get(position);
      TextView numberView = channelHolder.channelNumber;
      // The number is the display position plus one, so the third row reads 3 whatever the
      // channel's place in the full list.
      String number = String.valueOf(position + 1);
      numberView.setText(number);
      channelHolder.channelName.setText(channel.name);
      TextView groupView = channelHolder.channelGroup;
      groupView.setText(channel.group);
      // indexOf uses LiveChannel.equals, so a channel with the same name, url and group as an
      // entry in the full list matches that entry.
      int index = this.activity.liveChannels.indexOf(channel);
      boolean selected;
      if (index == this.selectedIndex) {
         selected = true;
      } else {
         selected = false;
      }

      RecyclerView.ViewHolder rowHolder = holder;
      int value;
      if (selected) {
         value = R.drawable.bg_car_row_selected;
      } else {
         value = R.drawable.bg_car_row;
      }

      // The selection state picks the row drawable, the number's background colour and the
      // number's text colour.
      rowHolder.itemView.setBackgroundResource(value);
      if (selected) {
         value = -14776091;
      } else {
         value = 438208741;
      }

      numberView.setBackgroundColor(value);
      if (selected) {
         value = -1;
      } else {
         value = -7629666;
      }

      numberView.setTextColor(value);
      // The listener gets the full-list index, not the adapter position.
      holder.itemView.setOnClickListener(new ClickAction(index, 1, this));
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_channel, parent, false);
      return new ChannelViewHolder(view);
   }
}
