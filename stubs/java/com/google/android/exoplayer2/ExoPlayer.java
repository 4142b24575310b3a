// Stand-in for ExoPlayer 2's ExoPlayer: a plain renderer that opens the media item's uri with the
// data source's OkHttp client off the main thread, reads HLS playlist durations and runs a clock.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.ByteString;

public final class ExoPlayer implements Player {
    // C.TIME_UNSET: duration unknown (not loaded, live, or not a playlist).
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:\\s*([0-9.]+)");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final OkHttpDataSourceFactory dataSource;
    private MediaItem item;
    // load counts opens, so an answer that arrives after stop or a new item is dropped.
    private int state = STATE_IDLE, load;
    private boolean playWhenReady, playing;
    // The position is basePos plus the uptime since `since` while playing.
    private long basePos, since, duration = TIME_UNSET;
    // Fires when a playing item reaches its duration.
    private final Runnable end = () -> {
        if (isPlaying() && getCurrentPosition() >= duration) setState(STATE_ENDED);
    };

    private ExoPlayer(OkHttpDataSourceFactory dataSource) {
        this.dataSource = dataSource;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        item = mediaItem;
        at(0);
        duration = TIME_UNSET;
        if (state != STATE_IDLE) open();
    }

    @Override
    public void clearMediaItems() {
        setMediaItem(null);
    }

    @Override
    public void prepare() {
        if (state == STATE_IDLE) open();
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public void seekTo(long positionMs) {
        at(Math.max(0, positionMs));
        if (state == STATE_ENDED && item != null) setState(STATE_READY);
        else sync();
    }

    @Override
    public void stop() {
        load++;
        if (state != STATE_IDLE) setState(STATE_IDLE);
    }

    public void release() {
        listeners.clear();
        stop();
    }

    public boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    public long getCurrentPosition() {
        long position = basePos + (isPlaying() ? SystemClock.uptimeMillis() - since : 0);
        return duration == TIME_UNSET ? position : Math.min(position, duration);
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Both surface calls do nothing because no video is decoded or drawn, while ExoPlayer renders
     * onto the given surface.
     */
    public void clearVideoSurface() {}

    public void setVideoSurfaceView(SurfaceView surfaceView) {}

    private void setPlayWhenReady(boolean value) {
        at(getCurrentPosition());
        playWhenReady = value;
        sync();
    }

    private void at(long position) {
        basePos = position;
        since = SystemClock.uptimeMillis();
    }

    private void each(Consumer<Listener> event) {
        for (Listener listener : new ArrayList<>(listeners)) event.accept(listener);
    }

    private void setState(int newState) {
        at(getCurrentPosition());
        state = newState;
        each(l -> l.onPlaybackStateChanged(newState));
        sync();
    }

    // Tells a change of isPlaying and (re)schedules the end of a playing item.
    private void sync() {
        main.removeCallbacks(end);
        boolean now = isPlaying();
        if (now && duration != TIME_UNSET) main.postDelayed(end, duration - getCurrentPosition());
        if (now != playing) {
            playing = now;
            each(l -> l.onIsPlayingChanged(now));
        }
    }

    // Buffering until the uri answers: ready on 2xx, else idle and onPlayerError.
    private void open() {
        int gen = ++load;
        MediaItem opened = item;
        setState(opened == null ? STATE_ENDED : STATE_BUFFERING);
        if (opened == null) return;
        new Thread(() -> {
            try {
                long length = fetch(opened.uri);
                main.post(() -> {
                    if (gen != load) return;
                    duration = length;
                    setState(STATE_READY);
                });
            } catch (Exception e) {
                PlaybackException error = e instanceof PlaybackException ? (PlaybackException) e
                        : new PlaybackException("Source error", e, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED);
                main.post(() -> {
                    if (gen != load) return;
                    setState(STATE_IDLE);
                    each(l -> l.onPlayerError(error));
                });
            }
        }).start();
    }

    // The duration of an HLS playlist with an end (sum of #EXTINF), else unknown.
    private long fetch(String uri) throws Exception {
        // Only this one response is read, with no media segments loaded after it. A body that is
        // not HLS, or a playlist without an end, leaves the duration unknown.
        Request request = new Request.Builder().url(uri).header("User-Agent", dataSource.userAgent).build();
        try (Response response = dataSource.callFactory.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new PlaybackException("Source error", new IOException("Response code: " + response.code()), PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS);
            }
            BufferedSource body = response.body().source();
            if (!body.rangeEquals(0, ByteString.encodeUtf8("#EXTM3U"))) return TIME_UNSET;
            String playlist = body.readUtf8();
            if (!playlist.contains("#EXT-X-ENDLIST")) return TIME_UNSET;
            double seconds = 0;
            for (Matcher m = EXTINF.matcher(playlist); m.find(); ) seconds += Double.parseDouble(m.group(1));
            return Math.round(seconds * 1000);
        }
    }

    public static final class Builder {
        private OkHttpDataSourceFactory dataSource;

        /**
         * The context and renderers factory are ignored. Without setMediaSourceFactory the data
         * source stays null, so each open reports a network error, while ExoPlayer falls back on a
         * default media source factory.
         */
        public Builder(Context context, DefaultRenderersFactory renderersFactory) {}

        public Builder setMediaSourceFactory(DefaultMediaSourceFactory mediaSourceFactory) {
            dataSource = mediaSourceFactory.dataSourceFactory;
            return this;
        }

        /**
         * The track selector and load control are dropped, so video size caps and buffer durations
         * change nothing here.
         */
        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            return this;
        }

        public Builder setLoadControl(DefaultLoadControl loadControl) {
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayer(dataSource);
        }
    }
}
