package com.torredex.app

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.edit
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import app.car.ClockTicker
import car.Episode
import app.car.QrPollingRunnable
import app.car.QrTokenRequester
import com.google.android.exoplayer2.ExoPlayer
import com.torredex.car.R
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

// This file holds one part of the CarActivity class: settings and proxy UI refresh, live group tabs,
// playback URL resolving, viewing history, the auth overlay, toasts and the update dialog.
// The other parts of the class hold its remaining members. Members used here but declared elsewhere:
//   private fun normalizeMediaUrl(url: String): String
//   fun refreshLogUI()
//   private fun setDecoderMode(decoderMode: String)
//   private fun updateLiveChannelList()
//   private fun updateProxyButtons()
//   private fun updateProxyStatusUI()
//   fun buildHttpClient(): OkHttpClient
//   private fun downloadAndInstall(server: String, url: String, version: String)
//   fun dp(px: Int): Int
//   private fun flushLogs()
//   private fun getCurrentServer(): String
//   fun getPrefs(): SharedPreferences
//   private fun startSysInfoUpdater()
//   fun stopQrPolling()
//   fun addLog(level: String, msg: String)
class CarActivity : BaseActivity() {

    // ═══════════════════════════════════════════════════════════════
    // UI 组件引用
    // ═══════════════════════════════════════════════════════════════

    val mainHandler = Handler(Looper.getMainLooper())

    lateinit var tvAuthCode: TextView
    lateinit var tvAuthStatus: TextView
    private lateinit var playerTopBar: LinearLayout
    private lateinit var btnPlayerQuality: Button
    private lateinit var btnPlayerPrev: Button
    private lateinit var btnPlayerNext: Button
    private lateinit var playerEpisodeBar: HorizontalScrollView
    private lateinit var playerStatus: LinearLayout
    private lateinit var tvPlayerStatus: TextView
    var vodPlayer: ExoPlayer? = null

    private lateinit var playerEpisodeList: LinearLayout

    var baseUrl: String = ""
    var proxyMode: String = "auto"

    private var canShowPrev = false
    private var canShowNext = false

    private var errorReportEnabled = false

    var sysInfoEnabled = false

    private var currentVodUrl: String = ""

    var qrPolling = false

    private lateinit var mainPanel: LinearLayout

    val liveGroupNames = mutableListOf<String>()
    private var liveGroupIndex = 0

    private lateinit var authOverlay: LinearLayout

    var updateDismissedVersion: String? = null

    // ═══════════════════════════════════════════════════════════════
    // 网络
    // ═══════════════════════════════════════════════════════════════

    lateinit var http: OkHttpClient

    private lateinit var toastView: TextView
    private var toastHideRunnable: Runnable? = null

    fun showToast(msg: String) {
        toastView.text = msg
        toastView.visibility = android.view.View.VISIBLE
        // A pending hide from an earlier toast is cancelled first, so a new message always stays
        // up a full 3 s.
        toastHideRunnable?.let { mainHandler.removeCallbacks(it) }
        toastHideRunnable = Runnable { toastView.visibility = android.view.View.GONE }
        mainHandler.postDelayed(toastHideRunnable!!, 3000)
    }

    fun showUpdateDialog(server: String, newVersion: String, currentVersion: String, downloadUrl: String, changelog: String, required: Boolean) {
        val builder = AlertDialog.Builder(this)
            .setTitle("发现新版本 v$newVersion")
            .setMessage("当前版本: v$currentVersion\n\n更新内容:\n$changelog")
            .setPositiveButton("立即更新") { _, _ ->
                downloadAndInstall(server, downloadUrl, newVersion)
            }
        // A required update offers no "later" button and cannot be cancelled, so the only way out
        // is to install.
        if (!required) {
            builder.setNegativeButton("稍后再说") { _, _ ->
                updateDismissedVersion = newVersion
            }
        }
        // Back and outside taps dismiss the dialog only when the update is optional.
        builder.setCancelable(!required)
        builder.show()
    }

    private lateinit var liveGroupTabs: LinearLayout

