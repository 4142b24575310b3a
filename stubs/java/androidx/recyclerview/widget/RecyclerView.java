// Stands in for androidx RecyclerView: a plain scrolling ViewGroup holding one view per adapter item,
// in rows of the layout manager's spanCount, all rebuilt on notifyDataSetChanged (no recycling).
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private Adapter adapter;
    /**
     * RecyclerView has no layout manager until one is set and lays out nothing without one, while
     * this stub starts with one item per row.
     */
    private LayoutManager layoutManager = new LinearLayoutManager(VERTICAL);
    private int contentHeight;
    private float lastY;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // A null adapter throws here, while RecyclerView accepts null to clear its content.
        adapter.view = this;
        rebuild();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        // Each rebuild makes a fresh holder for every item, binds it and adds it as a child, while
        // RecyclerView binds only items near the screen and reuses holders.
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int cell = MeasureSpec.makeMeasureSpec((width - getPaddingLeft() - getPaddingRight()) / layoutManager.spanCount, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams p = (MarginLayoutParams) child.getLayoutParams();
            child.measure(getChildMeasureSpec(cell, p.leftMargin + p.rightMargin, p.width),
                    getChildMeasureSpec(MeasureSpec.UNSPECIFIED, p.topMargin + p.bottomMargin, p.height));
        }
        contentHeight = place(0, false);
        setMeasuredDimension(width, resolveSize(contentHeight, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place((r - l - getPaddingLeft() - getPaddingRight()) / layoutManager.spanCount, true);
        scrollTo(0, Math.max(0, Math.min(getScrollY(), contentHeight - getHeight())));
    }

    // Rows of spanCount cells, each row as tall as its tallest child; returns the content height.
    private int place(int cell, boolean layout) {
        int span = layoutManager.spanCount, n = getChildCount(), top = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            MarginLayoutParams p = (MarginLayoutParams) child.getLayoutParams();
            if (layout) {
                int x = getPaddingLeft() + i % span * cell + p.leftMargin, y = top + p.topMargin;
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + p.topMargin + p.bottomMargin);
            if (i % span == span - 1 || i == n - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
        return top + getPaddingBottom();
    }

    // A vertical drag scrolls the content, also when it starts on a clickable item.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) lastY = e.getY();
        return e.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(e.getY() - lastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            scrollTo(0, Math.max(0, Math.min(contentHeight - getHeight(), getScrollY() + (int) (lastY - e.getY()))));
        }
        lastY = e.getY();
        return true;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView view;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (view != null) view.rebuild();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public abstract static class LayoutManager {
        int spanCount = 1;
    }
}
