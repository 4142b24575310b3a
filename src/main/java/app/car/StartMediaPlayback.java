/*
 * Coroutine body with the same steps as StartLivePlayback: it builds a MediaItem from url and
 * plays it on the activity's livePlayer. A .m3u8 ending, checked after lowercasing, selects the
 * HLS MIME type; every other URL is passed to MediaItem.fromUri. Having no suspension point, it
 * runs to the end inside invoke.
 */
package app.car;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.torredex.app.CarActivity;

import java.util.Locale;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

public final class StartMediaPlayback extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String url;
   public final CarActivity activity;

   public StartMediaPlayback(String url, CarActivity activity, Continuation completion) {
      super(2, completion);
      this.url = url;
      this.activity = activity;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new StartMediaPlayback(this.url, this.activity, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((StartMediaPlayback)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      String url = this.url;
      Locale locale = Locale.ROOT;
      // Lowercasing with Locale.ROOT makes the suffix check case-blind on any device locale.
      String lowerUrl = url.toLowerCase(locale);
      MediaItem item;
      // HLS playlists need an explicit MIME type
      if (StringsKt.endsWith(lowerUrl, ".m3u8", false)) {
         item = (new MediaItem.Builder()).setUri(url).setMimeType("application/x-mpegURL").build();
      } else {
         item = MediaItem.fromUri(url);
      }

      // This uses livePlayer, the same player StartLivePlayback uses, so it replaces that player's
      // current item.
      Player player = this.activity.livePlayer;
      // A null player means the call does nothing at all.
      if (player != null) {
         player.setMediaItem(item);
         player.prepare();
         player.play();
      }

      return Unit.INSTANCE;
   }
}
