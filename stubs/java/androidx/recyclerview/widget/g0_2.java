// Stands in for RecyclerView.Adapter's base under its R8 name: the change notice the project calls through it.
package androidx.recyclerview.widget;

public abstract class g0_2 {
    RecyclerView view;

    public final void notifyDataSetChanged() {
        if (view != null) view.rebuild();
    }
}
