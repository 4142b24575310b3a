package com.torredex.app

import android.content.SharedPreferences
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.StyledPlayerView
import g.BaseActivity
import app.car.ChannelAdapter
import app.car.CarCardAdapter
import app.car.CarTab
import app.car.ClockTicker
import app.car.Episode
import app.car.GroupAdapter
import app.car.LiveChannel
import app.car.QrPollingRunnable
import app.car.QualityOption
import app.car.UpdateCheckTicker
import app.car.VodItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * 车载主界面
 */
class CarActivity : BaseActivity() {

    companion object {
        private const val HISTORY_KEY = "vod_history"
        private const val MAX_HISTORY = 50
        private const val PHONE_KEY = "person_phone"
        private const val ACCOUNT_KEY = "account_name"
        private const val FAMILY_NAME_KEY = "family_name"
        private const val DEVICE_TOKEN_KEY = "device_token"
        private const val FAMILY_ID_KEY = "family_id"
        private const val PERSON_ID_KEY = "person_id"
        private const val PROGRESS_PREFIX = "progress_"
        private const val VIDEO_FEATURE_ENABLED_KEY = "feature_video_enabled"
    }

    // ─── 页面 UI 元素 ───
    private lateinit var authOverlay: LinearLayout
    private lateinit var btnAuthLogout: Button
    private lateinit var btnAuthRefresh: Button
    lateinit var tvClock: TextView
    lateinit var tvStatusText: TextView
    lateinit var statusDot: View
    private lateinit var navHistory: TextView
    private lateinit var navRecommend: TextView
    private lateinit var navSearch: TextView
    private lateinit var navVod: TextView
    private lateinit var navLive: TextView
    private lateinit var navSettings: TextView
    private var currentTab = CarTab.HISTORY

    private lateinit var mainPanel: LinearLayout
    private lateinit var tvTopTitle: TextView
    private lateinit var filterBar: LinearLayout
    private lateinit var contentContainer: FrameLayout

    private lateinit var rvContent: RecyclerView
    lateinit var vodAdapter: CarCardAdapter
    private lateinit var livePanel: LinearLayout
    private lateinit var liveGroupTabs: LinearLayout
    private lateinit var rvLiveChannels: RecyclerView
    lateinit var liveAdapter: ChannelAdapter
    private lateinit var livePlayerView: StyledPlayerView

    lateinit var tvLiveChannelName: TextView

    // VOD 独立页面
    private lateinit var vodPanel: LinearLayout
    private lateinit var vodSubMenu: LinearLayout
    private lateinit var galleryPanel: LinearLayout
    private lateinit var rvGallery: RecyclerView
    private lateinit var galleryEmpty: LinearLayout
    private var galleryLoaded = false

    // 照片查看器
    private lateinit var photoViewer: FrameLayout
    private lateinit var photoViewerImg: ImageView
    private lateinit var tvPhotoCounter: TextView
    private lateinit var btnPhotoClose: Button
    private lateinit var btnPhotoPrev: Button
    private lateinit var btnPhotoNext: Button

    private lateinit var settingsPanel: ScrollView

    private lateinit var etSearch: EditText

    private lateinit var tvAuthUrl: TextView
    lateinit var tvAuthCode: TextView
    lateinit var tvAuthStatus: TextView

    private lateinit var playerContainer: FrameLayout
    private lateinit var playerView: StyledPlayerView
    private lateinit var playerTopBar: LinearLayout
    private lateinit var tvPlayerTitle: TextView
    private lateinit var playerStatus: LinearLayout
    private lateinit var tvPlayerStatus: TextView
    private lateinit var playerEpisodeBar: HorizontalScrollView
    private lateinit var playerEpisodeList: LinearLayout

    private lateinit var detailOverlay: LinearLayout
    private lateinit var detailPoster: ImageView
    private lateinit var detailTitle: TextView
    private lateinit var detailMetaContainer: LinearLayout
    lateinit var detailDesc: TextView
    lateinit var detailEpisodes: LinearLayout
    private lateinit var btnDetailClose: Button

    private lateinit var tvSettingsVersion: TextView
    private lateinit var tvSettingsServer: TextView

