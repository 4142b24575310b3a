/*
 * Coroutine body that installs a freshly loaded set of live channels into CarActivity and
 * refreshes the live UI. It replaces the channel list, the group name list and the group map
 * wholesale, marks live data as loaded, redraws the group tabs and refreshes the list adapter. It
 * then starts playback of the first channel when there is one.
 */
package app.car;

import com.torredex.app.CarActivity;

import java.util.List;
import java.util.Map;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class LiveChannelsUpdateAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;
    public final List channels;
    public final List groupNames;
    public final Map groupMap;

    public LiveChannelsUpdateAction(CarActivity carActivity, List channels, List groupNames, Map groupMap, Continuation completion) {
        super(2, completion);
        this.activity = carActivity;
        this.channels = channels;
        this.groupNames = groupNames;
        this.groupMap = groupMap;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new LiveChannelsUpdateAction(this.activity, this.channels, this.groupNames, this.groupMap, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LiveChannelsUpdateAction) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CarActivity carActivity = this.activity;
        // Each collection is cleared before it is refilled, so new data replaces old instead of
        // being appended; a second load with three channels leaves exactly three.
        carActivity.liveChannels.clear();
        carActivity.liveChannels.addAll(this.channels);
        carActivity.liveGroupNames.clear();
        carActivity.liveGroupNames.addAll(this.groupNames);
        carActivity.liveGroupMap.clear();
        carActivity.liveGroupMap.putAll(this.groupMap);
        // The flag is set before the tabs are rendered and before playback starts.
        carActivity.liveLoaded = true;
        carActivity.renderLiveGroupTabs();
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = carActivity.liveAdapter;
        if (adapter == null) {
            // If liveAdapter was never assigned this throws, after the collections and tabs have
            // already been updated.
            Intrinsics.throwUninitializedPropertyAccessException("liveAdapter");
            throw null;
        }
        adapter.notifyDataSetChanged();
        // Guarding on emptiness keeps playLiveChannel(0) from being called when there is no
        // channel at index 0.
        if (!carActivity.liveChannels.isEmpty()) {
            carActivity.playLiveChannel(0);
        }
        return Unit.INSTANCE;
    }
}
