package com.torredex.app

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.ViewCompat

import app.car.CarTab
import app.car.EpisodeItem
import app.car.TlsSocketFactory
import app.car.VodCard
import app.car.runAppDownload
import app.car.runAppUpdateCheck
import app.car.runFeatureConfigLoader
import app.car.runServerDiscoveryTask
import app.car.runUploadClientLog
import app.car.runVodSearchTask

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.torredex.car.R

import app.base.BaseActivity

import java.net.InetSocketAddress
import java.net.Proxy
import java.security.KeyStore
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

class CarActivity : BaseActivity() {

    lateinit var http: OkHttpClient
    val mainHandler = Handler(Looper.getMainLooper())
    var videoFeatureEnabled = false

    private lateinit var mainPanel: LinearLayout
    private lateinit var playerContainer: FrameLayout
    private lateinit var playerView: StyledPlayerView
    private lateinit var livePlayerView: StyledPlayerView
    var vodPlayer: ExoPlayer? = null
    var livePlayer: ExoPlayer? = null

    private lateinit var photoViewer: FrameLayout
    private lateinit var detailOverlay: LinearLayout
    private lateinit var tvTopTitle: TextView
    lateinit var tvStatusText: TextView
    var baseUrl: String = ""

    private lateinit var etSearch: EditText
    private lateinit var etProxyAddr: EditText
    private lateinit var tvProxyStatus: TextView
    private lateinit var btnProxyTypeHttp: Button
    private lateinit var btnProxyTypeSocks: Button
    private lateinit var btnProxyToggle: Button

    var liveLoaded = false
    private var galleryLoaded = false
    val vodCache = mutableMapOf<String, List<VodCard>>()
    private var currentTab: CarTab? = null

    private var currentVodUrl = ""
    private var currentVodTitle = ""
    lateinit var currentResolvedUrl: String

    var fullscreenEpisodes: MutableList<EpisodeItem> = mutableListOf()
    var fullscreenEpisodeIndex = -1
    private var fullscreenShowTitle = ""
    private var topBarHideRunnable: Runnable? = null
    private var isLiveFullscreen = false

    private val account: String get() = (prefs.getString("account_name", "") ?: "").trim()
    private val currentServer: String get() = baseUrl.trimEnd('/')

    private val logBuffer = mutableListOf<String>()

    private fun updateProxyStatusUI() {
        val proxyStr = prefs.getString("http_proxy", "") ?: ""
        val enabled = prefs.getBoolean("http_proxy_enabled", false)
        val proxyType = prefs.getString("proxy_type", "HTTP") ?: "HTTP"
        val isHttp = proxyType == "HTTP"
        btnProxyTypeHttp.setTextColor(if (isHttp) 0xFFE6EDF3.toInt() else 0xFF8B949E.toInt())
        btnProxyTypeSocks.setTextColor(if (isHttp) 0xFF8B949E.toInt() else 0xFFE6EDF3.toInt())
        ViewCompat.setBackgroundTintList(
            btnProxyTypeHttp,
            ColorStateList.valueOf(if (isHttp) 0xFF1E88E5.toInt() else 0xFF21262D.toInt())
        )
        ViewCompat.setBackgroundTintList(
            btnProxyTypeSocks,
            ColorStateList.valueOf(if (!isHttp) 0xFF1E88E5.toInt() else 0xFF21262D.toInt())
        )
        if (proxyStr.isNotBlank()) {
            tvProxyStatus.text = if (enabled) "$proxyType 代理已开启: $proxyStr" else "代理已关闭 (地址: $proxyStr)"
            btnProxyToggle.text = if (enabled) "已开启" else "已关闭"
            btnProxyToggle.setTextColor(if (enabled) 0xFF3FB950.toInt() else 0xFF8B949E.toInt())
        } else {
            tvProxyStatus.text = "V2Ray HTTP 默认 10809 / Clash HTTP 默认 7890"
            btnProxyToggle.text = "已关闭"
            btnProxyToggle.setTextColor(0xFF8B949E.toInt())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CrashHandler.instance.init(this)
        CrashHandler.instance.checkAndUploadCrashLog(this, baseUrl, familyId)
        http = buildHttpClient()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_car)
        applyImmersiveMode()
        initViews()
        videoFeatureEnabled = prefs.getBoolean("feature_video_enabled", false)
        initPlayers()
        updateVideoFeatureEntry()
        startClock()
        if (isAuthorized()) {
            showMainPanel()
            switchTab(if (videoFeatureEnabled) CarTab.HISTORY else CarTab.SETTINGS)
        } else {
            showAuthOverlay()
        }
        if (isAuthorized()) {
            verifyAuth()
            fetchVideoFeatureConfig()
        }
        discoverServer()
    }

