/*
 * Starts live playback in CarActivity's player for one URL. invokeSuspend builds a MediaItem,
 * marking URLs that end in .m3u8 as HLS, then sets, prepares and plays it. create and invoke only
 * copy the URL and activity into a fresh instance and run it, and the body never suspends.
 */
package app.car;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.torredex.app.CarActivity;

import java.util.Locale;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

public final class LivePlaybackTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CarActivity activity;
    public final String url;

    public LivePlaybackTask(String url, CarActivity carActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.url = url;
        this.activity = carActivity;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new LivePlaybackTask(this.url, this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LivePlaybackTask) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        String url = this.url;
        // Lowercasing with Locale.ROOT keeps the suffix test independent of the device locale, so
        // "LIVE.M3U8" matches too. A URL with a query after the suffix, such as "a.m3u8?x=1", does
        // not match and goes to fromUri.
        String lowerCase = url.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        CarActivity carActivity = this.activity;
        // HLS streams need an explicit MIME type
        MediaItem item = StringsKt.endsWith(lowerCase, ".m3u8", false) ? new MediaItem.Builder().setUri(url).setMimeType("application/x-mpegURL").build() : MediaItem.fromUri(url);
        Intrinsics.checkNotNull(item);
        Player player = carActivity.livePlayer;
        // With no player assigned, the item is built and dropped, and the task still finishes
        // normally.
        if (player != null) {
            player.setMediaItem(item);
            player.prepare();
            player.play();
        }
        return Unit.INSTANCE;
    }
}
