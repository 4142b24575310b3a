/*
 * Coroutine body that starts on-demand playback of one episode by handing title, episode url and
 * stream url to the activity's startVodPlayback. create copies the captured values into a fresh
 * instance, and invoke runs that instance at once. The body has no suspension point, so it
 * finishes in that single invokeSuspend call.
 */
package app.car;

import com.torredex.app.CarActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class StartEpisodePlayback extends SuspendLambda implements Function2<Object, Object, Object> {
   public final EpisodeItem episode;
   public final String title;
   public final CarActivity activity;
   public final String streamUrl;

   public StartEpisodePlayback(CarActivity activity, String title, EpisodeItem episode, String streamUrl, Continuation completion) {
      super(2, completion);
      this.activity = activity;
      this.title = title;
      this.episode = episode;
      this.streamUrl = streamUrl;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new StartEpisodePlayback(this.activity, this.title, this.episode, this.streamUrl, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((StartEpisodePlayback)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows a failure carried in the resumed result before any work is done.
      ResultKt.throwOnFailure(result);
      // The episode's own url fills the second argument; streamUrl is passed through unchanged.
      // This gives the same call StartVodPlayback makes with a bare url.
      this.activity.startVodPlayback(this.title, this.episode.url, this.streamUrl);
      return Unit.INSTANCE;
   }
}
