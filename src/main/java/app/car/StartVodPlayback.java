/*
 * Coroutine body that forwards title, url and stream url to the activity's startVodPlayback.
 * create rebuilds it with a new continuation, and invoke runs it at once. The body has no
 * suspension point, so the call finishes in a single step.
 */
package app.car;

import com.torredex.app.CarActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class StartVodPlayback extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String streamUrl;
   public final String title;
   public final String url;
   public final CarActivity activity;

   public StartVodPlayback(CarActivity activity, String title, String url, String streamUrl, Continuation completion) {
      super(2, completion);
      this.activity = activity;
      this.title = title;
      this.url = url;
      this.streamUrl = streamUrl;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new StartVodPlayback(this.activity, this.title, this.url, this.streamUrl, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((StartVodPlayback)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Any failure passed in through the result is rethrown here, before startVodPlayback is
      // called.
      ResultKt.throwOnFailure(result);
      // The arguments keep their order: title, then the page url, then the stream url.
      this.activity.startVodPlayback(this.title, this.url, this.streamUrl);
      return Unit.INSTANCE;
   }
}
