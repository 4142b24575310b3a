/*
 * Runs CarActivity.startVodPlayback for one video id, episode source and episode label. The body
 * does not suspend, so the call happens as soon as the coroutine runs. create copies the activity,
 * id, source and label into a new instance bound to the given continuation, and invoke runs it.
 */
package app.car;

import com.torredex.app.CarActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class VodPlaybackTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;
    public final EpisodeItem playSource;
    public final String vodId;
    public final String episode;

    public VodPlaybackTask(CarActivity carActivity, String vodId, EpisodeItem playSource, String episode, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = carActivity;
        this.vodId = vodId;
        this.playSource = playSource;
        this.episode = episode;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new VodPlaybackTask(this.activity, this.vodId, this.playSource, this.episode, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((VodPlaybackTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // playSource must be non-null. Its url is read at run time and handed to the activity with
        // the id and episode unchanged.
        String url = this.playSource.url;
        String episode = this.episode;
        this.activity.startVodPlayback(this.vodId, url, episode);
        return Unit.INSTANCE;
    }
}
