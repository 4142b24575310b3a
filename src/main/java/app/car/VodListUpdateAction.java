/*
 * Coroutine body that delivers one loaded VOD category: it hides the loading indicator, stores the
 * list in the activity's cache under the category key, copies its elements into the displayed list
 * and refreshes the adapter.
 */
package app.car;

import com.torredex.app.CarActivity;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class VodListUpdateAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;
    public final String categoryKey;
    public final List items;

    public VodListUpdateAction(CarActivity carActivity, String categoryKey, List items, Continuation completion) {
        super(2, completion);
        this.activity = carActivity;
        this.categoryKey = categoryKey;
        this.items = items;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new VodListUpdateAction(this.activity, this.categoryKey, this.items, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((VodListUpdateAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CarActivity activity = this.activity;
        // Hiding first means the indicator goes away even when the adapter check below throws.
        activity.hideLoading();
        activity.vodCache.put(this.categoryKey, this.items);
        // Clearing before addAll replaces the shown items instead of appending, so two categories'
        // lists are not mixed.
        activity.vodItems.clear();
        activity.vodItems.addAll(this.items);
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = activity.vodAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return Unit.INSTANCE;
        }
        // Reached only when vodAdapter was never assigned; it throws
        // UninitializedPropertyAccessException after the cache and list have already been updated.
        Intrinsics.throwUninitializedPropertyAccessException("vodAdapter");
        throw null;
    }
}
