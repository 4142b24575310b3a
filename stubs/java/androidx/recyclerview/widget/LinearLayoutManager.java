// Stands in for androidx RecyclerView's LinearLayoutManager: one item per row (only VERTICAL is used).
package androidx.recyclerview.widget;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    /**
     * The orientation is ignored and items are always stacked vertically, unlike androidx, which
     * also lays out horizontally.
     */
    public LinearLayoutManager(int orientation) {
    }
}
