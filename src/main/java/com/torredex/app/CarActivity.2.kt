package com.torredex.app

import base.BaseActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.StyledPlayerView
import okhttp3.OkHttpClient
import app.car.PlayerListener

class CarActivity : BaseActivity() {

    // ── Views ──────────────────────────────────────────────────────────────────
    private lateinit var livePlayerView: StyledPlayerView
    private lateinit var playerView: StyledPlayerView

    // ── HTTP ───────────────────────────────────────────────────────────────────
    lateinit var http: OkHttpClient

    // ── Players ────────────────────────────────────────────────────────────────
    lateinit var livePlayer: ExoPlayer
    lateinit var vodPlayer: ExoPlayer

    private var liveTrackSelector: DefaultTrackSelector? = null
    private var vodTrackSelector: DefaultTrackSelector? = null

    // Builds the live player (capped at 1080p) and the VOD player, sharing load control,
    // renderers and the OkHttp-backed media source factory.
    private fun initPlayers() {
        val loadControl = buildLoadControl()
        val renderersFactory = buildRenderersFactory()
        // If the package lookup throws, the user agent falls back to "unknown" so player setup
        // still goes ahead.
        val appVersion = try {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) { "unknown" }
        val dataSourceFactory = OkHttpDataSourceFactory(
            http, "Emberbox-Car/$appVersion"
        )
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)

        // Each call returns a new selector, so no selector is shared between the two players.
        fun buildTs() = DefaultTrackSelector(this).also {
            it.setParameters(
                it.buildUponParameters()
                    .setMaxVideoSize(1920, 1080)
                    .build()
            )
        }

        // The live selector is kept in a field so it can still be reached after the player is
        // built.
        liveTrackSelector = buildTs()
        livePlayer = ExoPlayer.Builder(this, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .setTrackSelector(liveTrackSelector!!)
            .setLoadControl(loadControl)
            .build()
            .also {
                livePlayerView.player = it
                livePlayerView.controllerAutoShow = true
                // Live controls hide after 3 seconds; the VOD controls below stay for 5 seconds.
                livePlayerView.controllerShowTimeoutMs = 3000
            }

        // The VOD selector has no 1080p cap. It is assigned before applyQualityToTrackSelector
        // runs, so that call sees this selector.
        vodTrackSelector = DefaultTrackSelector(this)
        applyQualityToTrackSelector()
        vodPlayer = ExoPlayer.Builder(this, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .setTrackSelector(vodTrackSelector!!)
            .setLoadControl(loadControl)
            .build()
            .also {
                playerView.player = it
                playerView.controllerShowTimeoutMs = 5000
                // Only the VOD player gets a PlayerListener; live player events are not passed to
                // it.
                it.addListener(PlayerListener(this))
            }
    }

}
