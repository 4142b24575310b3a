/*
 * Reacts to ExoPlayer events for the activity's on-demand player. Playback state changes drive the
 * status overlay, episode auto-advance and closing the player. A playback error gets one retry
 * through the server's stream proxy, and an error is shown only after that retry fails. The
 * listener reads and writes activity state directly: the fullscreen episode list and index, the
 * resolved URL, the proxy mode, the base URL and the vodProxyRetried flag. Every other callback
 * passes straight to the interface default.
 */
package app.car;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.torredex.app.CarActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PlayerListener implements Player.Listener {
    public final CarActivity activity;

    public PlayerListener(CarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        CarActivity carActivity = this.activity;
        // ExoPlayer state 2 is STATE_BUFFERING, which shows a status line while data loads.
        if (state == 2) {
            carActivity.showPlayerStatusUI("\u7f13\u51b2\u4e2d…");
        } else if (state == 3) {
            carActivity.hidePlayerStatusUI();
        } else if (state != 4) {
        } else {
            // State 4 is STATE_ENDED. With five episodes and index 3, 3 < 4, so the next one
            // plays; at index 4, or with an empty list, the player is closed instead.
            if (!carActivity.fullscreenEpisodes.isEmpty() && carActivity.fullscreenEpisodeIndex < carActivity.fullscreenEpisodes.size() - 1) {
                carActivity.showToast("自动播放下一集");
                // The return skips closeVodPlayer below, which would otherwise close the player
                // that just advanced.
                carActivity.fullscreenNext();
                return;
            }
            carActivity.closeVodPlayer();
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        try {
            Intrinsics.checkNotNullParameter(error, "error");
            // Gathers diagnostics; the cause's class name and message are null when the exception
            // has no cause.
            String errorCodeName = error.getErrorCodeName();
            String simpleName = error.getCause() != null ? error.getCause().getClass().getSimpleName() : null;
            String causeMessage = error.getCause() != null ? error.getCause().getMessage() : null;
            CarActivity carActivity = this.activity;
            // The cause text is cut to 200 characters and the URL to 100, which keeps the log line
            // bounded.
            carActivity.addLog("ERROR", "ExoPlayer错误: type=" + errorCodeName + " cause=" + simpleName + ":" + (causeMessage != null ? StringsKt.take(causeMessage, 200) : null) + " resolvedUrl=" + StringsKt.take(carActivity.currentResolvedUrl, 100));
            // Gives up and shows the error when a proxy retry has already happened, when the proxy
            // mode is "direct", or when there is no resolved URL to hand to the proxy.
            if (carActivity.vodProxyRetried || Intrinsics.areEqual(carActivity.proxyMode, "direct") || StringsKt.isBlank(carActivity.currentResolvedUrl)) {
                carActivity.reportError("VOD playback error: " + error.getMessage());
                String message = error.getMessage();
                // The user sees at most the first 100 characters of the player's message, and a
                // null message reads "null".
                carActivity.showPlayerErrorUI("播放失败: " + (message != null ? StringsKt.take(message, 100) : null));
                return;
            }
            // The flag is set before retrying, so an error from the proxied stream takes the
            // give-up branch above instead of retrying again.
            carActivity.vodProxyRetried = true;
            // Form encoding turns ':' into %3A, '/' into %2F and spaces into '+', so the URL and
            // family id fit as query values; every Java runtime must support UTF-8.
            String encodedUrl = URLEncoder.encode(carActivity.currentResolvedUrl, "UTF-8");
            String encodedFamilyId = URLEncoder.encode(carActivity.getFamilyId(), "UTF-8");
            // Strips every trailing slash, so a base URL ending in "//" still joins "/api" with a
            // single slash.
            String trimEnd = StringsKt.trimEnd(carActivity.baseUrl, '/');
            StringBuilder sb = new StringBuilder();
            sb.append(trimEnd);
            sb.append("/api/video/stream-proxy?url=");
            sb.append(encodedUrl);
            sb.append("&family_id=");
            sb.append(encodedFamilyId);
            String url = sb.toString();
            carActivity.showPlayerStatusUI("直连失败，切换服务器代理…");
            carActivity.reportError("VOD direct failed (" + error.getMessage() + "), retrying via proxy");
            // Locale.ROOT keeps the lowercasing independent of the device language, for example
            // the Turkish dotted i.
            String lowerCase = carActivity.currentResolvedUrl.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            // The proxy URL no longer ends in .m3u8, so for HLS sources the MIME type is set
            // explicitly; a name ending in .M3U8 also matches after lowercasing.
            MediaItem fromUri = StringsKt.endsWith(lowerCase, ".m3u8", false) ? new MediaItem.Builder().setUri(url).setMimeType("application/x-mpegURL").build() : MediaItem.fromUri(url);
            Intrinsics.checkNotNull(fromUri);
            Player player = carActivity.vodPlayer;
            // With no player the retry is skipped, although the flag and the status text have
            // already been set.
            if (player != null) {
                // Stop and clear drop the failed item; prepare is needed because the player is
                // idle after stop, and play then starts the proxied stream.
                player.stop();
                player.clearMediaItems();
                player.setMediaItem(fromUri);
                player.prepare();
                player.play();
            }
        } catch (UnsupportedEncodingException e) {
            // The throw lets the compiler treat this branch as ending.
            throw sneakyThrow(e);
        }
    }

    /**
     * This and every override below only forward to the Player.Listener default, whose bodies are
     * empty, so none of them adds behaviour.
     */
    @Override
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public final void onAudioSessionIdChanged(int i) {
        Player.Listener.super.onAudioSessionIdChanged(i);
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override
    public final void onCues(List list) {
        Player.Listener.super.onCues(list);
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public final void onDeviceVolumeChanged(int i, boolean z) {
        Player.Listener.super.onDeviceVolumeChanged(i, z);
    }

    @Override
    public final void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public final void onIsLoadingChanged(boolean z) {
        Player.Listener.super.onIsLoadingChanged(z);
    }

    @Override
    public final void onIsPlayingChanged(boolean z) {
        Player.Listener.super.onIsPlayingChanged(z);
    }

    @Override
    public final void onLoadingChanged(boolean z) {
        Player.Listener.super.onLoadingChanged(z);
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(long j) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(j);
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int i) {
        Player.Listener.super.onMediaItemTransition(mediaItem, i);
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public final void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean z, int i) {
        Player.Listener.super.onPlayWhenReadyChanged(z, i);
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int i) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(i);
    }

    /**
     * Error handling happens in onPlayerError above; this pass-through adds nothing.
     */
    @Override
    public final void onPlayerErrorChanged(PlaybackException playbackException) {
        Player.Listener.super.onPlayerErrorChanged(playbackException);
    }

    @Override
    public final void onPlayerStateChanged(boolean z, int i) {
        Player.Listener.super.onPlayerStateChanged(z, i);
    }

    @Override
    public final void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public final void onPositionDiscontinuity(int i) {
        Player.Listener.super.onPositionDiscontinuity(i);
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int i) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, i);
    }

    @Override
    public final void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public final void onRepeatModeChanged(int i) {
        Player.Listener.super.onRepeatModeChanged(i);
    }

    @Override
    public final void onSeekBackIncrementChanged(long j) {
        Player.Listener.super.onSeekBackIncrementChanged(j);
    }

    @Override
    public final void onSeekForwardIncrementChanged(long j) {
        Player.Listener.super.onSeekForwardIncrementChanged(j);
    }

    @Override
    public final void onSeekProcessed() {
        Player.Listener.super.onSeekProcessed();
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean z) {
        Player.Listener.super.onShuffleModeEnabledChanged(z);
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean z) {
        Player.Listener.super.onSkipSilenceEnabledChanged(z);
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int i) {
        Player.Listener.super.onTimelineChanged(timeline, i);
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    /**
     * To handle another callback, replace the super call in the matching override.
     */
    @Override
    public final void onVolumeChanged(float f) {
        Player.Listener.super.onVolumeChanged(f);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
