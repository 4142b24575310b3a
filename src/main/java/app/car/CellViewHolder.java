/*
 * Bare holder that wraps a cell view without caching any child views.
 */
package app.car;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class CellViewHolder extends RecyclerView.ViewHolder {
   public CellViewHolder(View itemView) {
      super(itemView);
   }

   public CellViewHolder(TextView itemView) {
      super(itemView);
   }
}
