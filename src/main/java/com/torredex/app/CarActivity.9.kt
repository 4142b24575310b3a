package com.torredex.app

import android.net.TrafficStats
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.car.CarTab
import car.Episode
import app.car.FamilyDashboardLoader
import app.car.LiveChannel
import app.car.QrPollingRunnable
import app.car.ServerPingTask
import app.car.UpdateCheckTicker
import app.car.CarLogUpload
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import base.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CarActivity : BaseActivity() {

    // ══════════════════════════════ 状态 ══════════════════════════════

    var baseUrl = ""

    val mainHandler = Handler(Looper.getMainLooper())
    private val qrPollRunnable: QrPollingRunnable = QrPollingRunnable(this)
    private lateinit var authOverlay: LinearLayout
    private lateinit var mainPanel: LinearLayout

    // 当前激活 tab
    private var currentTab: CarTab? = null

    lateinit var http: OkHttpClient

    lateinit var tvTestResult: TextView
    var sysInfoEnabled = false
    private lateinit var btnSysInfoToggle: Button

    private var errorReportEnabled = false
    private lateinit var btnErrorReportToggle: Button

    // 缓冲区（最近 500 条日志，上传时发给服务端）
    private val logBuffer = mutableListOf<String>()

    // ══════════════════════════════ 详情浮层 ══════════════════════════════

    private lateinit var detailOverlay: LinearLayout
    private lateinit var photoViewer: FrameLayout

    // 视频功能开关（默认关闭）
    var videoFeatureEnabled = false

    // 系统信息悬浮窗
    private lateinit var sysInfoPanel: LinearLayout
    private lateinit var sysInfoOverlay: LinearLayout
    private var sysInfoRunnable: Runnable? = null
    var lastRxBytes = 0L
    var lastRxTime = 0L

    // ══════════════════════════════ VOD 专属状态 ══════════════════════════════

    private lateinit var navVod: TextView
    private lateinit var navLive: TextView
    private lateinit var vodSubMenu: LinearLayout
    private var vodMenuExpanded = false

    var vodPlayer: ExoPlayer? = null

    private lateinit var playerContainer: FrameLayout
    private lateinit var playerTopBar: LinearLayout

    private lateinit var btnPlayerPrev: Button
    private lateinit var btnPlayerNext: Button

    // ── 直播全屏播放器状态 ──
    var livePlayer: ExoPlayer? = null
    var currentResolvedUrl = ""
    var fullscreenEpisodes = emptyList<Episode>()
    var fullscreenEpisodeIndex = -1
    var proxyMode = ""
    val liveChannels = mutableListOf<LiveChannel>()
    private var liveChannelIndex = 0
    private var isLiveFullscreen = false
    private var canShowPrev = false
    private var canShowNext = false

    // ══════════════════════════════ QR 轮询 ══════════════════════════════

    var qrPolling = false

    // ══════════════════════════════ VOD 播放 ══════════════════════════════

    fun startVodPlayback(url: String, progressKey: String, title: String) {
        currentResolvedUrl = url

        // The stream is routed through the server's stream-proxy only when proxyMode is exactly
        // "always"; any other value, including empty, plays the URL directly.
        val shouldProxy = proxyMode == "always"

        val playUrl = if (shouldProxy) {
            // Both the target URL and family id are form-encoded so characters like & or ? in them
            // cannot split the proxy query string.
            val encodedUrl = URLEncoder.encode(url, "UTF-8")
            val familyId = getFamilyId()
            val server = getCurrentServer()
            "$server/api/video/stream-proxy?url=$encodedUrl&family_id=${URLEncoder.encode(familyId, "UTF-8")}"
        } else {
            url
        }

        addLog("INFO", "VOD播放URL: $playUrl (proxy=$shouldProxy, mode=$proxyMode)")

        val saved = getSavedProgress(progressKey)

        // Without a player nothing is played, though currentResolvedUrl was already updated above.
        val player = vodPlayer ?: return

        // detect HLS by file extension and set MIME type where needed
        val isHls = playUrl.lowercase().endsWith(".m3u8")
        val mediaItem = if (isHls) {
            MediaItem.Builder()
                .setUri(playUrl)
                .setMimeType("application/x-mpegURL")
                .build()
        } else {
            MediaItem.fromUri(playUrl)
        }
        player.setMediaItem(mediaItem)
        player.prepare()
        // A saved position of 3 seconds or less is ignored, so a barely started item restarts from
        // zero instead of showing the resume toast.
        if (saved > 3000L) {
            player.seekTo(saved)
            showToast("已恢复到上次播放位置")
        }
        player.play()
    }

    fun stopQrPolling() {
        qrPolling = false
        // Clearing the flag and removing pending callbacks together stops the polling loop even if
        // a run is already queued.
        mainHandler.removeCallbacks(qrPollRunnable)
    }

    // ══════════════════════════════ 测试连接 ══════════════════════════════

    private fun testConnection() {
        tvTestResult.text = "测试中…"
        tvTestResult.visibility = View.VISIBLE
        val server = getCurrentServer()
        // A blank server is reported at once instead of launching a ping that could never reach
        // anything.
        if (server.isBlank()) {
            tvTestResult.text = "❌ 未连接服务器"
            return
        }
        CoroutineScope(Dispatchers.IO).launch(block = ServerPingTask(server, this@CarActivity))
    }

    private fun toggleErrorReport() {
        errorReportEnabled = !errorReportEnabled
        getSharedPreferences("car_settings", MODE_PRIVATE)
            .edit().putBoolean("error_report", errorReportEnabled).apply()
        btnErrorReportToggle.text = if (errorReportEnabled) "已开启" else "已关闭"
        btnErrorReportToggle.setTextColor(if (errorReportEnabled) 0xFF3FB950.toInt() else 0xFF8B949E.toInt())
        showToast(if (errorReportEnabled) "错误上报已开启" else "错误上报已关闭")
    }

    private fun toggleHttpProxy() {
        val proxyUrl = getPrefs().getString("http_proxy", "") ?: ""
        // Proxy can only be toggled once an address is saved, so enabling never points the client
        // at an empty proxy.
        if (proxyUrl.isBlank()) {
            showToast("请先输入并保存代理地址")
            return
        }
        val current = getPrefs().getBoolean("http_proxy_enabled", false)
        val newVal = !current
        getPrefs().edit().putBoolean("http_proxy_enabled", newVal).apply()
        // The client is rebuilt after the preference is written, so buildHttpClient sees the new
        // enabled state; existing references to the old client keep the old setting.
        http = buildHttpClient()
        updateProxyStatusUI()
        showToast(if (newVal) "代理已开启" else "代理已关闭")
        addLog("INFO", if (newVal) "HTTP 代理已开启: $proxyUrl" else "HTTP 代理已关闭")
    }

    // ── 系统信息悬浮窗 ─────────────────────────────────────────────────────

    private fun toggleSysInfo() {
        sysInfoEnabled = !sysInfoEnabled
        getPrefs().edit().putBoolean("sys_info_enabled", sysInfoEnabled).apply()
        btnSysInfoToggle.text = if (sysInfoEnabled) "已开启" else "已关闭"
        btnSysInfoToggle.setTextColor(if (sysInfoEnabled) 0xFF3FB950.toInt() else 0xFF8B949E.toInt())
        sysInfoPanel.visibility = if (sysInfoEnabled) View.VISIBLE else View.GONE
        sysInfoOverlay.visibility = if (sysInfoEnabled) View.VISIBLE else View.GONE
        if (sysInfoEnabled) startSysInfoUpdater() else sysInfoRunnable?.let { mainHandler.removeCallbacks(it) }
    }

    private fun startSysInfoUpdater() {
        // Any earlier updater is removed first so repeated enabling never runs two tickers at
        // once.
        sysInfoRunnable?.let { mainHandler.removeCallbacks(it) }
        // The rx byte count and time are captured as a baseline for the first rate calculation.
        lastRxBytes = TrafficStats.getTotalRxBytes()
        lastRxTime = System.currentTimeMillis()

        sysInfoRunnable = androidx.activity.i_2(12, this)

        mainHandler.post(sysInfoRunnable!!)
    }

    private fun toggleVodMenu() {
        if (!videoFeatureEnabled) return
        vodMenuExpanded = !vodMenuExpanded
        vodSubMenu.visibility = if (vodMenuExpanded) View.VISIBLE else View.GONE
        navVod.text = if (vodMenuExpanded) "▼  点播" else "▶  点播"
        // 展开点播时，如果当前不在点播子 tab，切到历史
        if (vodMenuExpanded) {
            // Opening the VOD menu while on a non-VOD tab moves to History so the visible content
            // matches the expanded menu.
            if (currentTab !in listOf(CarTab.RECOMMEND, CarTab.SEARCH, CarTab.HISTORY)) {
                switchTab(CarTab.HISTORY)
            }
        }
    }

    // ══════════════════════════════ 全屏导航按钮 ══════════════════════════════

    private fun updateFullscreenNavButtons() {
        if (isLiveFullscreen) {
            btnPlayerPrev.text = "« 上一频道"
            btnPlayerNext.text = "下一频道 »"
            // Prev and next are disabled at the ends of the list; for a single channel both are
            // false.
            canShowPrev = liveChannelIndex > 0
            canShowNext = liveChannelIndex < liveChannels.size - 1
        } else {
            // With no episode list or an index of -1 both buttons are hidden and their labels are
            // left unchanged.
            if (fullscreenEpisodes.isEmpty() || fullscreenEpisodeIndex < 0) {
                canShowPrev = false
                canShowNext = false
            } else {
                btnPlayerPrev.text = "« 上一集"
                btnPlayerNext.text = "下一集 »"
                canShowPrev = fullscreenEpisodeIndex > 0
                canShowNext = fullscreenEpisodeIndex < fullscreenEpisodes.size - 1
            }
        }
        // Visibility is only applied while the top bar shows, so hidden controls are not made
        // visible; the flags keep the result for later.
        if (playerTopBar.visibility == View.VISIBLE) {
            btnPlayerPrev.visibility = if (canShowPrev) View.VISIBLE else View.GONE
            btnPlayerNext.visibility = if (canShowNext) View.VISIBLE else View.GONE
        }
    }

    // ══════════════════════════════ 功能菜单显隐 ══════════════════════════════

    fun updateVideoFeatureEntry() {
        navVod.visibility = if (videoFeatureEnabled) View.VISIBLE else View.GONE
        navLive.visibility = if (videoFeatureEnabled) View.VISIBLE else View.GONE

        // The VOD sub menu is forced open whenever the feature is on and closed when it is off.
        vodMenuExpanded = videoFeatureEnabled
        vodSubMenu.visibility = if (videoFeatureEnabled) View.VISIBLE else View.GONE
        if (!videoFeatureEnabled) {
            navVod.text = "▶  点播"
            // Both players are stopped when the feature is turned off so audio does not continue
            // behind a hidden tab.
            livePlayer?.stop()
            vodPlayer?.stop()
            // if a video tab is showing in the main panel and the auth overlay is hidden, switch to Settings
            if (isVideoTab(currentTab) && mainPanel.visibility == View.VISIBLE &&
                authOverlay.visibility != View.VISIBLE) {
                switchTab(CarTab.SETTINGS)
            }
        } else {
            navVod.text = "▼  点播"
        }
    }

    private fun uploadLogs() {
        if (logBuffer.isEmpty()) {
            showToast("暂无日志可上传")
            return
        }
        // Trailing slashes are trimmed so the upload path can be appended without a double slash.
        val u = baseUrl.trimEnd('/')
        val logContent = logBuffer.joinToString("\n")
        addLog("INFO", "开始上传日志...")
        CoroutineScope(Dispatchers.IO).launch(block = CarLogUpload(this@CarActivity, u, logContent))
    }

    // ══════════════════════════════ 鉴权 ══════════════════════════════

    private fun verifyAuth() {
        val u = baseUrl.trimEnd('/')
        CoroutineScope(Dispatchers.IO).launch(block = FamilyDashboardLoader(u, this@CarActivity))
    }

    // ══════════════════════════════ 日志 ══════════════════════════════

    fun addLog(level: String, msg: String) {
        // The timestamp uses only time of day, so entries from different days look alike.
        val ts  = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        val line = "[$ts][$level] $msg"
        logBuffer.add(line)
        // The buffer keeps the newest 500 lines; adding the 501st drops the oldest.
        if (logBuffer.size > 500) logBuffer.removeAt(0)
    }

    // ══════════════════════════════ 生命周期 ══════════════════════════════

    override fun onBackPressed() {
        // Layers are closed from the topmost down: photo viewer, then player, then detail, and
        // only then the default back action.
        when {
            photoViewer.visibility == View.VISIBLE -> closePhotoViewer()
            playerContainer.visibility  == View.VISIBLE -> closeVodPlayer()
            detailOverlay.visibility    == View.VISIBLE -> closeDetail()
            else                                        -> super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Progress is saved before the players are released, while their positions can still be
        // read.
        savePlaybackProgress()
        stopQrPolling()
        sysInfoRunnable?.let { mainHandler.removeCallbacks(it) }
        // Passing null removes every remaining callback and message, including the update check.
        mainHandler.removeCallbacksAndMessages(null)
        livePlayer?.release()
        // Players are nulled after release so later calls like startVodPlayback return early
        // instead of using a released player.
        livePlayer = null
        vodPlayer?.release()
        vodPlayer = null
    }

    override fun onPause() {
        super.onPause()
        livePlayer?.pause()
        // Progress is saved on every pause because onDestroy is not guaranteed to run.
        savePlaybackProgress()
    }

    override fun onResume() {
        super.onResume()
        applyImmersiveMode()
        // The earlier update check is removed before posting again, so repeated resumes keep only
        // one pending check 10 seconds out.
        mainHandler.removeCallbacks(updateCheckRunnable)
        mainHandler.postDelayed(updateCheckRunnable, 10_000)  // 10秒后检查更新
        // 已授权时拉取功能配置
        if (isAuthorized()) {
            fetchVideoFeatureConfig()
        }
    }

    /**
     * Declared after onResume but initialised with the instance, before any lifecycle callback
     * uses it.
     */
    private val updateCheckRunnable = UpdateCheckTicker(this)
}