    private lateinit var etProxyAddr: EditText
    private lateinit var btnProxyAuto: Button
    private lateinit var btnProxyDirect: Button
    private lateinit var btnProxyTypeHttp: Button
    private lateinit var btnProxyTypeSocks: Button
    private lateinit var btnProxySave: Button
    private lateinit var btnProxyClear: Button
    private lateinit var btnTestConnect: Button
    lateinit var tvTestResult: TextView
    private lateinit var tvProxyStatus: TextView
    private lateinit var tvProxyDesc: TextView

    private lateinit var loadingPanel: LinearLayout
    private lateinit var tvLoadingText: TextView

    var vodPlayer: ExoPlayer? = null
    private var vodTrackSelector: DefaultTrackSelector? = null
    var vodProxyRetried = false
    private var currentQualityIndex = 0
    private lateinit var btnPlayerQuality: Button
    private lateinit var qualityPanel: LinearLayout

    private var isLiveFullscreen = false
    private var vodMenuExpanded = false
    /**
     * This is the default server address, used until it is replaced at runtime.
     */
    var baseUrl = "http://203.0.113.10:8080"
    val mainHandler = Handler(Looper.getMainLooper())
    // SharedPreferences（延迟初始化）
    val prefs: SharedPreferences by lazy { getSharedPreferences("car_prefs", MODE_PRIVATE) }

    val vodItems = mutableListOf<VodItem>()
    /**
     * These are VOD lists cached by string key, kept so a list can be shown again without
     * refetching it.
     */
    val vodCache = mutableMapOf<String, MutableList<VodItem>>()
    val liveChannels = mutableListOf<LiveChannel>()
    val liveGroupNames = mutableListOf<String>()
    val liveGroupMap = mutableMapOf<String, MutableList<LiveChannel>>()
    /**
     * A value of -1 means no live channel is selected yet.
     */
    private var liveChannelIndex = -1

    private lateinit var liveTrackSelector: DefaultTrackSelector

    // 直播分组
    private var liveGroupIndex = 0

    // 相册数据
    private val galleryItems = mutableListOf<Any>()
    private val galleryGroups = mutableListOf<Any>()
    private lateinit var galleryAdapter: GroupAdapter
    private var photoIndex = 0
    private var photoList = mutableListOf<Any>() // 当前查看的照片列表

    // 当前播放信息
    private var currentVodUrl = ""
    private var currentVodTitle = ""
    var currentResolvedUrl = ""  // VOD 解析后的实际播放地址
    var liveResolvedUrl = ""     // 直播解析后的实际播放地址
    var fullscreenEpisodes = mutableListOf<Episode>()
    /**
     * A value of -1 means no episode list is active. fullscreenNext moves it to 0 when episodes
     * exist.
     */
    var fullscreenEpisodeIndex = -1
    private var fullscreenShowTitle = ""

    private lateinit var btnSearch: Button
    private lateinit var tvDecoderDesc: TextView

    private lateinit var btnLiveFullscreen: Button
    private lateinit var btnErrorReportToggle: Button
    private lateinit var btnLogout: Button
    private lateinit var tvFamilyBadge: TextView
    private lateinit var searchContainer: LinearLayout

    // 播放器顶栏按钮
    private lateinit var btnPlayerPrev: Button
    private lateinit var btnPlayerBack: Button
    private lateinit var btnPlayerNext: Button

    // 直播系统信息浮层
    private lateinit var sysInfoPanel: LinearLayout
    private lateinit var sysInfoOverlay: LinearLayout  // 播放器内的系统信息浮层
    lateinit var tvSysMemory: TextView
    lateinit var tvSysNetwork: TextView
    lateinit var tvOverlayMemory: TextView
    lateinit var tvOverlaySpeed: TextView
    lateinit var tvOverlayCpu: TextView
    var lastCpuBusy = 0L
    var lastCpuTotal = 0L
    var lastRxBytes = 0L
    var lastRxTime = 0L

    private var canShowPrev = false
    private var canShowNext = false

    /**
     * The order here sets the quality index, and index 0 must stay "自动" because
     * currentQualityIndex starts at 0. A height of 0 means no limit.
     */
    private val qualityOptions = listOf(
        QualityOption("自动", 0),
        QualityOption("4K", 2160),
        QualityOption("1080P", 1080),
        QualityOption("720P", 720),
        QualityOption("480P", 480)
    )