    // 直播相关
    fun renderLiveGroupTabs() {
        liveGroupTabs.removeAllViews()
        // "全部" 标签
        val allBtn = Button(this).apply {
            text = "全部"
            // Index 0 means the "all" tab; group tabs use idx + 1, so liveGroupIndex is the list
            // position plus one.
            setTextColor(if (liveGroupIndex == 0) 0xFFFFFFFF.toInt() else 0xFF8B949E.toInt())
            setBackgroundColor(if (liveGroupIndex == 0) 0xFF1E88E5.toInt() else 0x00000000)
            textSize = 12f
            setPadding(dp(12), dp(4), dp(12), dp(4))
            minWidth = 0; minimumWidth = 0; minHeight = 0; minimumHeight = 0
            setOnClickListener {
                liveGroupIndex = 0
                // The strip is rebuilt on every click, so highlight colours always follow
                // liveGroupIndex.
                renderLiveGroupTabs()
                updateLiveChannelList()
            }
        }
        liveGroupTabs.addView(allBtn)

        liveGroupNames.forEachIndexed { idx, name ->
            val btn = Button(this).apply {
                text = name
                setTextColor(if (liveGroupIndex == idx + 1) 0xFFFFFFFF.toInt() else 0xFF8B949E.toInt())
                setBackgroundColor(if (liveGroupIndex == idx + 1) 0xFF1E88E5.toInt() else 0x00000000)
                textSize = 12f
                setPadding(dp(12), dp(4), dp(12), dp(4))
                minWidth = 0; minimumWidth = 0; minHeight = 0; minimumHeight = 0
                setOnClickListener {
                    liveGroupIndex = idx + 1
                    renderLiveGroupTabs()
                    updateLiveChannelList()
                }
            }
            liveGroupTabs.addView(btn, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { setMargins(dp(4), 0, 0, 0) })
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 日志上报
    // ═══════════════════════════════════════════════════════════════

    fun reportError(msg: String) {
        addLog("ERROR", msg)
        // The error is always logged locally; uploading happens only when reporting is enabled.
        if (!errorReportEnabled) return
        // 收集时顺便尝试发送（批量上传）
        if (logBuffer.size >= 5) flushLogs()
    }

    // ═══════════════════════════════════════════════════════════════
    // 播放辅助
    // ═══════════════════════════════════════════════════════════════

    var fullscreenEpisodeIndex = 0

    var fullscreenEpisodes: List<Episode> = emptyList()
    private var isLiveFullscreen = false

    private fun requestQrToken() {
        // Any running poll is stopped before a new token is requested, so polling never continues
        // against an old code.
        stopQrPolling()
        tvAuthStatus.text = "正在生成授权码…"
        tvAuthCode.text = ""
        // A trailing slash is trimmed so the requester can append paths without doubling it.
        val server = baseUrl.trimEnd('/')
        CoroutineScope(Dispatchers.IO).launch(block = QrTokenRequester(server, this))
    }

    fun startQrPolling() {
        qrPolling = true
        // The first poll runs 2.5 s after start rather than at once.
        mainHandler.postDelayed(qrPollRunnable, 2500)
    }

    private val qrPollRunnable = QrPollingRunnable(this)

    fun resolvePlayUrl(url: String): String {
        val normalized0 = normalizeMediaUrl(url)
        val lower = normalized0.lowercase()
        // URLs that already name a direct media container are returned without a server round
        // trip. The test is a substring match, so a query string containing ".mp4" also skips
        // resolving.
        if (lower.contains(".m3u8") || lower.contains(".mp4") || lower.contains(".flv") || lower.contains(".mkv")) return normalized0
        return try {
            val resolveUrl = "${baseUrl.trimEnd('/')}/api/video/resolve-url?url=" + URLEncoder.encode(normalized0, "UTF-8")
            // This is a blocking call on the calling thread, so it must not run on the main
            // thread.
            http.newCall(Request.Builder().url(resolveUrl).get().build()).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                val json = JSONObject(body)
                // The server's url is used only when it reports ok; a missing field falls back to
                // the normalized input.
                if (json.optBoolean("ok", false)) json.optString("url", normalized0) else normalized0
            }
        } catch (_: Exception) { normalized0 }
    }

    private fun setProxyMode(mode: String) {
        proxyMode = mode
        // This writes to the "car_settings" file, not necessarily the one returned by getPrefs().
        getSharedPreferences("car_settings", Context.MODE_PRIVATE).edit { putString("proxy_mode", proxyMode) }
        refreshSettingsUI()
        showToast("代理模式: ${if (mode == "always") "始终代理" else if (mode == "direct") "直连" else "自动"}")
    }

    private fun saveHttpProxy() {
        val addr = etProxyAddr.text.toString().trim()
        // A loose check that only requires host:port form; the port itself is not validated.
        if (addr.isNullOrEmpty() || !addr.contains(":")) {
            showToast("请输入正确的代理地址，如 192.168.43.1:10808")
            return
        }
        getPrefs().edit {
            putString("http_proxy", addr)
                .putBoolean("http_proxy_enabled", true)
        }
        // The client is rebuilt so the saved proxy takes effect for later requests.
        http = buildHttpClient()
        updateProxyStatusUI()
        showToast("HTTP 代理已保存并开启")
        addLog("INFO", "HTTP 代理设置: $addr")
    }

    // ═══════════════════════════════════════════════════════════════
    // 播放进度
    // ═══════════════════════════════════════════════════════════════

    private fun savePlaybackProgress() {
        if (currentVodUrl.isBlank()) return
        val player = vodPlayer ?: return
        val pos = player.currentPosition
        val duration = player.duration
        // Positions under 3 s are not stored, and a live or unknown duration (zero or negative)
        // means there is nothing to resume.
        if (pos < 3000 || duration <= 0) return
        // The key is the URL's String.hashCode, so two URLs with the same hash share one saved
        // position.
        val urlKey = "progress_" + currentVodUrl.hashCode()
        // Within 5 s of the end the entry is removed, so a finished video starts from the
        // beginning next time; e.g. duration 600000 and pos 596000 leaves 4000, which clears it.
        if (duration - pos < 5000) {
            getPrefs().edit { remove(urlKey) }
        } else {
            getPrefs().edit { putLong(urlKey, pos) }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 历史记录
    // ═══════════════════════════════════════════════════════════════

    private fun saveToHistory(url: String, title: String) {
        // Any parse or storage failure leaves the saved history as it was.
        try {
            val historyRaw = getPrefs().getString("vod_history", "[]") ?: "[]"
            val items = JSONArray(historyRaw)
            val filtered = JSONArray()
            for (i in 0 until items.length()) {
                // Entries that are not JSON objects are skipped and so vanish from the stored list
                // on this write.
                val item = items.optJSONObject(i) ?: continue
                // Any earlier entry with the same url is dropped, so replaying a video moves it to
                // the front instead of adding a duplicate.
                if (item.optString("url") != url) filtered.put(item)
            }
            val newItem = JSONObject().apply {
                put("url", url)
                put("title", title)
                put("time", System.currentTimeMillis())
            }
            val result = JSONArray()
            result.put(newItem)
            // The new entry goes first and at most 49 older ones follow, so the list holds no more
            // than 50 entries, newest first.
            for (i in 0 until minOf(filtered.length(), 49)) {
                result.put(filtered.getJSONObject(i))
            }
            getPrefs().edit { putString("vod_history", result.toString()) }
        } catch (_: Exception) {}
    }

    fun setFamilyId(familyId: String) {
        getPrefs().edit { putString("family_id", familyId) }
    }

    // ═══════════════════════════════════════════════════════════════
    // 视图管理
    // ═══════════════════════════════════════════════════════════════

    private lateinit var tvAuthUrl: TextView

    private lateinit var btnLogout: Button
    private lateinit var loadingPanel: LinearLayout
    private lateinit var tvLoadingText: TextView
    private lateinit var rvContent: RecyclerView

    fun showMainPanel() {
        mainPanel.visibility = android.view.View.VISIBLE
        // The main panel and the auth overlay are shown one at a time.
        authOverlay.visibility = android.view.View.GONE
        btnLogout.visibility = android.view.View.VISIBLE
    }

    private fun showAuthOverlay() {
        authOverlay.visibility = android.view.View.VISIBLE
        mainPanel.visibility = android.view.View.GONE
        tvAuthUrl.text = baseUrl
        // Showing the overlay always starts a fresh QR token request.
        requestQrToken()
    }

    private fun showLoading(msg: String) {
        loadingPanel.visibility = android.view.View.VISIBLE
        rvContent.visibility = android.view.View.GONE
        tvLoadingText.text = msg
    }

    // ═══════════════════════════════════════════════════════════════
    // 设置页
    // ═══════════════════════════════════════════════════════════════

    private lateinit var tvSettingsServer: TextView
    private lateinit var tvSettingsVersion: TextView
    private lateinit var etProxyAddr: EditText
    private lateinit var btnSysInfoToggle: Button
    private lateinit var sysInfoPanel: LinearLayout
    private lateinit var btnErrorReportToggle: Button

    private fun refreshSettingsUI() {
        val server = getCurrentServer()
        tvSettingsServer.text = if (server.isBlank()) "未连接" else server
        try {
            val pi = packageManager.getPackageInfo(packageName, 0)
            tvSettingsVersion.text = pi.versionName
        } catch (_: Exception) {}
        updateProxyButtons()
        // HTTP 代理地址回显
        val savedProxy = getPrefs().getString("http_proxy", "") ?: ""
        etProxyAddr.setText(savedProxy)
        updateProxyStatusUI()
        // 恢复解码模式
        decoderMode = getPrefs().getString("decoder_mode", "auto") ?: "auto"
        setDecoderMode(decoderMode)
        // 恢复 SysInfo
        sysInfoEnabled = getPrefs().getBoolean("sys_info_enabled", false)
        btnSysInfoToggle.text = if (sysInfoEnabled) "已开启" else "已关闭"
        btnSysInfoToggle.setTextColor(if (sysInfoEnabled) 0xFF3FB950.toInt() else 0xFF8B949E.toInt())
        sysInfoPanel.visibility = if (sysInfoEnabled) android.view.View.VISIBLE else android.view.View.GONE
        // The system info updater starts only when the saved switch is on.
        if (sysInfoEnabled) startSysInfoUpdater()
        // 日志上报开关状态
        btnErrorReportToggle.text = if (errorReportEnabled) "已开启" else "已关闭"
        btnErrorReportToggle.setTextColor(if (errorReportEnabled) 0xFF3FB950.toInt() else 0xFF8B949E.toInt())
        refreshLogUI()
    }

    // ═══════════════════════════════════════════════════════════════
    // 本地日志
    // ═══════════════════════════════════════════════════════════════

    private val logBuffer = mutableListOf<String>()

    // ═══════════════════════════════════════════════════════════════
    // 解码器 / 代理
    // ═══════════════════════════════════════════════════════════════

    private var decoderMode = "auto"

    fun showPlayerStatusUI(msg: String) {
        playerStatus.visibility = android.view.View.VISIBLE
        tvPlayerStatus.text = msg
        // The spinner shows while work is in progress; the error variant hides it so the message
        // stands alone.
        findViewById<ProgressBar>(R.id.playerSpinner).visibility =
            android.view.View.VISIBLE
    }

    fun showPlayerErrorUI(msg: String) {
        playerStatus.visibility = android.view.View.VISIBLE
        tvPlayerStatus.text = msg
        findViewById<ProgressBar>(R.id.playerSpinner).visibility =
            android.view.View.GONE
    }

    private fun showPlayerTopBar() {
        playerTopBar.visibility = android.view.View.VISIBLE
        btnPlayerQuality.visibility = android.view.View.VISIBLE
        btnPlayerPrev.visibility = if (canShowPrev) android.view.View.VISIBLE else android.view.View.GONE
        btnPlayerNext.visibility = if (canShowNext) android.view.View.VISIBLE else android.view.View.GONE
        // The episode bar stays visible in live fullscreen even with no episodes.
        playerEpisodeBar.visibility = if (fullscreenEpisodes.isEmpty() && !isLiveFullscreen) android.view.View.GONE else android.view.View.VISIBLE
    }

    // ═══════════════════════════════════════════════════════════════
    // 时钟
    // ═══════════════════════════════════════════════════════════════

    private val clockRunnable = ClockTicker(this)

    private fun startClock() {
        // The first tick runs at once on the calling thread.
        clockRunnable.run()
    }

}
