/*
 * Starts video-on-demand playback on CarActivity by passing the video id, the URL of the chosen
 * EpisodeItem and the episode label to startVodPlayback. create rebuilds the job with the same
 * four values for a new continuation, and invoke runs that copy at once.
 */
package app.car;

import com.torredex.app.CarActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class VodPlayJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;
    public final EpisodeItem playSource;
    public final String vodId;
    public final String episode;

    public VodPlayJob(CarActivity carActivity, String vodId, EpisodeItem playSource, String episode, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = carActivity;
        this.vodId = vodId;
        this.playSource = playSource;
        this.episode = episode;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new VodPlayJob(this.activity, this.vodId, this.playSource, this.episode, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((VodPlayJob) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The URL is read from playSource when the job runs, not when it is built; a null
        // playSource throws NullPointerException here.
        this.activity.startVodPlayback(this.vodId, this.playSource.url, this.episode);
        return Unit.INSTANCE;
    }
}
