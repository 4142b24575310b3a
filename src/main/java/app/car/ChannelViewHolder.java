/*
 * Holds the number, name and group text views of one live channel row, looked up once when the
 * holder is created.
 */
package app.car;

import android.view.View;
import android.widget.TextView;

import com.torredex.car.R;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {
   public final TextView channelGroup;
   public final TextView channelName;
   public final TextView channelNumber;

   public ChannelViewHolder(View itemView) {
      super(itemView);
      View view = itemView.findViewById(R.id.tvChNum);
      this.channelNumber = (TextView)view;
      view = itemView.findViewById(R.id.tvChName);
      this.channelName = (TextView)view;
      // The itemView parameter is reused to hold the group view after the first two lookups.
      itemView = itemView.findViewById(R.id.tvChGroup);
      this.channelGroup = (TextView)itemView;
   }
}
