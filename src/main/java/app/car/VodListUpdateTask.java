/*
 * Coroutine body that installs a fresh list of VOD results. It hides the loading indicator,
 * replaces the activity's item list in place, refreshes the adapter, and shows a toast when
 * nothing was found.
 */
package app.car;

import com.torredex.app.CarActivity;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

public final class VodListUpdateTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;
    public final List items;

    public VodListUpdateTask(CarActivity carActivity, List list, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = carActivity;
        this.items = list;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new VodListUpdateTask(this.activity, this.items, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((VodListUpdateTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        CarActivity carActivity = this.activity;
        carActivity.hideLoading();
        // Clear followed by addAll replaces the contents but keeps the same list object in
        // vodItems.
        carActivity.vodItems.clear();
        carActivity.vodItems.addAll(this.items);
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = carActivity.vodAdapter;
        if (adapter != null) {
            // Redraws every row, since the whole list may have changed.
            adapter.notifyDataSetChanged();
            // An empty result still clears the old rows first, so the screen shows an empty list
            // alongside the toast.
            if (this.items.isEmpty()) {
                carActivity.showToast("未找到相关影片");
            }
            return Unit.INSTANCE;
        }
        // By this point vodItems has already been replaced, even though the adapter was never set.
        Intrinsics.throwUninitializedPropertyAccessException("vodAdapter");
        throw null;
    }
}