    lateinit var http: OkHttpClient
    /**
     * "auto" routes URLs through ProxyManager.resolve before playback, and "direct" plays them as
     * they are.
     */
    var proxyMode = "auto"
    var liveLoaded = false
    /**
     * Error reporting is on by default.
     */
    private var errorReportEnabled = true
    var videoFeatureEnabled = false
    var sysInfoEnabled = false  // 系统信息浮层总开关
    private val logBuffer = mutableListOf<String>()
    private lateinit var tvLogContent: TextView
    private lateinit var tvLogCount: TextView
    private lateinit var btnUploadLogs: Button
    private lateinit var btnClearLogs: Button
    private var decoderMode = "auto"
    private lateinit var btnDecoderAuto: Button
    private lateinit var btnDecoderHW: Button
    private lateinit var btnDecoderSW: Button
    private var sysInfoRunnable: Runnable? = null
    private var topBarHideRunnable: Runnable? = null
    private lateinit var toastView: TextView
    private var toastHideRunnable: Runnable? = null
    private lateinit var btnSysInfoToggle: Button
    private lateinit var btnProxyAlways: Button
    private lateinit var btnProxyToggle: Button

    lateinit var livePlayer: ExoPlayer

    var qrToken = ""
    var qrPolling = false
    private val qrPollRunnable = QrPollingRunnable(this)
    private val clockRunnable = ClockTicker(this)
    private val tabTitles: Map<CarTab, String> = mapOf(
        CarTab.LIVE to "直播",
        CarTab.RECOMMEND to "推荐",
        CarTab.SEARCH to "搜索",
        CarTab.HISTORY to "播放历史",
        CarTab.SETTINGS to "设置"
    )
    var updateDismissedVersion = ""
    private val updateCheckRunnable = UpdateCheckTicker(this)

