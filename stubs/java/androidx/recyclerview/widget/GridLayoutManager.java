// Stands in for androidx RecyclerView's GridLayoutManager: rows of a fixed number of cells.
package androidx.recyclerview.widget;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager() {
        super(RecyclerView.VERTICAL);
        // The span count is fixed here, while androidx's takes it as a constructor argument.
        spanCount = 5;
    }
}