    /**
     * Headers are added per request from current prefs, so a login or logout takes effect without
     * rebuilding the client. Proxy and TLS settings are fixed when the client is built, so
     * changing them needs a new client.
     */
    fun buildHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(180, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .callTimeout(180, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor { chain ->
                val request = chain.request()
                // Values are read inside the interceptor, not captured when the client is built,
                // so each request carries whatever identity is stored at send time.
                val family = familyId
                val person = personId
                val accountName = account
                val phoneNumber = phone
                val builder2 = request.newBuilder()
                val token = prefs.getString("device_token", "")?.trim() ?: ""
                // Blank values are skipped rather than sent as empty headers, so a logged-out
                // device sends none of these headers.
                if (token.isNotBlank()) builder2.header("Authorization", "Bearer $token")
                if (family.isNotBlank()) builder2.header("X-Family-ID", family)
                if (person.isNotBlank()) builder2.header("X-Person-ID", person)
                if (accountName.isNotBlank()) builder2.header("X-Account", accountName)
                if (phoneNumber.isNotBlank()) builder2.header("X-Phone", phoneNumber)
                chain.proceed(builder2.build())
            }

        enableTls12(builder)

        val useProxy = prefs.getBoolean("http_proxy_enabled", false)
        val proxyStr = prefs.getString("http_proxy", "") ?: ""
        val proxyType = prefs.getString("proxy_type", "HTTP") ?: "HTTP"
        // The address must be "host:port". If the port is not a number, the exception is swallowed
        // and the client connects directly with no proxy.
        if (useProxy && proxyStr.isNotBlank() && proxyStr.contains(":")) {
            try {
                val parts = proxyStr.split(":")
                val url = parts[0].trim()
                val port = parts[1].trim().toInt()
                // Any stored type other than "SOCKS5", including the default "HTTP", gives an HTTP
                // proxy.
                val type = if (proxyType == "SOCKS5") Proxy.Type.SOCKS else Proxy.Type.HTTP
                builder.proxy(Proxy(type, InetSocketAddress(url, port)))
            } catch (e: Exception) {
            }
        }
        return builder.build()
    }

    private fun buildLoadControl(): DefaultLoadControl {
        // Buffers at least 30 s and at most 120 s ahead. Playback starts after 2.5 s is buffered,
        // or after 5 s when resuming from a rebuffer.
        return DefaultLoadControl.Builder()
            .setBufferDurationsMs(30_000, 120_000, 2_500, 5_000)
            .build()
    }

    private fun buildRenderersFactory(): DefaultRenderersFactory {
        val decoderMode = prefs.getString("decoder_mode", "auto") ?: "auto"
        // "sw" prefers extension (software) decoders, "hw" turns them off, and any other value,
        // including the default "auto", allows them as a fallback to the platform decoders.
        val extensionMode = when (decoderMode) {
            "sw" -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            "hw" -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
            else -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        }
        return DefaultRenderersFactory(this)
            .setExtensionRendererMode(extensionMode)
    }

    private fun cancelTopBarHide() {
        // Removes the pending hide so the top bar is not hidden after the player has closed or a
        // new timer has started.
        topBarHideRunnable?.let { mainHandler.removeCallbacks(it) }
        topBarHideRunnable = null
    }

    fun checkUpdate() {
        val server = currentServer
        // Skipped until discovery has set a server, since there is no endpoint to query yet.
        if (server.isBlank()) return
        CoroutineScope(Dispatchers.IO).launch {
            runAppUpdateCheck(server, this@CarActivity)
        }
    }

    private fun clearHttpProxy() {
        prefs.edit().remove("http_proxy").putBoolean("http_proxy_enabled", false).apply()
        etProxyAddr.setText("")
        // The client must be rebuilt because the proxy is fixed when the client is built. Clearing
        // the prefs alone would leave the old proxy in use.
        http = buildHttpClient()
        updateProxyStatusUI()
        showToast("代理已清除，恢复直连")
        addLog("INFO", "HTTP 代理已清除")
    }

    private fun clearLogs() {
        logBuffer.clear()
        refreshLogUI()
        showToast("日志已清空")
    }

    private fun closeDetail() {
        detailOverlay.visibility = View.GONE
    }

    private fun closePhotoViewer() {
        photoViewer.visibility = View.GONE
    }

    fun closeVodPlayer() {
        // Progress is saved first, while the current URL and episode state still exist. The resets
        // below would otherwise lose them.
        savePlaybackProgress()
        // In live fullscreen the live player was attached to the fullscreen view. Reattaching each
        // player to its own view keeps the stream running instead of stopping it and reconnecting.
        if (isLiveFullscreen) {
            // Live stream was shown fullscreen: hand the players back to their own views without reconnecting
            isLiveFullscreen = false
            playerView.player = vodPlayer
            livePlayerView.player = livePlayer
            playerContainer.visibility = View.GONE
            mainPanel.visibility = View.VISIBLE
            hidePlayerStatusUI()
            cancelTopBarHide()
            hideAllPlayerControls()
            addLog("INFO", "直播退出全屏 (无重连)")
            return
        }
        vodPlayer?.stop()
        vodPlayer?.clearMediaItems()
        playerContainer.visibility = View.GONE
        mainPanel.visibility = View.VISIBLE
        hidePlayerStatusUI()
        cancelTopBarHide()
        currentVodUrl = ""
        currentVodTitle = ""
        // Set to empty rather than left as is, because this lateinit property would throw if it
        // were read before ever being assigned.
        currentResolvedUrl = ""
        fullscreenEpisodes.clear()
        // -1 means no episode is selected. It pairs with the cleared episode list.
        fullscreenEpisodeIndex = -1
        fullscreenShowTitle = ""
        hideAllPlayerControls()
    }

    private fun discoverServer() {
        tvStatusText.text = "连接中"
        CoroutineScope(Dispatchers.IO).launch {
            runServerDiscoveryTask(this@CarActivity)
        }
    }

    private fun doLogout() {
        // Removes identity, token and feature flag together, so the header interceptor stops
        // sending any of them on the next request.
        prefs.edit()
            .remove("family_id")
            .remove("family_name")
            .remove("person_id")
            .remove("account_name")
            .remove("person_phone")
            .remove("device_token")
            .remove("feature_video_enabled")
            .apply()
        videoFeatureEnabled = false
        updateVideoFeatureEntry()
        livePlayer?.stop()
        vodPlayer?.stop()
        // Resetting these flags and the cache forces live, gallery and VOD data to be loaded again
        // for the next account.
        liveLoaded = false
        galleryLoaded = false
        vodCache.clear()
        showAuthOverlay()
        updateFamilyBadge()
        showToast("已退出")
    }

    private fun doSearch() {
        val query = etSearch.text.toString().trim()
        if (query.isBlank()) return
        hideKeyboard()
        // Switches tab only when needed, so repeating a search on the search tab does not reset
        // the tab.
        if (currentTab != CarTab.SEARCH) {
            switchTab(CarTab.SEARCH)
        }
        tvTopTitle.text = "搜索: $query"
        showLoading("搜索中…")
        // The server is read on the main thread before launching, so the background task uses the
        // value current when the search started.
        val server = baseUrl.trimEnd('/')
        CoroutineScope(Dispatchers.IO).launch {
            runVodSearchTask(this@CarActivity, server, query)
        }
    }

    private fun downloadAndInstall(url: String, fileName: String, version: String) {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(60, 40, 60, 20)
        val titleView = TextView(this)
        titleView.text = "正在下载 v$version ..."
        titleView.textSize = 16f
        val progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
        progressBar.max = 100
        progressBar.progress = 0
        val barParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        barParams.topMargin = 20
        progressBar.layoutParams = barParams
        val percentView = TextView(this)
        percentView.text = "0%"
        percentView.textSize = 14f
        val percentParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        percentParams.topMargin = 8
        percentView.layoutParams = percentParams
        layout.addView(titleView)
        layout.addView(progressBar)
        layout.addView(percentView)
        val dialog = AlertDialog.Builder(this)
            .setTitle("下载更新")
            .setView(layout)
            .setCancelable(false)
            .setNegativeButton("取消") { di, _ -> di.dismiss() }
            .show()
        CoroutineScope(Dispatchers.IO).launch {
            runAppDownload(fileName, url, this@CarActivity, dialog, progressBar, percentView)
        }
    }

    /**
     * Converts dp to pixels and truncates. For example, at density 2.75, dp(10) = 27.
     */
    fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    private fun enableTls12(builder: OkHttpClient.Builder) {
        // Applies only below API 22, where TLS 1.2 may be supported but not enabled by default. On
        // newer versions the default socket factory is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                val sc = SSLContext.getInstance("TLSv1.2")
                // Null arguments use the platform's default key managers, trust managers and
                // random source.
                sc.init(null, null, null)
                val sslSocketFactory = TlsSocketFactory(sc.socketFactory)
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                trustManagerFactory.init(null as KeyStore?)
                val trustManager = trustManagerFactory.trustManagers.firstOrNull { it is X509TrustManager } as? X509TrustManager
                // A custom socket factory is installed only when a default X509 trust manager is
                // found. Otherwise the builder keeps its defaults.
                if (trustManager != null) {
                    builder.sslSocketFactory(sslSocketFactory, trustManager)
                }
                addLog("INFO", "TLS 1.2 已启用 (API ${Build.VERSION.SDK_INT})")
            } catch (e: Exception) {
                addLog("ERROR", "TLS 1.2 启用失败: ${e.message}")
            }
        }
    }

    fun fetchVideoFeatureConfig() {
        val server = currentServer
        CoroutineScope(Dispatchers.IO).launch {
            runFeatureConfigLoader(server, this@CarActivity)
        }
    }

    private fun flushLogs() {
        if (logBuffer.isEmpty()) return
        // The buffer is copied and cleared before the upload, so new log lines added during the
        // upload start a new batch.
        val logs = logBuffer.toList()
        logBuffer.clear()
        val server = currentServer
        // When no server is known, the batch that was just taken is not uploaded and is not put
        // back in the buffer.
        if (server.isBlank()) return
        CoroutineScope(Dispatchers.IO).launch {
            runUploadClientLog(this@CarActivity, server, logs)
        }
    }

}