    fun getCarDeviceId(): String {
        // ANDROID_ID can be null or blank, and then a time-based id is used instead. That fallback
        // id is not stored, so each call in this case can return a different value.
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)?.trim().orEmpty()
            .ifBlank { "car_" + System.currentTimeMillis() }
    }
    
    /** 沉浸式全屏：隐藏状态栏+导航栏 */
    private fun applyImmersiveMode() {
        // Content is drawn behind the system bars. The bars stay hidden and come back only briefly
        // after a swipe from the edge.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun applyQualityToTrackSelector() {
        // Nothing happens while no VOD track selector exists. In that case the quality button
        // label is not updated either.
        val trackSelector = vodTrackSelector ?: return
        val option = qualityOptions[currentQualityIndex]
        // A height of 0 is the "自动" option and removes every size limit. Other heights cap the
        // width at 16:9, so 1080 gives 1920x1080 and 2160 gives 3840x2160.
        trackSelector.parameters = if (option.height == 0) {
            trackSelector.buildUponParameters()
                .clearVideoSizeConstraints()
                .build()
        } else {
            trackSelector.buildUponParameters()
                .setMaxVideoSize(option.height * 16 / 9, option.height)
                .build()
        }
        btnPlayerQuality.text = option.label
    }

    /** 海报全屏模式下切换下一个集/频道 */
    fun fullscreenNext() {
        if (isLiveFullscreen) {
            // Channel switching stops at the last channel and does not wrap around. fullscreenPrev
            // stops the same way at index 0.
            if (liveChannelIndex < liveChannels.size - 1) {
                liveChannelIndex++
                val ch = liveChannels[liveChannelIndex]
                tvPlayerTitle.text = ch.name
                // The adapter highlight is kept in step with liveChannelIndex, so the channel list
                // matches the channel on screen when fullscreen is left.
                liveAdapter.selectedIndex = liveChannelIndex
                liveAdapter.notifyDataSetChanged()
                updateFullscreenNavButtons()
                addLog("INFO", "直播全屏切频: ${ch.name}")
                // Each switch launches its own coroutine, and none of them is cancelled. With fast
                // presses, the last URL to finish resolving is the one that plays and is stored in
                // liveResolvedUrl.
                CoroutineScope(Dispatchers.IO).launch {
                    var url = ch.url
                    val client = http
                    // The client is copied into a local val first so the null check and the
                    // resolve call see the same instance. The resolved URL is then handed back to
                    // the main thread through mainHandler, since player and view calls must run
                    // there.
                    if (proxyMode == "auto" && client != null)
                        url = ProxyManager.resolve(url, client, baseUrl, ch.name)
                    liveResolvedUrl = url
                    mainHandler.post {
                        tvLiveChannelName.text = ch.name
                        playerView.visibility = View.VISIBLE
                        loadingPanel.visibility = View.GONE
                        playProgram(url)
                    }
                }
            }
        } else {
            // The bound check also covers the start value of -1. With at least one episode, -1
            // advances to index 0.
            if (fullscreenEpisodes.isNotEmpty() && fullscreenEpisodeIndex < fullscreenEpisodes.size - 1) {
                // Progress has to be saved before the stop, clear and index step, because it is
                // recorded against the episode that is still current.
                savePlaybackProgress()
                vodPlayer?.stop()
                vodPlayer?.clearMediaItems()
                fullscreenEpisodeIndex++
                val ep = fullscreenEpisodes[fullscreenEpisodeIndex]
                // The title is the show title joined to the episode name, for example "Show -
                // Episode 3". The same string goes to the player bar and to the history entry.
                val showTitle = fullscreenShowTitle + " - " + ep.name
                val epUrl = ep.url
                currentVodUrl = epUrl
                currentVodTitle = showTitle
                tvPlayerTitle.text = showTitle
                // In direct mode the proxy fallback is marked as already used, so a playback error
                // is not retried through the proxy.
                vodProxyRetried = proxyMode == "direct"
                showPlayerStatusUI("加载中...")
                saveToHistory(epUrl, showTitle)
                updateFullscreenNavButtons()
                // The same applies here. If episodes are switched quickly, currentResolvedUrl and
                // playback follow whichever resolve finishes last.
                CoroutineScope(Dispatchers.IO).launch {
                    var url = epUrl
                    // This path reads http twice and relies on !! after the check. The live branch
                    // above reads it once into a local val instead.
                    if (proxyMode == "auto" && http != null)
                        url = ProxyManager.resolve(epUrl, http!!, baseUrl, showTitle)
                    currentResolvedUrl = url
                    mainHandler.post { playVideo(url) }
                }
            }
        }
    }

    private fun fullscreenPrev() {
        if (isLiveFullscreen) {
            if (liveChannelIndex > 0) {
                liveChannelIndex--
                val ch = liveChannels[liveChannelIndex]
                tvPlayerTitle.text = ch.name
                liveAdapter.selectedIndex = liveChannelIndex
                liveAdapter.notifyDataSetChanged()
                updateFullscreenNavButtons()
                addLog("INFO", "直播全屏切频: ${ch.name}")
                CoroutineScope(Dispatchers.IO).launch {
                    var url = ch.url
                    val client = http
                    if (proxyMode == "auto" && client != null)
                        url = ProxyManager.resolve(url, client, baseUrl, ch.name)
                    liveResolvedUrl = url
                    mainHandler.post {
                        tvLiveChannelName.text = ch.name
                        playerView.visibility = View.VISIBLE
                        loadingPanel.visibility = View.GONE
                        playProgram(url)
                    }
                }
            }
        } else {
            // With an index of -1 or 0 there is no earlier episode, so nothing is stopped or
            // saved.
            if (fullscreenEpisodes.isNotEmpty() && fullscreenEpisodeIndex > 0) {
                savePlaybackProgress()
                vodPlayer?.stop()
                vodPlayer?.clearMediaItems()
                fullscreenEpisodeIndex--
                val ep = fullscreenEpisodes[fullscreenEpisodeIndex]
                val showTitle = fullscreenShowTitle + " - " + ep.name
                val epUrl = ep.url
                currentVodUrl = epUrl
                currentVodTitle = showTitle
                tvPlayerTitle.text = showTitle
                vodProxyRetried = proxyMode == "direct"
                showPlayerStatusUI("加载中...")
                saveToHistory(epUrl, showTitle)
                updateFullscreenNavButtons()
                CoroutineScope(Dispatchers.IO).launch {
                    var url = epUrl
                    if (proxyMode == "auto" && http != null)
                        url = ProxyManager.resolve(epUrl, http!!, baseUrl, showTitle)
                    currentResolvedUrl = url
                    mainHandler.post { playVideo(url) }
                }
            }
        }
    }

    /**
     * Progress is keyed by the URL's hashCode, so two different URLs with equal hashes share one
     * saved position. A missing key returns 0, which means play from the start.
     */
    private fun getSavedProgress(url: String): Long {
        val key = PROGRESS_PREFIX + url.hashCode()
        return prefs.getLong(key, 0)
    }

}
