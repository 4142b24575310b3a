/*
 * Runs the whole in-car screen: a sidebar of tabs (history, recommend, search, live, settings), a
 * grid of VOD cards with a detail overlay, a fullscreen player that steps through episodes or live
 * channels, a QR login overlay, and settings for proxy, decoder, logs and system info. Network and
 * parsing work runs in Dispatchers.IO coroutines through loader and task classes in app.car that
 * receive this activity, and results come back through its public methods and @JvmField fields.
 * Click listeners reach private actions through the companion's static forwarders. Two ExoPlayer
 * instances, one for the small live view and one for the fullscreen player, are built over the
 * shared OkHttpClient. Most state is kept in SharedPreferences "car_prefs", with proxy mode and
 * error reporting in "car_settings". onCreate must bind views before it builds the players.
 */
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
import base.BaseActivity
import app.car.ChannelAdapter
import app.car.CarCardAdapter
import app.car.CarTab
import app.car.ClockTicker
import app.car.EpisodeItem as Episode
import app.car.GroupAdapter
import app.car.LiveChannel
import app.car.QrPollingRunnable
import app.car.QualityOption
import app.car.SysInfoTicker
import app.car.UpdateCheckTicker
import app.car.VodCard as VodItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import app.car.PlayerListener
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.torredex.car.R
import app.car.CarActionClickListener
import app.car.CarItemHandler
import app.car.CarOptionClickListener
import app.car.ItemClickListener
import app.car.PhotoClickHandler
import nav.NavTabEntry
import android.view.ViewGroup
import app.car.EpisodeItem
import app.car.LivePlaybackLoader
import app.car.resolveStreamUrl
import app.car.VodCard
import app.car.VodDetailTask
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import util.UrlResolver
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.app.AlertDialog
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import app.car.TlsSocketFactory
import app.car.DownloadUpdateTask
import app.car.runAppUpdateCheck
import app.car.loadFeatureConfig
import app.car.ServerDiscoveryTask
import app.car.UploadClientLog
import app.car.VodSearchTask
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import java.net.InetSocketAddress
import java.net.Proxy
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import app.car.iptvChannelsLoader
import app.car.ResolvePlayUrlTask
import app.car.pollQrStatus
import app.car.videoListLoader
import androidx.core.content.edit
import app.car.requestQrToken
import java.net.URLEncoder
import okhttp3.Request
import org.json.JSONObject
import android.net.TrafficStats
import app.car.familyDashboardLoader
import app.car.ServerPingTask
import app.car.StartLivePlayback
import app.car.carLogUpload
import com.google.android.exoplayer2.MediaItem

/**
 * 车载主界面
 */
class CarActivity : BaseActivity() {
    /**
     * Preference key names. The methods below also spell most of these keys as string literals
     * ("vod_history", "family_id", "progress_" and others), so renaming a key means changing both
     * places. MAX_HISTORY matches saveToHistory, which keeps the newest entry plus 49 older ones.
     */
    companion object {
        private const val HISTORY_KEY = "vod_history"
        private const val MAX_HISTORY = 50
        private const val PHONE_KEY = "person_phone"
        private const val ACCOUNT_KEY = "account_name"
        private const val FAMILY_NAME_KEY = "family_name"
        private const val DEVICE_TOKEN_KEY = "device_token"
        private const val FAMILY_ID_KEY = "family_id"
        private const val PERSON_ID_KEY = "person_id"
        /**
         * Prefix of per-video resume keys: the key is this prefix plus url.hashCode().
         * getSavedProgress reads it and savePlaybackProgress writes it.
         */
        private const val PROGRESS_PREFIX = "progress_"
        private const val VIDEO_FEATURE_ENABLED_KEY = "feature_video_enabled"

        // Click handlers that the listener classes in app.car call by their action codes.
        @JvmStatic fun onVodMenuClick(a: CarActivity, v: View) = a.toggleVodMenu()
        @JvmStatic fun forwardInitViewsClick13(a: CarActivity, v: View) = a.fullscreenNext()
        @JvmStatic fun onInitViews14Click(a: CarActivity, v: View) = a.toggleQualityPanel()
        @JvmStatic fun onInitViews16Click(a: CarActivity, v: View) = a.liveGoFullscreen()
        @JvmStatic fun onInitViewsClick17(a: CarActivity, v: View) = a.testConnection()
        /**
         * The three proxy modes are auto, always and direct. startVodPlayback routes a url through
         * the server's stream proxy only for "always".
         */
        @JvmStatic fun onProxyAutoClick(a: CarActivity, v: View) = a.setProxyMode("auto")
        @JvmStatic fun onInitViews19Click(a: CarActivity, v: View) = a.setProxyMode("always")
        @JvmStatic fun onInitViews20Click(a: CarActivity, v: View) = a.setProxyMode("direct")
        @JvmStatic fun onInitViews21Click(a: CarActivity, v: View) = a.toggleErrorReport()
        @JvmStatic fun onInitViewsClick22(a: CarActivity, v: View) = a.setDecoderMode("auto")
        @JvmStatic fun onHistoryTabClick(a: CarActivity, v: View) = a.switchTab(CarTab.HISTORY)
        @JvmStatic fun onInitViews23Click(a: CarActivity, v: View) = a.setDecoderMode("hw")
        @JvmStatic fun onInitViews24Click(a: CarActivity, v: View) = a.setDecoderMode("sw")
        @JvmStatic fun onInitViews25Click(a: CarActivity, v: View) = a.toggleSysInfo()
        @JvmStatic fun onInitViews26Click(a: CarActivity, v: View) = a.uploadLogs()
        @JvmStatic fun onInitViews27Click(a: CarActivity, v: View) = a.clearLogs()
        @JvmStatic fun onInitViews28Click(a: CarActivity, v: View) = a.saveHttpProxy()
        @JvmStatic fun onInitViews29Click(a: CarActivity, v: View) = a.clearHttpProxy()
        @JvmStatic fun onInitViews30Click(a: CarActivity, v: View) = a.toggleHttpProxy()
        @JvmStatic fun onProxyTypeHttpClick(a: CarActivity, v: View) = a.setProxyType("HTTP")
        @JvmStatic fun forwardInitViewsClick32(a: CarActivity, v: View) = a.setProxyType("SOCKS5")
        @JvmStatic fun onInitViews5Click(a: CarActivity, v: View) = a.switchTab(CarTab.RECOMMEND)
        @JvmStatic fun onInitViews33Click(a: CarActivity, v: View) = a.closePhotoViewer()
        /**
         * Steps back only when not at the first photo; at index 0 the click does nothing.
         */
        @JvmStatic fun onPhotoPrevClick(a: CarActivity, v: View) {
            if (a.photoIndex > 0) { a.photoIndex--; a.updatePhotoViewer() }
        }
        /**
         * Steps forward only while a later photo exists. On the last photo, or with an empty list
         * where size - 1 is -1, nothing changes.
         */
        @JvmStatic fun onInitViews35Click(a: CarActivity, v: View) {
            if (a.photoIndex < a.photoList.size - 1) { a.photoIndex++; a.updatePhotoViewer() }
        }
        @JvmStatic fun onInitViews36Click(a: CarActivity, v: View) = a.closePhotoViewer()
        @JvmStatic fun onInitViewsClick37(a: CarActivity, v: View) = a.requestQrToken()
        @JvmStatic fun onInitViews38Click(a: CarActivity, v: View) = a.doLogout()
        @JvmStatic fun onInitViews39Click(a: CarActivity, v: View) = a.doLogout()
        @JvmStatic fun onInitViewsClick7(a: CarActivity, v: View) = a.doSearch()
        @JvmStatic fun onInitViews9Click(a: CarActivity, v: View) = a.closeDetail()
        @JvmStatic fun onInitViews10Click(a: CarActivity, v: View) = a.closeDetail()
        @JvmStatic fun onInitViews11Click(a: CarActivity, v: View) = a.closeVodPlayer()
        @JvmStatic fun onInitViewsClick12(a: CarActivity, v: View) = a.fullscreenPrev()
        /**
         * Selects the "all channels" group (index 0) and redraws the tabs before the list, as the
         * "全部" button built in renderLiveGroupTabs does.
         */
        @JvmStatic fun forwardLiveGroupTabClick(a: CarActivity, v: View) {
            a.liveGroupIndex = 0; a.renderLiveGroupTabs(); a.updateLiveChannelList()
        }
        @JvmStatic fun onInitViews6TabClick(a: CarActivity, tab: CarTab, v: View) = a.switchTab(tab)
        @JvmStatic fun onLiveChannelItemClick(i: Int, a: CarActivity, ch: LiveChannel, v: View) = a.onLiveChannelPicked(i, a, ch)
        /**
         * Clicking the episode already playing only re-shows the top bar. Any other index becomes
         * current before playVod, so playVod's episode bar highlights the new one.
         */
        @JvmStatic fun onEpisodeItemClick(i: Int, a: CarActivity, ep: Episode, v: View) {
            if (i != a.fullscreenEpisodeIndex) {
                a.fullscreenEpisodeIndex = i
                a.playVod(ep.url, "${a.fullscreenShowTitle} - ${ep.name}")
            }
            a.showPlayerTopBar()
        }
        /**
         * Same effect as a button built in toggleQualityPanel. The index is stored under
         * quality_index, which loadSettings reads at the next start, and is then applied to the
         * VOD track selector.
         */
        @JvmStatic fun onQualityOptionClick57(a: CarActivity, i: Int, q: QualityOption, v: View) {
            a.currentQualityIndex = i
            a.prefs.edit().putInt("quality_index", i).apply()
            a.applyQualityToTrackSelector()
            a.qualityPanel.visibility = View.GONE
            a.showToast("清晰度: ${q.label}")
        }
        @JvmStatic fun onRenderPlayerEpisodeBar65(a: CarActivity) = a.renderPlayerEpisodeBar()
        @JvmStatic fun onDelayedRefresh(a: CarActivity) = a.refreshLogUI()
        @JvmStatic fun onPlayLiveChannelClick(a: CarActivity, i: Int, v: View) = a.playLiveChannel(i)
    }

    /** Fullscreen episode step: resolves the url off the main thread and plays it as playVod does. */
    fun playVideo(url: String) {
        // Both values are captured on the calling thread before the IO hop. key also serves as the
        // resume-progress key for startVodPlayback, and title stays fixed even if currentVodTitle
        // changes meanwhile.
        val key = currentVodUrl; val title = currentVodTitle
        CoroutineScope(Dispatchers.IO).launch {
            // resolvePlayUrl makes a blocking HTTP call for urls without a known media extension,
            // so it has to stay on Dispatchers.IO.
            val resolved = resolvePlayUrl(url)
            // A step taken while this url resolved has its own resolve; only the current episode plays.
            mainHandler.post { if (currentVodUrl == key) startVodPlayback(resolved, key, title) }
        }
    }

    /** Fullscreen channel step: plays the url on the live player. */
    fun playProgram(url: String) {
        // Runs the StartLivePlayback step synchronously on the calling thread. Both callers in
        // this class invoke playProgram inside mainHandler posts, so it runs on the main thread.
        StartLivePlayback(url, this, null).invokeSuspend(Unit)
    }

    /**
     * Used by the controller visibility listener, so the quality panel closes whenever the
     * controller auto-hides.
     */
    private fun showQualityPanel(show: Boolean) {
        qualityPanel.visibility = if (show) View.VISIBLE else View.GONE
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
    /**
     * The tab shown last. switchTab compares it with the new tab to detach the live video surface
     * when leaving LIVE.
     */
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

    /**
     * Null before initPlayers and after onDestroy. Every use goes through ?. or an early return,
     * so calls made in those windows do nothing.
     */
    @JvmField
    var vodPlayer: ExoPlayer? = null
    private var vodTrackSelector: DefaultTrackSelector? = null
    /**
     * Reset for each new VOD item: playVod and the fullscreen steps set it to true only when
     * proxyMode is "direct".
     */
    @JvmField
    var vodProxyRetried = false
    /**
     * Index into qualityOptions. It is persisted as quality_index and clamped to the list's range
     * in loadSettings.
     */
    private var currentQualityIndex = 0
    private lateinit var btnPlayerQuality: Button
    private lateinit var qualityPanel: LinearLayout

    /**
     * True while the live player is shown in playerContainer. It switches fullscreenNext/Prev, the
     * episode bar and the nav buttons from episodes to channels. closeVodPlayer uses it to hand
     * the players back to their views instead of stopping playback.
     */
    private var isLiveFullscreen = false
    private var vodMenuExpanded = false
    /**
     * Default server root. onCreate replaces it with a cached discovered server when one exists.
     * Most requests strip a trailing slash before appending a path.
     */
    @JvmField
    var baseUrl = "http://203.0.113.10:8080"
    /**
     * Main-thread handler for IO results, the toast timer, QR polling, the sys info ticker and the
     * update check. onDestroy clears everything pending on it in one call.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    // SharedPreferences（延迟初始化）
    val prefs: SharedPreferences by lazy { getSharedPreferences("car_prefs", MODE_PRIVATE) }

    /**
     * Backing list of vodAdapter, which received it in initViews. Callers replace its contents and
     * call notifyDataSetChanged rather than reassigning the field.
     */
    @JvmField
    val vodItems = mutableListOf<VodItem>()
    /**
     * Per-key cache of VOD lists. loadRecommend uses the key "vod_recommend", and doLogout empties
     * the whole map.
     */
    @JvmField
    val vodCache = mutableMapOf<String, MutableList<VodItem>>()
    /**
     * Full channel list in load order. liveChannelIndex and the fullscreen channel steps index
     * into this list, not into the filtered group list the adapter may be showing.
     */
    @JvmField
    val liveChannels = mutableListOf<LiveChannel>()
    /**
     * Group names in tab order. A tab at liveGroupIndex n (n ≥ 1) shows
     * liveGroupMap[liveGroupNames[n - 1]].
     */
    @JvmField
    val liveGroupNames = mutableListOf<String>()
    @JvmField
    val liveGroupMap = mutableMapOf<String, MutableList<LiveChannel>>()
    /**
     * -1 until a channel is picked. switchTab replays this channel on returning to LIVE, and
     * liveGoFullscreen does nothing while the index is out of range.
     */
    private var liveChannelIndex = -1


    // 直播分组
    private var liveGroupIndex = 0

    // 相册数据
    private val galleryItems = mutableListOf<Any>()
    private val galleryGroups = mutableListOf<Any>()
    private lateinit var galleryAdapter: GroupAdapter
    /**
     * Position in photoList; the prev and next forwarders keep it within 0..size-1.
     */
    private var photoIndex = 0
    /**
     * Holds only Map entries, because openPhotoViewer filters to them; updatePhotoViewer's cast
     * depends on this.
     */
    private var photoList = mutableListOf<Any>() // 当前查看的照片列表

    // 当前播放信息
    private var currentVodUrl = ""
    /**
     * Together with currentVodUrl, names the item now playing. A blank currentVodUrl makes
     * savePlaybackProgress skip, and liveGoFullscreen relies on this to keep live streams out of
     * saved progress.
     */
    private var currentVodTitle = ""
    @JvmField
    var currentResolvedUrl = ""  // VOD 解析后的实际播放地址
    var liveResolvedUrl = ""     // 直播解析后的实际播放地址
    /**
     * Episode list of the show open in the fullscreen player. It is empty for single items and for
     * live fullscreen; the episode bar then hides (VOD) or lists channels (live).
     */
    @JvmField
    var fullscreenEpisodes = mutableListOf<Episode>()
    /**
     * -1 when no episode list is active. updateFullscreenNavButtons hides both step buttons in
     * that state.
     */
    @JvmField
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
    /**
     * Previous samples kept between sys info ticks. startSysInfoUpdater seeds lastRxBytes and
     * lastRxTime with the current totals before posting the ticker.
     */
    var lastCpuBusy = 0L
    var lastCpuTotal = 0L
    var lastRxBytes = 0L
    var lastRxTime = 0L

    /**
     * Set by updateFullscreenNavButtons and applied to the buttons by showPlayerTopBar, so the
     * buttons follow these flags even when the bar was hidden at the time they were computed.
     */
    private var canShowPrev = false
    private var canShowNext = false

    /**
     * A maxHeight of 0 means no cap. Other entries cap the height, and applyQualityToTrackSelector
     * derives the width as height × 16 / 9. Only the position is persisted, so reordering this
     * list changes what saved quality_index values mean.
     */
    private val qualityOptions = listOf(
        QualityOption("自动", 0),
        QualityOption("4K", 2160),
        QualityOption("1080P", 1080),
        QualityOption("720P", 720),
        QualityOption("480P", 480)
    )

    /**
     * Shared client, rebuilt whenever proxy settings change. The players keep the client they were
     * given in initPlayers.
     */
    lateinit var http: OkHttpClient
    /**
     * "auto", "always" or "direct", loaded from car_settings by loadSettings.
     */
    @JvmField
    var proxyMode = "auto"
    @JvmField
    var liveLoaded = false
    /**
     * Controls only reportError's automatic uploads. addLog and the manual uploadLogs work either
     * way.
     */
    private var errorReportEnabled = true
    @JvmField
    var videoFeatureEnabled = false
    var sysInfoEnabled = false  // 系统信息浮层总开关
    /**
     * At most 500 formatted lines, oldest first. addLog trims it; flushLogs and clearLogs empty
     * it.
     */
    private val logBuffer = mutableListOf<String>()
    private lateinit var tvLogContent: TextView
    private lateinit var tvLogCount: TextView
    private lateinit var btnUploadLogs: Button
    private lateinit var btnClearLogs: Button
    /**
     * auto, hw or sw. buildRenderersFactory reads the persisted decoder_mode, not this field.
     */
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


    @JvmField
    var qrToken = ""
    /**
     * True between startQrPolling and stopQrPolling. stopQrPolling also removes the pending
     * qrPollRunnable.
     */
    @JvmField
    var qrPolling = false
    private val qrPollRunnable = QrPollingRunnable(this)
    private val clockRunnable = ClockTicker(this)
    /**
     * Top-bar title per tab. switchTab shows an empty title for any tab missing from this map.
     */
    private val tabTitles: Map<CarTab, String> = mapOf(
        CarTab.LIVE to "直播",
        CarTab.RECOMMEND to "推荐",
        CarTab.SEARCH to "搜索",
        CarTab.HISTORY to "播放历史",
        CarTab.SETTINGS to "设置"
    )
    /**
     * Set when the user picks "稍后再说" in a non-required update dialog.
     */
    var updateDismissedVersion = ""
    private val updateCheckRunnable = UpdateCheckTicker(this)

    /**
     * Returns the trimmed ANDROID_ID. When that is null or blank, the fallback is "car_" plus the
     * current millisecond time, so the fallback differs on every call.
     */
    fun getCarDeviceId(): String {
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)?.trim().orEmpty()
            .ifBlank { "car_" + System.currentTimeMillis() }
    }
    
    /** 沉浸式全屏：隐藏状态栏+导航栏 */
    private fun applyImmersiveMode() {
        // Lets content draw under the system bars, hides them, and lets a swipe reveal them
        // briefly. onResume repeats this each time the activity returns.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun applyQualityToTrackSelector() {
        // Returns early until initPlayers has created the selector; initPlayers then applies the
        // saved index.
        val trackSelector = vodTrackSelector ?: return
        val option = qualityOptions[currentQualityIndex]
        trackSelector.parameters = if (option.maxHeight == 0) {
            trackSelector.buildUponParameters()
                .clearVideoSizeConstraints()
                .build()
        } else {
            // Example: 1080P gives a 1920 × 1080 cap and 720P gives 1280 × 720. 480P gives 853 ×
            // 480, because integer division drops the fraction of 7680 / 9.
            trackSelector.buildUponParameters()
                .setMaxVideoSize(option.maxHeight * 16 / 9, option.maxHeight)
                .build()
        }
        // The quality button shows the chosen label, so btnPlayerQuality must be bound before the
        // first call; onCreate runs initViews before initPlayers for this.
        btnPlayerQuality.text = option.label
    }

    /** 海报全屏模式下切换下一个集/频道 */
    fun fullscreenNext() {
        // The live branch steps through the full liveChannels list, ignoring any group filter. On
        // the last channel the press does nothing.
        if (isLiveFullscreen) {
            if (liveChannelIndex < liveChannels.size - 1) {
                liveChannelIndex++
                val ch = liveChannels[liveChannelIndex]
                tvPlayerTitle.text = ch.name
                liveAdapter.selectedIndex = liveChannelIndex
                liveAdapter.notifyDataSetChanged()
                updateFullscreenNavButtons()
                addLog("INFO", "直播全屏切频: ${ch.name}")
                // Each switch launches its own coroutine, and none of them is cancelled. With fast
                // presses, only the channel still selected when its URL is resolved plays and is
                // stored in liveResolvedUrl.
                CoroutineScope(Dispatchers.IO).launch {
                    var url = ch.url
                    val client = http
                    // ProxyManager.resolve is consulted only in auto mode; in always and direct
                    // modes the channel url is used as listed.
                    if (proxyMode == "auto" && client != null)
                        url = ProxyManager.resolve(url, client, baseUrl, ch.name)
                    mainHandler.post {
                        // Example: pressing next twice from index 3 selects index 5. When channel
                        // 4's resolve lands, liveChannels[5] is not that channel, so the post
                        // returns without playing it.
                        if (liveChannels.getOrNull(liveChannelIndex) !== ch) return@post
                        liveResolvedUrl = url
                        tvLiveChannelName.text = ch.name
                        playerView.visibility = View.VISIBLE
                        loadingPanel.visibility = View.GONE
                        playProgram(url)
                    }
                }
            }
        } else {
            // The VOD branch needs an episode list and a later episode; otherwise the press does
            // nothing.
            if (fullscreenEpisodes.isNotEmpty() && fullscreenEpisodeIndex < fullscreenEpisodes.size - 1) {
                // Progress is saved before stop and clearMediaItems, and before currentVodUrl
                // moves on. This stores it under the episode being left, at its real position.
                savePlaybackProgress()
                vodPlayer?.stop()
                vodPlayer?.clearMediaItems()
                fullscreenEpisodeIndex++
                val ep = fullscreenEpisodes[fullscreenEpisodeIndex]
                val showTitle = fullscreenShowTitle + " - " + ep.name
                val epUrl = ep.url
                currentVodUrl = epUrl
                currentVodTitle = showTitle
                tvPlayerTitle.text = showTitle
                vodProxyRetried = proxyMode == "direct"
                showPlayerStatusUI("加载中...")
                // History records the episode's raw url with the combined title, e.g. "Show - Ep
                // 2", and moves it to the top.
                saveToHistory(epUrl, showTitle)
                updateFullscreenNavButtons()
                // The same applies here. If episodes are switched quickly, only the resolve of the
                // episode still current sets currentResolvedUrl and plays.
                CoroutineScope(Dispatchers.IO).launch {
                    var url = epUrl
                    if (proxyMode == "auto" && http != null)
                        url = ProxyManager.resolve(epUrl, http!!, baseUrl, showTitle)
                    // The resolved url goes through playVideo, which runs resolvePlayUrl on it
                    // again. playVideo uses currentVodUrl, the raw episode url, as the progress
                    // key.
                    mainHandler.post { if (currentVodUrl == epUrl) { currentResolvedUrl = url; playVideo(url) } }
                }
            }
        }
    }

    /**
     * Mirror of fullscreenNext that steps backwards; at index 0 of either list it does nothing. A
     * change to one branch needs the same change in the matching branch of fullscreenNext.
     */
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
                    mainHandler.post {
                        if (liveChannels.getOrNull(liveChannelIndex) !== ch) return@post
                        liveResolvedUrl = url
                        tvLiveChannelName.text = ch.name
                        playerView.visibility = View.VISIBLE
                        loadingPanel.visibility = View.GONE
                        playProgram(url)
                    }
                }
            }
        } else {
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
                    mainHandler.post { if (currentVodUrl == epUrl) { currentResolvedUrl = url; playVideo(url) } }
                }
            }
        }
    }

    /**
     * Returns 0 when nothing is stored. Callers treat 3000 ms or less as no resume point.
     */
    private fun getSavedProgress(url: String): Long {
        val key = PROGRESS_PREFIX + url.hashCode()
        return prefs.getLong(key, 0)
    }

    private var liveTrackSelector: DefaultTrackSelector? = null

    // Builds the live player (capped at 1080p) and the VOD player, sharing load control,
    // renderers and the OkHttp-backed media source factory.
    private fun initPlayers() {
        // One load control and one renderers factory serve both players. The factory carries the
        // decoder mode read from prefs at this moment.
        val loadControl = buildLoadControl()
        val renderersFactory = buildRenderersFactory()
        // versionName only feeds the user agent string; any lookup failure falls back to
        // "unknown".
        val appVersion = try {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) { "unknown" }
        // Media requests go through the current http client, so they carry the interceptor's
        // headers and any configured proxy. A client rebuilt later reaches the players only when
        // initPlayers runs again.
        val dataSourceFactory = OkHttpDataSourceFactory(
            http, "Emberbox-Car/$appVersion"
        )
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)

        // The live selector caps video at 1920 × 1080, whatever the VOD quality setting is.
        fun buildTs() = DefaultTrackSelector(this).also {
            it.setParameters(
                it.buildUponParameters()
                    .setMaxVideoSize(1920, 1080)
                    .build()
            )
        }

        liveTrackSelector = buildTs()
        // The previous players are not released here. rebuildPlayers releases them before calling
        // this method again.
        livePlayer = ExoPlayer.Builder(this, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .setTrackSelector(liveTrackSelector!!)
            .setLoadControl(loadControl)
            .build()
            .also {
                // The small live view shows its controller automatically and hides it after 3 s.
                livePlayerView.player = it
                livePlayerView.controllerAutoShow = true
                livePlayerView.controllerShowTimeoutMs = 3000
            }

        // The VOD selector must be assigned before applyQualityToTrackSelector runs; otherwise
        // that call returns without applying the saved quality.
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
                // PlayerListener is attached to the VOD player only.
                it.addListener(PlayerListener(this))
            }
    }

    private fun initViews() {
        // Panels
        mainPanel = findViewById(R.id.mainPanel)
        authOverlay = findViewById(R.id.authOverlay)

        // Sidebar
        navVod = findViewById(R.id.navVod)
        vodSubMenu = findViewById(R.id.vodSubMenu)
        navLive = findViewById(R.id.navLive)
        navRecommend = findViewById(R.id.navRecommend)
        navHistory = findViewById(R.id.navHistory)
        tvFamilyBadge = findViewById(R.id.tvFamilyBadge)
        btnLogout = findViewById(R.id.btnLogout)
        tvClock = findViewById(R.id.tvClock)
        statusDot = findViewById(R.id.statusDot)
        tvStatusText = findViewById(R.id.tvStatusText)

        // Content top
        tvTopTitle = findViewById(R.id.tvTopTitle)
        searchContainer = findViewById(R.id.searchContainer)
        etSearch = findViewById(R.id.etSearch)
        btnSearch = findViewById(R.id.btnSearch)
        navSearch = findViewById(R.id.navSearch)

        // Content
        contentContainer = findViewById(R.id.contentContainer)
        vodPanel = findViewById(R.id.vodPanel)
        filterBar = findViewById(R.id.filterBar)
        rvContent = findViewById(R.id.rvContent)
        loadingPanel = findViewById(R.id.loadingPanel)
        tvLoadingText = findViewById(R.id.tvLoadingText)

        livePanel = findViewById(R.id.livePanel)
        livePlayerView = findViewById(R.id.livePlayerView)
        tvLiveChannelName = findViewById(R.id.tvLiveChannelName)
        liveGroupTabs = findViewById(R.id.liveGroupTabs)
        rvLiveChannels = findViewById(R.id.rvLiveChannels)
        btnLiveFullscreen = findViewById(R.id.btnLiveFullscreen)

        // Settings
        navSettings = findViewById(R.id.navSettings)
        settingsPanel = findViewById(R.id.settingsPanel)
        tvSettingsServer = findViewById(R.id.tvSettingsServer)
        btnTestConnect = findViewById(R.id.btnTestConnect)
        tvTestResult = findViewById(R.id.tvTestResult)
        btnProxyAuto = findViewById(R.id.btnProxyAuto)
        btnProxyAlways = findViewById(R.id.btnProxyAlways)
        btnProxyDirect = findViewById(R.id.btnProxyDirect)
        tvProxyDesc = findViewById(R.id.tvProxyDesc)
        btnErrorReportToggle = findViewById(R.id.btnErrorReportToggle)
        tvSettingsVersion = findViewById(R.id.tvSettingsVersion)
        btnDecoderAuto = findViewById(R.id.btnDecoderAuto)
        btnDecoderHW = findViewById(R.id.btnDecoderHW)
        btnDecoderSW = findViewById(R.id.btnDecoderSW)
        tvDecoderDesc = findViewById(R.id.tvDecoderDesc)
        btnSysInfoToggle = findViewById(R.id.btnSysInfoToggle)
        sysInfoPanel = findViewById(R.id.sysInfoPanel)
        tvSysMemory = findViewById(R.id.tvSysMemory)
        tvSysNetwork = findViewById(R.id.tvSysNetwork)
        btnUploadLogs = findViewById(R.id.btnUploadLogs)
        btnClearLogs = findViewById(R.id.btnClearLogs)
        tvLogCount = findViewById(R.id.tvLogCount)
        tvLogContent = findViewById(R.id.tvLogContent)
        etProxyAddr = findViewById(R.id.etProxyAddr)
        btnProxySave = findViewById(R.id.btnProxySave)
        btnProxyClear = findViewById(R.id.btnProxyClear)
        btnProxyToggle = findViewById(R.id.btnProxyToggle)
        btnProxyTypeHttp = findViewById(R.id.btnProxyTypeHttp)
        btnProxyTypeSocks = findViewById(R.id.btnProxyTypeSocks)
        tvProxyStatus = findViewById(R.id.tvProxyStatus)

        // Gallery
        galleryPanel = findViewById(R.id.galleryPanel)
        rvGallery = findViewById(R.id.rvGallery)
        galleryEmpty = findViewById(R.id.galleryEmpty)

        // Detail overlay
        detailOverlay = findViewById(R.id.detailOverlay)
        detailPoster = findViewById(R.id.detailPoster)
        detailTitle = findViewById(R.id.detailTitle)
        detailMetaContainer = findViewById(R.id.detailMetaContainer)
        detailDesc = findViewById(R.id.detailDesc)
        detailEpisodes = findViewById(R.id.detailEpisodes)
        btnDetailClose = findViewById(R.id.btnDetailClose)

        // Player overlay
        playerContainer = findViewById(R.id.playerContainer)
        playerView = findViewById(R.id.playerView)
        playerTopBar = findViewById(R.id.playerTopBar)
        btnPlayerBack = findViewById(R.id.btnPlayerBack)
        tvPlayerTitle = findViewById(R.id.tvPlayerTitle)
        btnPlayerQuality = findViewById(R.id.btnPlayerQuality)
        qualityPanel = findViewById(R.id.qualityPanel)
        playerEpisodeBar = findViewById(R.id.playerEpisodeBar)
        playerEpisodeList = findViewById(R.id.playerEpisodeList)
        btnPlayerPrev = findViewById(R.id.btnPlayerPrev)
        btnPlayerNext = findViewById(R.id.btnPlayerNext)
        playerStatus = findViewById(R.id.playerStatus)
        tvPlayerStatus = findViewById(R.id.tvPlayerStatus)

        // Sys info overlay
        sysInfoOverlay = findViewById(R.id.sysInfoOverlay)
        tvOverlayMemory = findViewById(R.id.tvOverlayMemory)
        tvOverlaySpeed = findViewById(R.id.tvOverlaySpeed)
        tvOverlayCpu = findViewById(R.id.tvOverlayCpu)

        // Photo viewer
        photoViewer = findViewById(R.id.photoViewer)
        photoViewerImg = findViewById(R.id.photoViewerImg)
        btnPhotoClose = findViewById(R.id.btnPhotoClose)
        btnPhotoPrev = findViewById(R.id.btnPhotoPrev)
        btnPhotoNext = findViewById(R.id.btnPhotoNext)
        tvPhotoCounter = findViewById(R.id.tvPhotoCounter)

        // Auth overlay
        tvAuthUrl = findViewById(R.id.tvAuthUrl)
        tvAuthCode = findViewById(R.id.tvAuthCode)
        tvAuthStatus = findViewById(R.id.tvAuthStatus)
        btnAuthRefresh = findViewById(R.id.btnAuthRefresh)
        btnAuthLogout = findViewById(R.id.btnAuthLogout)

        // Toast
        toastView = findViewById(R.id.toastView)

        // === Adapters ===
        vodAdapter = CarCardAdapter(vodItems, CarItemHandler(0, this))
        rvContent.layoutManager = GridLayoutManager()
        rvContent.adapter = vodAdapter

        // liveAdapter starts on the full liveChannels list; updateLiveChannelList later swaps in a
        // group's list.
        liveAdapter = ChannelAdapter(this, liveChannels, CarItemHandler(1, this))
        rvLiveChannels.layoutManager = LinearLayoutManager(RecyclerView.VERTICAL)
        rvLiveChannels.adapter = liveAdapter

        galleryAdapter = GroupAdapter(this, galleryGroups, PhotoClickHandler(this), CarItemHandler(2, this))
        rvGallery.layoutManager = LinearLayoutManager(RecyclerView.VERTICAL)
        rvGallery.adapter = galleryAdapter

        // === Listeners ===
        navVod.setOnClickListener(CarOptionClickListener(this, 0))
        navHistory.setOnClickListener(CarOptionClickListener(this, 10))
        navRecommend.setOnClickListener(CarOptionClickListener(this, 21))
        for ((v, t) in arrayOf(NavTabEntry(navLive, CarTab.LIVE), NavTabEntry(navSearch, CarTab.SEARCH), NavTabEntry(navSettings, CarTab.SETTINGS))) {
            v.setOnClickListener(ItemClickListener(0, this, t))
        }

        androidx.activity.g_2.t(this, 29, btnSearch)
        // The IME search action runs the search and hides the keyboard, and returns true to
        // consume the action. Other actions return false and keep their default handling.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) { doSearch(); hideKeyboard(); true } else false
        }
        // The close button and a click on the overlay itself use CarActionClickListener codes 0
        // and 1. Player back and player previous use codes 2 and 3.
        btnDetailClose.setOnClickListener(CarActionClickListener(this, 0))
        detailOverlay.setOnClickListener(CarActionClickListener(this, 1))
        btnPlayerBack.setOnClickListener(CarActionClickListener(this, 2))
        btnPlayerPrev.setOnClickListener(CarActionClickListener(this, 3))
        androidx.activity.g_2.t(this, 1, btnPlayerNext)
        androidx.activity.g_2.t(this, 2, btnPlayerQuality)
        // Player controller visibility for quality panel close on auto-hide
        playerView.setControllerVisibilityListener(StyledPlayerView.ControllerVisibilityListener { visibility: Int -> if (visibility == View.GONE) showQualityPanel(false) })
        androidx.activity.g_2.t(this, 3, btnLiveFullscreen)
        // Settings
        androidx.activity.g_2.t(this, 4, btnTestConnect)
        androidx.activity.g_2.t(this, 5, btnProxyAuto)
        androidx.activity.g_2.t(this, 6, btnProxyAlways)
        androidx.activity.g_2.t(this, 7, btnProxyDirect)
        androidx.activity.g_2.t(this, 8, btnErrorReportToggle)
        androidx.activity.g_2.t(this, 9, btnDecoderAuto)
        androidx.activity.g_2.t(this, 11, btnDecoderHW)
        androidx.activity.g_2.t(this, 12, btnDecoderSW)
        androidx.activity.g_2.t(this, 13, btnSysInfoToggle)
        androidx.activity.g_2.t(this, 14, btnUploadLogs)
        androidx.activity.g_2.t(this, 15, btnClearLogs)
        androidx.activity.g_2.t(this, 16, btnProxySave)
        androidx.activity.g_2.t(this, 17, btnProxyClear)
        androidx.activity.g_2.t(this, 18, btnProxyToggle)
        androidx.activity.g_2.t(this, 19, btnProxyTypeHttp)
        androidx.activity.g_2.t(this, 20, btnProxyTypeSocks)
        // Photo
        androidx.activity.g_2.t(this, 22, btnPhotoClose)
        androidx.activity.g_2.t(this, 23, btnPhotoPrev)
        androidx.activity.g_2.t(this, 24, btnPhotoNext)
        // A click on the photo viewer's background uses CarOptionClickListener code 25.
        photoViewer.setOnClickListener(CarOptionClickListener(this, 25))
        // Auth
        androidx.activity.g_2.t(this, 26, btnAuthRefresh)
        androidx.activity.g_2.t(this, 27, btnAuthLogout)
        androidx.activity.g_2.t(this, 28, btnLogout)

        // These last two calls read prefs and set view text and visibility, so they run only after
        // every view above is bound.
        updateFamilyBadge()
        loadSettings()
    }

    // Player
    @JvmField
    var livePlayer: ExoPlayer? = null





    /**
     * LIVE, RECOMMEND, SEARCH and HISTORY count as video tabs. switchTab redirects them to
     * SETTINGS while videoFeatureEnabled is false.
     */
    private fun isVideoTab(tab: CarTab) = tab in listOf(CarTab.LIVE, CarTab.RECOMMEND, CarTab.SEARCH, CarTab.HISTORY)

    // ═══════════════════════════════════════════════════
    //  加载历史
    // ═══════════════════════════════════════════════════
    private fun loadHistory() {
        // History is read synchronously from prefs, newest first as saveToHistory writes it. Each
        // entry becomes a VodCard shown in the shared grid.
        showLoading("加载历史记录…")
        // Any exception in this block, such as malformed JSON in prefs, hides loading and shows a
        // failure toast, leaving the grid as it was.
        try {
            val historyJson = prefs.getString("vod_history", "[]") ?: "[]"
            val arr = JSONArray(historyJson)
            val items = mutableListOf<VodCard>()
            for (i in 0 until arr.length()) {
                // Non-object entries are skipped. Missing fields become "", and a missing time
                // gives an empty time label.
                val obj = arr.optJSONObject(i) ?: continue
                val url = obj.optString("url", ""); val title = obj.optString("title", "")
                val time = obj.optLong("time", 0)
                val timeStr = if (time > 0) SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(time)) else ""
                // Arguments follow parseVodList's field order: the url goes in the id slot, the
                // title in the name slot, the formatted time in the year slot and "历史" in the
                // remarks slot.
                items.add(VodCard(url, title, "", "", timeStr, "", "历史", "", "", ""))
            }
            // Only the newest entry is checked for a resume point. A "继续" card is put in front of
            // it when more than 3 s was saved.
            if (items.isNotEmpty()) {
                val cp = items[0]
                val prog = getSavedProgress(cp.id)
                if (prog > 3000) {
                    // Example: 125000 ms gives m = 2 and s = 5, shown as "2:05".
                    val m = prog / 60000; val s = (prog % 60000) / 1000
                    val label = String.format("%d:%02d", m, s)
                    items.add(0, VodCard(cp.id, "▶ 继续: ${cp.name}", "", "", "上次 $label", "", "继续播放", "", "", ""))
                }
            }
            hideLoading()
            vodItems.clear(); vodItems.addAll(items); vodAdapter.notifyDataSetChanged()
            if (items.isEmpty()) showToast("暂无播放记录")
        } catch (e: Exception) { hideLoading(); showToast("加载历史失败") }
    }

    /**
     * Absolute http(s) urls pass through unchanged. Anything else goes to UrlResolver together
     * with baseUrl stripped of its trailing slash.
     */
    private fun normalizeMediaUrl(url: String): String {
        if (url.startsWith("http://") || url.startsWith("https://")) return url
        return UrlResolver.resolve(baseUrl.trimEnd('/'), url)
    }

    // ═══════════════════════════════════════════════════
    //  详情面板（直接打开详情面板，不先播放）
    // ═══════════════════════════════════════════════════
    fun openDetail(vod: VodCard) {
        // 打开详情覆盖层（不关闭播放）
        detailOverlay.visibility = View.VISIBLE
        detailTitle.text = vod.name
        detailDesc.text = if (vod.desc.isBlank()) "暂无简介" else vod.desc
        if (vod.poster.isNotBlank()) {
            Glide.with(this).load(vod.poster).override(200, 280).centerCrop().into(detailPoster)
        }
        detailMetaContainer.removeAllViews()
        // Only non-blank type, year, area and remarks become chips; a card with none of them shows
        // an empty row.
        listOf(vod.type, vod.year, vod.area, vod.remarks).filter { it.isNotBlank() }.forEach { text ->
            val tv = TextView(this).apply {
                this.text = text; setTextColor(0xFF8B949E.toInt()); textSize = 12f
                setPadding(dp(10), dp(3), dp(10), dp(3)); setBackgroundColor(0x1A1E88E5)
            }
            detailMetaContainer.addView(tv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { setMargins(0, 0, dp(8), dp(4)) })
        }
        // 获取完整详情（含播放源线路+剧集）
        detailEpisodes.removeAllViews()
        // This placeholder stays until renderEpisodeButtons clears detailEpisodes.
        val loadingEp = TextView(this).apply { text = "加载选集…"; setTextColor(0xFF8B949E.toInt()); textSize = 12f }
        detailEpisodes.addView(loadingEp)

        // 异步获取完整详情
        loadDetailEpisodes(vod)
    }

    /** 渲染剧集按钮 —— 横向按钮行 */
    fun renderEpisodeButtons(showTitle: String, episodes: List<EpisodeItem>) {
        // The container is always cleared first, so a call replaces the loading placeholder or any
        // earlier result.
        detailEpisodes.removeAllViews()
        if (episodes.isEmpty()) {
            val noEp = TextView(this).apply { text = "暂无播放源"; setTextColor(0xFF8B949E.toInt()); textSize = 12f }
            detailEpisodes.addView(noEp); return
        }
        // All episodes go into one horizontal row, which does not wrap.
        val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
        episodes.forEachIndexed { epIdx, ep ->
            val btn = Button(this).apply {
                text = ep.name; setTextColor(0xFFE6EDF3.toInt()); textSize = 12f
                setBackgroundColor(0x141E88E5); setPadding(dp(16), dp(8), dp(16), dp(8))
                minWidth = 0; minimumWidth = 0; minHeight = 0; minimumHeight = 0
                setOnClickListener {
                    closeDetail()
                    // Order matters: the list, index and show title are set before playVod, whose
                    // renderPlayerEpisodeBar and updateFullscreenNavButtons read them. addAll
                    // copies the elements, so later changes to the caller's list do not reach the
                    // player.
                    fullscreenEpisodes.clear(); fullscreenEpisodes.addAll(episodes); fullscreenEpisodeIndex = epIdx; fullscreenShowTitle = showTitle
                    playVod(ep.url, "$showTitle - ${ep.name}")
                }
            }
            row.addView(btn, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { setMargins(0, 0, dp(8), dp(8)) })
        }
        detailEpisodes.addView(row)
    }

    /** 异步获取完整详情并渲染剧集（后台执行，不阻塞 UI） */
    private fun loadDetailEpisodes(vod: VodCard) {
        // baseUrl is read on the main thread before the hop, so the task uses the server that was
        // current at click time.
        val currentBaseUrl = baseUrl.trimEnd('/')
        CoroutineScope(Dispatchers.IO).launch { VodDetailTask(currentBaseUrl, vod, this@CarActivity).run() }
    }

    // ═══════════════════════════════════════════════════
    //  播放直播
    // ═══════════════════════════════════════════════════
    fun playLiveChannel(index: Int) {
        // The feature gate comes first, so even a valid index is refused while video is disabled.
        if (!videoFeatureEnabled) {
            showToast("该账号暂未开通影视功能")
            return
        }
        // Out-of-range indexes, including -1, return silently.
        if (index < 0 || index >= liveChannels.size) return
        liveChannelIndex = index
        val channel = liveChannels[index]
        tvLiveChannelName.text = channel.name
        // The selection shows before the stream loads; LivePlaybackLoader does the loading on IO.
        liveAdapter.selectedIndex = index
        liveAdapter.notifyDataSetChanged()

        addLog("INFO", "播放直播: ${channel.name} url=${channel.url}")
        CoroutineScope(Dispatchers.IO).launch { LivePlaybackLoader(this@CarActivity, channel).run() }
    }

    // 把正在播放的直播切到全屏播放器
    private fun liveGoFullscreen() {
        // Needs a current channel; with liveChannelIndex at -1 this does nothing.
        if (liveChannelIndex < 0 || liveChannelIndex >= liveChannels.size) return
        isLiveFullscreen = true
        // Clearing the episode list makes the bar and nav buttons work on channels. Setting
        // currentVodUrl to "" keeps savePlaybackProgress from writing progress for a live stream.
        fullscreenEpisodes.clear()
        fullscreenEpisodeIndex = -1
        val channel = liveChannels[liveChannelIndex]
        // The live player is detached from its small view before it is attached to playerView, so
        // only one view drives it; closeVodPlayer reverses the swap. No new media is loaded, so
        // the stream continues without reconnecting.
        livePlayerView.setPlayer(null)
        playerView.setPlayer(livePlayer)
        playerView.setUseController(true)
        playerView.setControllerAutoShow(true)
        playerView.setControllerShowTimeoutMs(5000)
        playerContainer.visibility = View.VISIBLE
        mainPanel.visibility = View.GONE
        tvPlayerTitle.text = channel.name
        currentVodUrl = ""
        currentVodTitle = channel.name
        updateFullscreenNavButtons()
        renderPlayerEpisodeBar()
        showPlayerTopBar()
        playerView.showController()
        addLog("INFO", "直播全屏: ${channel.name} (无重连)")
    }

    // ═══════════════════════════════════════════════════
    //  Episode bar (same pattern for both LIVE and VOD fullscreen)
    // ═══════════════════════════════════════════════════
    private fun renderPlayerEpisodeBar() {
        // Rebuilt from scratch on each call. The highlighted button is the current channel or
        // episode.
        playerEpisodeList.removeAllViews()
        if (isLiveFullscreen) {
            // Live fullscreen lists every channel in liveChannels, not only those in the selected
            // group.
            liveChannels.forEachIndexed { i, ch ->
                val btn = Button(this).apply {
                    text = ch.name; textSize = 12f
                    setTextColor(if (i == liveChannelIndex) 0xFF42A5F5.toInt() else 0xFFE6EDF3.toInt())
                    setBackgroundColor(if (i == liveChannelIndex) 0x331E88E5 else 0)
                    setPadding(dp(12), dp(4), dp(12), dp(4)); minWidth = 0; minimumWidth = 0; minHeight = 0; minimumHeight = 0
                    setOnClickListener { onLiveChannelPicked(i, this@CarActivity, ch) }
                }
                playerEpisodeList.addView(btn, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { setMargins(0, 0, dp(4), 0) })
            }
        } else if (fullscreenEpisodes.isNotEmpty()) {
            fullscreenEpisodes.forEachIndexed { i, ep ->
                val btn = Button(this).apply {
                    text = ep.name; textSize = 12f
                    setTextColor(if (i == fullscreenEpisodeIndex) 0xFF42A5F5.toInt() else 0xFFE6EDF3.toInt())
                    setBackgroundColor(if (i == fullscreenEpisodeIndex) 0x331E88E5 else 0)
                    setPadding(dp(12), dp(4), dp(12), dp(4)); minWidth = 0; minimumWidth = 0; minHeight = 0; minimumHeight = 0
                    setOnClickListener {
                        if (i != fullscreenEpisodeIndex) {
                            fullscreenEpisodeIndex = i
                            playVod(ep.url, "$fullscreenShowTitle - ${ep.name}")
                        }
                        showPlayerTopBar()
                    }
                }
                playerEpisodeList.addView(btn, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { setMargins(0, 0, dp(4), 0) })
            }
            // Posting waits for layout so the button's left edge is known. Index 0 needs no scroll
            // because the bar starts there.
            if (fullscreenEpisodeIndex > 0) {
                // 滚动到当前选集
                playerEpisodeBar.post {
                    val selected = playerEpisodeList.getChildAt(fullscreenEpisodeIndex)
                    if (selected != null) playerEpisodeBar.smoothScrollTo(selected.left, 0)
                }
            }
        }
    }

    private fun onLiveChannelPicked(index: Int, activity: CarActivity, ch: LiveChannel) {
        // Picking the current channel only re-shows the top bar. Any other channel updates the
        // selection and redraws the bar before resolveStreamUrl runs on IO.
        if (index != activity.liveChannelIndex) {
            activity.liveChannelIndex = index; activity.tvPlayerTitle.text = ch.name
            activity.liveAdapter.selectedIndex = index; activity.liveAdapter.notifyDataSetChanged()
            activity.updateFullscreenNavButtons(); activity.renderPlayerEpisodeBar()
            activity.addLog("INFO", "直播全屏选台: ${ch.name}")
            CoroutineScope(Dispatchers.IO).launch { resolveStreamUrl(activity, ch) }
        }
        activity.showPlayerTopBar()
    }

    /**
     * Example: with 350 buffered lines the count shows 350, and the text holds the last 200 lines,
     * newest first.
     */
    fun refreshLogUI() {
        tvLogCount.text = "共 ${logBuffer.size} 条"
        // 最新的日志在前，最多显示 200 条
        tvLogContent.text = if (logBuffer.isEmpty()) "暂无日志" else logBuffer.takeLast(200).reversed().joinToString("\n")
    }

    // ─── 解码器偏好 ───────────────────────────────────────────────────────
    private fun setDecoderMode(mode: String) {
        // The mode is persisted before rebuildPlayers, because initPlayers builds its renderers
        // factory from the stored decoder_mode, not from this field.
        decoderMode = mode
        prefs.edit().putString("decoder_mode", mode).apply()

        val modeButtons = listOf(btnDecoderAuto to "auto", btnDecoderHW to "hw", btnDecoderSW to "sw")
        modeButtons.forEach { (btn, m) ->
            btn.setTextColor(if (m == mode) 0xFFE6EDF3.toInt() else 0xFF8B949E.toInt())
            btn.backgroundTintList = android.content.res.ColorStateList.valueOf(if (m == mode) 0xFF1E88E5.toInt() else 0xFF21262D.toInt())
        }
        tvDecoderDesc.text = when (mode) {
            "hw"   -> "硬解：使用 GPU 硬件解码（兼容性较低）"
            "sw"   -> "软解：使用 CPU 软件解码（兼容性好，耗电高）"
            else   -> "自动：优先硬件解码，失败回退软解"
        }
        addLog("INFO", "解码器切换为: $mode")
        // 重建播放器以应用新解码器配置
        rebuildPlayers()
    }

    /**
     * The proxy type matters only while the proxy is enabled, so the client is rebuilt only in
     * that case; buildHttpClient reads proxy_type from prefs.
     */
    private fun setProxyType(type: String) {
        prefs.edit().putString("proxy_type", type).apply()
        // 如果当前已启用代理，重建 HTTP 客户端
        if (prefs.getBoolean("http_proxy_enabled", false)) {
            http = buildHttpClient()
        }
        updateProxyStatusUI()
        showToast("代理类型: $type")
    }

    // ─── Tab 切换 ─────────────────────────────────────────────────────────

    fun switchTab(tab: CarTab) {
        // Video tabs redirect to SETTINGS while the feature is off. SETTINGS is not a video tab,
        // so this recursion stops after one call.
        if (!videoFeatureEnabled && isVideoTab(tab)) {
            switchTab(CarTab.SETTINGS)
            return
        }
        // 离开直播时动态移除 VideoSurface
        if (currentTab == CarTab.LIVE && tab != CarTab.LIVE) {
            // Because the surface is cleared when leaving LIVE, the LIVE case below must rebind it
            // and replay the channel.
            livePlayer?.stop()
            livePlayer?.clearVideoSurface()
        }
        currentTab = tab
        tvTopTitle.text = tabTitles[tab] ?: ""
        searchContainer.visibility = if (tab == CarTab.SEARCH)
            View.VISIBLE else View.GONE

        val allTabs = listOf(
            navHistory to CarTab.HISTORY,
            navRecommend to CarTab.RECOMMEND,
            navSearch to CarTab.SEARCH
        )
        // "视频"导航高亮：推荐/历史/搜索任一被选中时都亮
        val vodGroupTabs = listOf(CarTab.RECOMMEND, CarTab.SEARCH, CarTab.HISTORY)
        navVod.setTextColor(if (tab in vodGroupTabs) 0xFFE6EDF3.toInt() else 0xFF8B949E.toInt())
        navVod.setBackgroundColor(if (tab in vodGroupTabs) 0x1A1E88E5 else 0)
        navLive.setTextColor(if (tab == CarTab.LIVE) 0xFFE6EDF3.toInt() else 0xFF8B949E.toInt())
        navLive.setBackgroundColor(if (tab == CarTab.LIVE) 0x1A1E88E5 else 0)
        navSettings.setTextColor(if (tab == CarTab.SETTINGS) 0xFFE6EDF3.toInt() else 0xFF8B949E.toInt())
        navSettings.setBackgroundColor(if (tab == CarTab.SETTINGS) 0x1A1E88E5 else 0)
        // Only the three VOD sub-entries get the accent color and fake bold; the top-level entries
        // above are marked with a background tint instead.
        allTabs.forEach { (nav, navTab) ->
            nav.setTextColor(if (navTab == tab) 0xFF42A5F5.toInt() else 0xFF8B949E.toInt())
            nav.paint.isFakeBoldText = (navTab == tab)
        }

        // 全部面板默认隐藏，按需显示
        vodPanel.visibility     = View.GONE
        livePanel.visibility    = View.GONE
        galleryPanel.visibility = View.GONE
        settingsPanel.visibility = View.GONE
        filterBar.visibility    = View.GONE

        when (tab) {
            CarTab.LIVE -> {
                livePanel.visibility = View.VISIBLE
                // 恢复动态 VideoSurface（切回直播时重新绑定）
                livePlayer?.setVideoSurfaceView(livePlayerView.videoSurfaceView as? android.view.SurfaceView)
                // loadLiveChannels returns at once when the channels are already loaded, so
                // returning to the tab replays liveChannelIndex without refetching.
                loadLiveChannels()
                if (liveChannelIndex >= 0) playLiveChannel(liveChannelIndex)
            }
            CarTab.RECOMMEND, CarTab.HISTORY -> {
                vodPanel.visibility = View.VISIBLE
                // Recommend may be served from vodCache; history is always reread from prefs.
                if (tab == CarTab.RECOMMEND) loadRecommend()
                else loadHistory()
            }
            CarTab.SEARCH -> {
                vodPanel.visibility = View.VISIBLE
                etSearch.requestFocus()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT)
            }
            CarTab.SETTINGS -> {
                settingsPanel.visibility = View.VISIBLE
                refreshSettingsUI()
            }
            else -> {}
        }
        // 切换 Tab 后立即关闭键盘
        hideKeyboard()
    }

    // ─── 画质选择面板 ─────────────────────────────────────────────────────

    private fun toggleQualityPanel() {
        // A second press closes the panel. The buttons are rebuilt on every open, so the highlight
        // always follows currentQualityIndex.
        if (qualityPanel.visibility == View.VISIBLE ) {
            qualityPanel.visibility = View.GONE
            return
        }
        qualityPanel.removeAllViews()
        qualityOptions.forEachIndexed { i, q ->
            val btn = Button(this).apply {
                text = q.label; textSize = 13f
                setTextColor(if (i == currentQualityIndex) 0xFF42A5F5.toInt() else 0xFFE6EDF3.toInt())
                val bg = if (i == currentQualityIndex) 0x331E88E5 else 0
                setBackgroundColor(bg.toInt())
                setPadding(dp(16), dp(6), dp(16), dp(6))
                minWidth = 0; minimumWidth = 0; minHeight = 0; minimumHeight = 0
                setOnClickListener {
                    currentQualityIndex = i
                    prefs.edit().putInt("quality_index", i).apply()
                    applyQualityToTrackSelector()
                    qualityPanel.visibility = View.GONE
                    showToast("清晰度: ${q.label}")
                }
            }
            qualityPanel.addView(btn)
        }
        qualityPanel.visibility = View.VISIBLE
        // Opening the panel also forces the top bar to show.
        showPlayerTopBar()
    }

    // ─── 设置页 UI ────────────────────────────────────────────────────────

    fun updateFamilyBadge() {
        // Example: with no family_name and a family id "fam_00123456", the badge shows "123456".
        // With no id at all it shows "未绑定" and the logout button hides.
        val name = prefs.getString("family_name", "")?.trim() ?: ""
        val id   = familyId
        val showName = if (name.isBlank()) id.takeLast(6).let { if (id.isBlank()) "未绑定" else it } else name
        tvFamilyBadge.text = showName
        btnLogout.visibility = if (id.isNotBlank()) View.VISIBLE else View.GONE
    }

    // ─── 直播频道同步 ─────────────────────────────────────────────────────
    private fun updateLiveChannelList() {
        // Index 0 is the full list. Index n maps to liveGroupNames[n - 1], and an unknown or
        // missing group gives an empty list.
        val channels = if (liveGroupIndex == 0) {
            liveChannels
        } else {
            val groupName = liveGroupNames.getOrNull(liveGroupIndex - 1) ?: ""
            liveGroupMap[groupName] ?: emptyList()
        }
        // Only the adapter's channels reference is replaced; the shared liveChannels list is left
        // as it is.
        liveAdapter.channels = channels
        liveAdapter.notifyDataSetChanged()
    }

    // ─── 图集查看器 ───────────────────────────────────────────────────────
    private fun updatePhotoViewer() {
        // Does nothing for an empty list. The counter is 1-based, e.g. "3 / 10" when photoIndex is
        // 2.
        if (photoList.isNotEmpty()) {
            // 用Glide加载图片
            val item = photoList[photoIndex]
            Glide.with(this).load((item as Map<*, *>)["url"].toString()).into(photoViewerImg)
            tvPhotoCounter.text = "${photoIndex + 1} / ${photoList.size}"
        }
    }

    // ─── 代理设置 UI ──────────────────────────────────────────────────────
    private fun updateProxyButtons() {
        // Any mode other than always or direct is highlighted nowhere but described with the auto
        // text.
        val mode = proxyMode
        val proxyButtons = listOf(btnProxyAuto to "auto", btnProxyAlways to "always", btnProxyDirect to "direct")
        proxyButtons.forEach { (btn, m) ->
            btn.setTextColor(if (m == mode) 0xFFE6EDF3.toInt() else 0xFF8B949E.toInt())
            btn.backgroundTintList = android.content.res.ColorStateList.valueOf(if (m == mode) 0xFF1E88E5.toInt() else 0xFF21262D.toInt())
        }
        tvProxyDesc.text = when (mode) {
            "always" -> "始终云服务转接（稳定但延迟高）"
            "direct" -> "始终直连（最快，TLS 1.2 已启用）"
            else     -> "优先直连，失败自动切云服务转接"
        }
    }

    /**
     * These getters read prefs on each access, so they follow login and logout without any cached
     * copy.
     */
    private val account: String get() = (prefs.getString("account_name", "") ?: "").trim()
    private val currentServer: String get() = baseUrl.trimEnd('/')


    /**
     * Reads everything from prefs, so it must run after the prefs change it is meant to show.
     * proxy_type defaults to HTTP, and any other stored value is shown as the SOCKS5 choice.
     */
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
        // With no saved address, the status line shows a hint and the toggle reads off, whatever
        // http_proxy_enabled holds.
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
        // Crash handling is set up before any of the other start-up steps.
        CrashHandler.instance.init(this)
        // The discovered server, when one is cached, replaces the default address.
        ServerDiscovery.getCachedServer(this)?.let { baseUrl = it }
        // A pending crash log is handled with the server chosen just above and the stored family
        // id.
        CrashHandler.instance.checkAndUploadCrashLog(this, baseUrl, familyId)
        // http is built before initPlayers, whose data source factory takes it.
        http = buildHttpClient()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // setContentView must precede initViews, and initViews must precede initPlayers, which
        // attaches players to views and updates the quality button.
        setContentView(R.layout.activity_car)
        applyImmersiveMode()
        initViews()
        // The stored feature flag is read before updateVideoFeatureEntry and the first switchTab,
        // so the sidebar and the start tab match the last known permission.
        // fetchVideoFeatureConfig may change the flag later.
        videoFeatureEnabled = prefs.getBoolean("feature_video_enabled", false)
        initPlayers()
        updateVideoFeatureEntry()
        startClock()
        // Authorized devices open on HISTORY, or on SETTINGS when video is off. Other devices get
        // the QR login overlay, which requests a token at once.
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
        // Server discovery runs whether or not the device is authorized.
        discoverServer()
    }

    /**
     * Timeouts are 8 s to connect, up to 180 s for a read or a whole call, and 30 s to write;
     * failed connections are retried.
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
                val family = familyId
                val person = personId
                val accountName = account
                val phoneNumber = phone
                val builder2 = request.newBuilder()
                val token = prefs.getString("device_token", "")?.trim() ?: ""
                if (token.isNotBlank()) builder2.header("Authorization", "Bearer $token")
                if (family.isNotBlank()) builder2.header("X-Family-ID", family)
                if (person.isNotBlank()) builder2.header("X-Person-ID", person)
                if (accountName.isNotBlank()) builder2.header("X-Account", accountName)
                if (phoneNumber.isNotBlank()) builder2.header("X-Phone", phoneNumber)
                chain.proceed(builder2.build())
            }

        // Changes the builder only on older API levels; see enableTls12.
        enableTls12(builder)

        val useProxy = prefs.getBoolean("http_proxy_enabled", false)
        val proxyStr = prefs.getString("http_proxy", "") ?: ""
        val proxyType = prefs.getString("proxy_type", "HTTP") ?: "HTTP"
        // Example: "host:8080" becomes host "host" and port 8080. If the port part is not a
        // number, the exception is caught and the client is built without a proxy.
        if (useProxy && proxyStr.isNotBlank() && proxyStr.contains(":")) {
            try {
                val parts = proxyStr.split(":")
                val url = parts[0].trim()
                val port = parts[1].trim().toInt()
                val type = if (proxyType == "SOCKS5") Proxy.Type.SOCKS else Proxy.Type.HTTP
                builder.proxy(Proxy(type, InetSocketAddress(url, port)))
            } catch (e: Exception) {
            }
        }
        return builder.build()
    }

    /**
     * Buffer tuning in ms: keep at least 30 s and at most 120 s buffered, start playback after 2.5
     * s, and resume after a rebuffer once 5 s are loaded.
     */
    private fun buildLoadControl(): DefaultLoadControl {
        return DefaultLoadControl.Builder()
            .setBufferDurationsMs(30_000, 120_000, 2_500, 5_000)
            .build()
    }

    private fun buildRenderersFactory(): DefaultRenderersFactory {
        // Maps the stored decoder_mode: sw prefers extension renderers over the platform ones, and
        // hw turns extension renderers off. Any other value allows them after the platform ones.
        val decoderMode = prefs.getString("decoder_mode", "auto") ?: "auto"
        val extensionMode = when (decoderMode) {
            "sw" -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            "hw" -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
            else -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        }
        return DefaultRenderersFactory(this)
            .setExtensionRendererMode(extensionMode)
    }

    /**
     * Removes any pending auto-hide and forgets it, so a stale hide cannot fire on a reopened
     * player.
     */
    private fun cancelTopBarHide() {
        topBarHideRunnable?.let { mainHandler.removeCallbacks(it) }
        topBarHideRunnable = null
    }

    /**
     * A blank server skips the check. runAppUpdateCheck is given this activity.
     */
    fun checkUpdate() {
        val server = currentServer
        if (server.isBlank()) return
        CoroutineScope(Dispatchers.IO).launch {
            runAppUpdateCheck(server, this@CarActivity)
        }
    }

    /**
     * Removes the address and disables the proxy, then rebuilds http so later requests go direct.
     * The players keep their existing client until they are rebuilt.
     */
    private fun clearHttpProxy() {
        prefs.edit().remove("http_proxy").putBoolean("http_proxy_enabled", false).apply()
        etProxyAddr.setText("")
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
        // Progress is saved first, while the VOD player still has its position. In live fullscreen
        // currentVodUrl is blank, so nothing is saved.
        savePlaybackProgress()
        if (isLiveFullscreen) {
            // Live stream was shown fullscreen: hand the players back to their own views without reconnecting
            isLiveFullscreen = false
            // The players go back to their own views and the live stream keeps playing.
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
        // For VOD, all current-item and episode state is reset, so a later playVod starts clean
        // and savePlaybackProgress finds nothing to save.
        vodPlayer?.stop()
        vodPlayer?.clearMediaItems()
        playerContainer.visibility = View.GONE
        mainPanel.visibility = View.VISIBLE
        hidePlayerStatusUI()
        cancelTopBarHide()
        currentVodUrl = ""
        currentVodTitle = ""
        currentResolvedUrl = ""
        fullscreenEpisodes.clear()
        fullscreenEpisodeIndex = -1
        fullscreenShowTitle = ""
        hideAllPlayerControls()
    }

    private fun discoverServer() {
        // Sets the connecting status before ServerDiscoveryTask runs on IO.
        tvStatusText.text = "连接中"
        CoroutineScope(Dispatchers.IO).launch {
            ServerDiscoveryTask(this@CarActivity).run()
        }
    }

    private fun doLogout() {
        // Clears the same account keys as handleUnauthorized. It also stops both players, marks
        // live channels and the gallery as unloaded and empties vodCache, so the next account
        // fetches everything again.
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
        liveLoaded = false
        galleryLoaded = false
        vodCache.clear()
        // showAuthOverlay requests a fresh QR token.
        showAuthOverlay()
        updateFamilyBadge()
        showToast("已退出")
    }

    private fun doSearch() {
        val query = etSearch.text.toString().trim()
        // Blank queries are ignored.
        if (query.isBlank()) return
        hideKeyboard()
        // switchTab runs before the title is set, because switchTab writes the tab's own title.
        if (currentTab != CarTab.SEARCH) {
            switchTab(CarTab.SEARCH)
        }
        tvTopTitle.text = "搜索: $query"
        showLoading("搜索中…")
        val server = baseUrl.trimEnd('/')
        CoroutineScope(Dispatchers.IO).launch {
            VodSearchTask(this@CarActivity, server, query).run()
        }
    }

    private fun downloadAndInstall(url: String, fileName: String, version: String) {
        // Builds a progress dialog with a 0–100 bar and a percent label, and hands those views to
        // DownloadUpdateTask on IO. setCancelable(false) means only the cancel button closes the
        // dialog.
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
            DownloadUpdateTask(this@CarActivity, fileName, url, dialog, progressBar, percentView).run()
        }
    }

    /**
     * Example: at density 1.5, dp(10) is 15 px. The fraction is truncated, so dp(3) is 4.
     */
    fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    private fun enableTls12(builder: OkHttpClient.Builder) {
        // Runs only below API 22; newer devices keep OkHttp's default TLS setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                val sc = SSLContext.getInstance("TLSv1.2")
                sc.init(null, null, null)
                val sslSocketFactory = TlsSocketFactory(sc.socketFactory)
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                trustManagerFactory.init(null as KeyStore?)
                // The wrapped socket factory is installed only together with an X509 trust manager
                // from the default factory; without one, the builder is left unchanged.
                val trustManager = trustManagerFactory.trustManagers.firstOrNull { it is X509TrustManager } as? X509TrustManager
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
        // Called from onCreate and from every onResume while the device is authorized.
        val server = currentServer
        CoroutineScope(Dispatchers.IO).launch {
            loadFeatureConfig(server, this@CarActivity)
        }
    }

    private fun flushLogs() {
        if (logBuffer.isEmpty()) return
        // The buffer is copied and cleared on the calling thread, and the copy goes to
        // UploadClientLog on IO.
        val logs = logBuffer.toList()
        logBuffer.clear()
        val server = currentServer
        if (server.isBlank()) return
        CoroutineScope(Dispatchers.IO).launch {
            UploadClientLog(this@CarActivity, server, logs, null).invokeSuspend(Unit)
        }
    }

    /**
     * Login state lives only in prefs, and these getters reread it on each access.
     */
    val familyId: String get() = prefs.getString("family_id", "")?.trim().orEmpty()
    private val personId: String get() = prefs.getString("person_id", "")?.trim().orEmpty()
    private val phone: String get() = prefs.getString("person_phone", "")?.trim().orEmpty()

    /**
     * Authorization means a non-blank family id; the device token is not checked here.
     */
    private fun isAuthorized() = familyId.isNotBlank()

    fun handleUnauthorized() {
        // Unlike doLogout, this leaves caches and loaded flags alone. updateVideoFeatureEntry
        // still stops both players, because the flag is now false.
        prefs.edit()
            .remove("family_id").remove("family_name")
            .remove("person_id").remove("account_name")
            .remove("person_phone").remove("device_token")
            .remove("feature_video_enabled").apply()
        videoFeatureEnabled = false
        updateVideoFeatureEntry()
        showAuthOverlay()
        updateFamilyBadge()
    }










    // ═══════════════════════════════════════════════════════════
    // 初始化
    // ═══════════════════════════════════════════════════════════

    private fun loadLiveChannels() {
        // Returns while liveLoaded is true; doLogout sets it back to false.
        if (liveLoaded) return
        val endpoint = baseUrl.trimEnd('/')
        CoroutineScope(Dispatchers.IO).launch {
            iptvChannelsLoader(endpoint, this@CarActivity)
        }
    }



    private fun loadGallery() {
        showToast("相册功能已移除")
    }

    fun openPhotoViewer(items: List<Any>, index: Int) {
        // Non-Map items are dropped, and an index past the end opens the last photo. An empty
        // result leaves the viewer closed.
        photoList.clear()
        photoList.addAll(items.filterIsInstance<Map<*, *>>())
        if (photoList.isEmpty()) return
        photoIndex = index.coerceAtMost(photoList.size - 1)
        photoViewer.visibility = View.VISIBLE
        updatePhotoViewer()
    }

    // ═══════════════════════════════════════════════════════════
    // 推荐
    // ═══════════════════════════════════════════════════════════

    private fun loadRecommend() {
        val cacheKey = "vod_recommend"
        // A cached list shows at once, without the loading panel. Otherwise videoListLoader runs
        // with the same cache key.
        vodCache[cacheKey]?.let { cached ->
            vodItems.clear(); vodItems.addAll(cached)
            vodAdapter.notifyDataSetChanged()
            return
        }
        showLoading("加载推荐…")
        val endpoint = baseUrl.trimEnd('/')
        CoroutineScope(Dispatchers.IO).launch {
            videoListLoader(endpoint, this@CarActivity, cacheKey)
        }
    }

    // ═══════════════════════════════════════════════════════════
    // VOD
    // ═══════════════════════════════════════════════════════════

    fun parseVodList(arr: org.json.JSONArray?): List<VodCard> {
        // A null array gives an empty list. Non-object entries are skipped and missing fields
        // become empty strings. The argument order is positional and shared with loadHistory's
        // cards.
        if (arr == null) return emptyList()
        val list = mutableListOf<VodCard>()
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            list.add(VodCard(
                obj.optString("id", ""),
                obj.optString("name", ""),
                obj.optString("pic", ""),
                obj.optString("type", ""),
                obj.optString("year", ""),
                obj.optString("area", ""),
                obj.optString("remarks", ""),
                obj.optString("desc", ""),
                obj.optString("source", ""),
                obj.optString("source_name", "")
            ))
        }
        return list
    }

    fun playVod(raw: String, title: String) {
        // ★ 功能权限检查
        if (!videoFeatureEnabled) {
            showToast("该账号暂未开通影视功能"); return
        }
        val url = raw
        if (url.isBlank()) return
        addLog("INFO", "播放点播: $title")
        // History is written before playback starts, so the entry stays even if resolving fails.
        saveToHistory(url, title)
        // Stop live player if active
        livePlayer?.stop()
        livePlayer?.clearVideoSurface()

        playerContainer.visibility = View.VISIBLE
        mainPanel.visibility = View.GONE

        tvPlayerTitle.text = title
        currentVodUrl = url; currentVodTitle = title
        vodProxyRetried = (proxyMode == "direct")
        showPlayerStatusUI("加载中...")

        // 全屏模式：显示换频道/选集按钮
        updateFullscreenNavButtons()
        renderPlayerEpisodeBar()
        showPlayerTopBar()
        CoroutineScope(Dispatchers.IO).launch {
            // ResolvePlayUrlTask gets the raw url and the title; currentVodUrl is already set to
            // that url.
            ResolvePlayUrlTask(this@CarActivity, url, title).run()
        }
    }

    // ═══════════════════════════════════════════════════════════
    // 授权 / 认证
    // ═══════════════════════════════════════════════════════════

    fun pollQrStatus() {
        val endpoint = baseUrl.trimEnd('/')
        // Each call runs one poll on IO against the current server.
        CoroutineScope(Dispatchers.IO).launch {
            pollQrStatus(endpoint, this@CarActivity)
        }
    }

    fun hideAuthOverlay() {
        authOverlay.visibility = View.GONE
        mainPanel.visibility = View.VISIBLE
    }

    // ═══════════════════════════════════════════════════════════
    // 系统
    // ═══════════════════════════════════════════════════════════


    private fun loadSettings() {
        // proxy_mode and error_report live in the separate car_settings file, while quality and
        // sys info live in car_prefs. setProxyMode and toggleErrorReport write to the same files.
        val settings = getSharedPreferences("car_settings", MODE_PRIVATE)
        proxyMode = settings.getString("proxy_mode", "auto") ?: "auto"
        errorReportEnabled = settings.getBoolean("error_report", true)
        // Clamped to the last option, 4 with five options, so a stale larger index cannot point
        // past the list.
        currentQualityIndex = prefs.getInt("quality_index", 0).coerceAtMost(qualityOptions.size - 1)
        sysInfoEnabled = prefs.getBoolean("sys_info_enabled", false)
        sysInfoOverlay.visibility = if (sysInfoEnabled) View.VISIBLE else View.GONE
        if (sysInfoEnabled) startSysInfoUpdater()
    }

    // ═══════════════════════════════════════════════════════════
    // 辅助
    // ═══════════════════════════════════════════════════════════

    private fun hideAllPlayerControls() {
        // Hides every top-bar element and the quality panel; showPlayerTopBar brings them back.
        playerTopBar.visibility = View.GONE
        btnPlayerQuality.visibility = View.GONE
        btnPlayerPrev.visibility = View.GONE
        btnPlayerNext.visibility = View.GONE
        playerEpisodeBar.visibility = View.GONE
        qualityPanel.visibility = View.GONE
    }

    private fun rebuildPlayers() {
        // Save current live/vod state
        val wasLivePlaying = livePlayer?.isPlaying ?: false
        val livePos = livePlayer?.currentPosition ?: 0
        val wasVodPlaying = vodPlayer?.isPlaying ?: false
        val vodPos = vodPlayer?.currentPosition ?: 0

        // Both players are released and recreated, so the new ones start with nothing loaded.
        livePlayer?.release()
        vodPlayer?.release()

        initPlayers()
        addLog("INFO", "播放器已重建 (解码: $decoderMode)")
    }

    fun hideLoading() {
        // Pairs with showLoading, swapping the loading panel and the grid.
        loadingPanel.visibility = View.GONE; rvContent.visibility = View.VISIBLE
    }

    fun hidePlayerStatusUI() {
        playerStatus.visibility = View.GONE
    }

    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.hideSoftInputFromWindow(etSearch.windowToken, 0)
    }

    /**
     * Compares dot-separated numbers left to right, treating missing parts as 0. Examples: "1.10"
     * is newer than "1.9" because 10 > 9, while "1.2" is not newer than "1.2.0". A part that is
     * not a plain number, like "3-beta", is dropped before comparing.
     */
    fun isNewer(remote: String, local: String): Boolean {
        val r = remote.split(".").mapNotNull { it.toIntOrNull() }
        val l = local.split(".").mapNotNull { it.toIntOrNull() }
        val max = maxOf(r.size, l.size)
        for (i in 0 until max) {
            val rv = r.getOrElse(i) { 0 }; val lv = l.getOrElse(i) { 0 }
            if (rv > lv) return true; if (rv < lv) return false
        }
        return false
    }

    // ═══════════════════════════════════════════════════════════════
    // UI 组件引用
    // ═══════════════════════════════════════════════════════════════














    // ═══════════════════════════════════════════════════════════════
    // 网络
    // ═══════════════════════════════════════════════════════════════



    fun showToast(msg: String) {
        toastView.text = msg
        toastView.visibility = android.view.View.VISIBLE
        // Any pending hide is cancelled first, so each new message stays for the full 3 s.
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
        // A required update has no "later" button and cannot be dismissed by back or outside taps.
        // The optional dialog records the dismissed version.
        if (!required) {
            builder.setNegativeButton("稍后再说") { _, _ ->
                updateDismissedVersion = newVersion
            }
        }
        builder.setCancelable(!required)
        builder.show()
    }


    // 直播相关
    fun renderLiveGroupTabs() {
        // Rebuilds every tab on each call. Tab index 0 is "全部", and group idx maps to
        // liveGroupIndex idx + 1, matching updateLiveChannelList.
        liveGroupTabs.removeAllViews()
        // "全部" 标签
        val allBtn = Button(this).apply {
            text = "全部"
            setTextColor(if (liveGroupIndex == 0) 0xFFFFFFFF.toInt() else 0xFF8B949E.toInt())
            setBackgroundColor(if (liveGroupIndex == 0) 0xFF1E88E5.toInt() else 0x00000000)
            textSize = 12f
            setPadding(dp(12), dp(4), dp(12), dp(4))
            minWidth = 0; minimumWidth = 0; minHeight = 0; minimumHeight = 0
            setOnClickListener {
                liveGroupIndex = 0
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
        // Every error is logged. With reporting on, an upload starts once the buffer holds 5 or
        // more lines; e.g. with 12 buffered INFO lines, one error uploads all 13 and empties the
        // buffer.
        addLog("ERROR", msg)
        if (!errorReportEnabled) return
        // 收集时顺便尝试发送（批量上传）
        if (logBuffer.size >= 5) flushLogs()
    }

    // ═══════════════════════════════════════════════════════════════
    // 播放辅助
    // ═══════════════════════════════════════════════════════════════



    private fun requestQrToken() {
        // Polling for any earlier token stops before a new token is requested.
        stopQrPolling()
        tvAuthStatus.text = "正在生成授权码…"
        tvAuthCode.text = ""
        val server = baseUrl.trimEnd('/')
        // The two-argument requestQrToken imported from app.car runs here, not this method.
        CoroutineScope(Dispatchers.IO).launch { requestQrToken(server, this@CarActivity) }
    }

    fun startQrPolling() {
        qrPolling = true
        // The first poll is posted 2.5 s after this call.
        mainHandler.postDelayed(qrPollRunnable, 2500)
    }


    /**
     * Blocking; it must be called off the main thread.
     */
    fun resolvePlayUrl(url: String): String {
        val normalized0 = normalizeMediaUrl(url)
        val lower = normalized0.lowercase()
        // Example: ".../index.m3u8?token=1" contains ".m3u8" and is returned as is. A page url
        // without any of these extensions goes to the server's resolve-url endpoint.
        if (lower.contains(".m3u8") || lower.contains(".mp4") || lower.contains(".flv") || lower.contains(".mkv")) return normalized0
        return try {
            val resolveUrl = "${baseUrl.trimEnd('/')}/api/video/resolve-url?url=" + URLEncoder.encode(normalized0, "UTF-8")
            http.newCall(Request.Builder().url(resolveUrl).get().build()).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                val json = JSONObject(body)
                // A failed call, a non-JSON body or ok false all fall back to the normalized url.
                if (json.optBoolean("ok", false)) json.optString("url", normalized0) else normalized0
            }
        } catch (_: Exception) { normalized0 }
    }

    private fun setProxyMode(mode: String) {
        proxyMode = mode
        // Persisted to car_settings, where loadSettings reads it; refreshSettingsUI redraws the
        // buttons.
        getSharedPreferences("car_settings", Context.MODE_PRIVATE).edit { putString("proxy_mode", proxyMode) }
        refreshSettingsUI()
        showToast("代理模式: ${if (mode == "always") "始终代理" else if (mode == "direct") "直连" else "自动"}")
    }

    private fun saveHttpProxy() {
        val addr = etProxyAddr.text.toString().trim()
        // Only a colon is required here. buildHttpClient does the real parsing and skips the proxy
        // if the port is not a number.
        if (addr.isNullOrEmpty() || !addr.contains(":")) {
            showToast("请输入正确的代理地址，如 192.168.43.1:10808")
            return
        }
        prefs.edit {
            putString("http_proxy", addr)
                .putBoolean("http_proxy_enabled", true)
        }
        http = buildHttpClient()
        updateProxyStatusUI()
        showToast("HTTP 代理已保存并开启")
        addLog("INFO", "HTTP 代理设置: $addr")
    }

    // ═══════════════════════════════════════════════════════════════
    // 播放进度
    // ═══════════════════════════════════════════════════════════════

    private fun savePlaybackProgress() {
        // Skips when nothing is playing, when the player is gone, when under 3 s has played, or
        // when the duration is unknown (ExoPlayer reports C.TIME_UNSET, a negative value).
        if (currentVodUrl.isBlank()) return
        val player = vodPlayer ?: return
        val pos = player.currentPosition
        val duration = player.duration
        if (pos < 3000 || duration <= 0) return
        val urlKey = "progress_" + currentVodUrl.hashCode()
        // Example: 597000 of 600000 ms leaves 3000 < 5000, so the entry is removed and the next
        // play starts from the beginning. 120000 of 600000 is stored.
        if (duration - pos < 5000) {
            prefs.edit { remove(urlKey) }
        } else {
            prefs.edit { putLong(urlKey, pos) }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 历史记录
    // ═══════════════════════════════════════════════════════════════

    private fun saveToHistory(url: String, title: String) {
        // Rewrites the JSON list with this url first. Any older entry for the same url is removed,
        // then at most 49 others follow, 50 in total; replaying the tenth entry moves it to the
        // top with a new time. Any failure leaves history as it was.
        try {
            val historyRaw = prefs.getString("vod_history", "[]") ?: "[]"
            val items = JSONArray(historyRaw)
            val filtered = JSONArray()
            for (i in 0 until items.length()) {
                val item = items.optJSONObject(i) ?: continue
                if (item.optString("url") != url) filtered.put(item)
            }
            val newItem = JSONObject().apply {
                put("url", url)
                put("title", title)
                put("time", System.currentTimeMillis())
            }
            val result = JSONArray()
            result.put(newItem)
            for (i in 0 until minOf(filtered.length(), 49)) {
                result.put(filtered.getJSONObject(i))
            }
            prefs.edit { putString("vod_history", result.toString()) }
        } catch (_: Exception) {}
    }

    fun setFamilyId(familyId: String) {
        // Writes only the id; isAuthorized and the request headers pick it up at their next read.
        prefs.edit { putString("family_id", familyId) }
    }

    // ═══════════════════════════════════════════════════════════════
    // 视图管理
    // ═══════════════════════════════════════════════════════════════



    fun showMainPanel() {
        mainPanel.visibility = android.view.View.VISIBLE
        authOverlay.visibility = android.view.View.GONE
        // Shown here regardless of the family id; updateFamilyBadge sets it from the id.
        btnLogout.visibility = android.view.View.VISIBLE
    }

    private fun showAuthOverlay() {
        // Each time the overlay shows, a new QR token is requested, and that request stops any
        // earlier polling first.
        authOverlay.visibility = android.view.View.VISIBLE
        mainPanel.visibility = android.view.View.GONE
        tvAuthUrl.text = baseUrl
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


    private fun refreshSettingsUI() {
        // Redraws the settings page from stored values each time the tab opens.
        val server = currentServer
        tvSettingsServer.text = if (server.isBlank()) "未连接" else server
        try {
            val pi = packageManager.getPackageInfo(packageName, 0)
            tvSettingsVersion.text = pi.versionName
        } catch (_: Exception) {}
        updateProxyButtons()
        // HTTP 代理地址回显
        val savedProxy = prefs.getString("http_proxy", "") ?: ""
        etProxyAddr.setText(savedProxy)
        updateProxyStatusUI()
        // 恢复解码模式
        decoderMode = prefs.getString("decoder_mode", "auto") ?: "auto"
        // setDecoderMode also writes the mode back, logs it and calls rebuildPlayers, so every
        // visit to Settings recreates both players.
        setDecoderMode(decoderMode)
        // 恢复 SysInfo
        sysInfoEnabled = prefs.getBoolean("sys_info_enabled", false)
        btnSysInfoToggle.text = if (sysInfoEnabled) "已开启" else "已关闭"
        btnSysInfoToggle.setTextColor(if (sysInfoEnabled) 0xFF3FB950.toInt() else 0xFF8B949E.toInt())
        sysInfoPanel.visibility = if (sysInfoEnabled) android.view.View.VISIBLE else android.view.View.GONE
        // startSysInfoUpdater removes any running ticker first, so repeated visits keep a single
        // ticker.
        if (sysInfoEnabled) startSysInfoUpdater()
        // 日志上报开关状态
        btnErrorReportToggle.text = if (errorReportEnabled) "已开启" else "已关闭"
        btnErrorReportToggle.setTextColor(if (errorReportEnabled) 0xFF3FB950.toInt() else 0xFF8B949E.toInt())
        refreshLogUI()
    }

    // ═══════════════════════════════════════════════════════════════
    // 本地日志
    // ═══════════════════════════════════════════════════════════════


    // ═══════════════════════════════════════════════════════════════
    // 解码器 / 代理
    // ═══════════════════════════════════════════════════════════════


    fun showPlayerStatusUI(msg: String) {
        playerStatus.visibility = android.view.View.VISIBLE
        tvPlayerStatus.text = msg
        // The spinner is looked up by id on each call; showPlayerErrorUI is the same but hides it.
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
        // The episode bar shows in live fullscreen or when an episode list exists; the step
        // buttons follow canShowPrev and canShowNext.
        playerEpisodeBar.visibility = if (fullscreenEpisodes.isEmpty() && !isLiveFullscreen) android.view.View.GONE else android.view.View.VISIBLE
    }

    // ═══════════════════════════════════════════════════════════════
    // 时钟
    // ═══════════════════════════════════════════════════════════════


    private fun startClock() {
        // Runs the ticker once, at once, on the calling thread.
        clockRunnable.run()
    }

    // ══════════════════════════════ 状态 ══════════════════════════════








    // ══════════════════════════════ 详情浮层 ══════════════════════════════




    // ══════════════════════════════ VOD 专属状态 ══════════════════════════════






    // ══════════════════════════════ QR 轮询 ══════════════════════════════


    // ══════════════════════════════ VOD 播放 ══════════════════════════════

    fun startVodPlayback(url: String, progressKey: String, title: String) {
        // Stores the url before any proxy wrapping, so currentResolvedUrl holds the source
        // address.
        currentResolvedUrl = url

        // Only "always" wraps the url through the server here; in auto mode the fullscreen steps
        // resolve through ProxyManager instead.
        val shouldProxy = proxyMode == "always"

        val playUrl = if (shouldProxy) {
            // Both the source url and the family id are URL-encoded into the stream-proxy query.
            val encodedUrl = URLEncoder.encode(url, "UTF-8")
            val familyId = this.familyId
            val server = currentServer
            "$server/api/video/stream-proxy?url=$encodedUrl&family_id=${URLEncoder.encode(familyId, "UTF-8")}"
        } else {
            url
        }

        addLog("INFO", "VOD播放URL: $playUrl (proxy=$shouldProxy, mode=$proxyMode)")

        val saved = getSavedProgress(progressKey)

        // Without a player (before initPlayers or after onDestroy) nothing plays, though
        // currentResolvedUrl and the log line are already recorded.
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
        // The seek comes after prepare and before play. It happens only when more than 3 s was
        // saved, matching the 3 s floor in savePlaybackProgress.
        if (saved > 3000L) {
            player.seekTo(saved)
            showToast("已恢复到上次播放位置")
        }
        player.play()
    }

    fun stopQrPolling() {
        qrPolling = false
        mainHandler.removeCallbacks(qrPollRunnable)
    }

    // ══════════════════════════════ 测试连接 ══════════════════════════════

    private fun testConnection() {
        // The result view is shown before the server check, so a blank server shows the
        // not-connected text at once.
        tvTestResult.text = "测试中…"
        tvTestResult.visibility = View.VISIBLE
        val server = currentServer
        if (server.isBlank()) {
            tvTestResult.text = "❌ 未连接服务器"
            return
        }
        CoroutineScope(Dispatchers.IO).launch { ServerPingTask(server, this@CarActivity).run() }
    }

    private fun toggleErrorReport() {
        // Persisted in car_settings, where loadSettings reads it at the next start.
        errorReportEnabled = !errorReportEnabled
        getSharedPreferences("car_settings", MODE_PRIVATE)
            .edit().putBoolean("error_report", errorReportEnabled).apply()
        btnErrorReportToggle.text = if (errorReportEnabled) "已开启" else "已关闭"
        btnErrorReportToggle.setTextColor(if (errorReportEnabled) 0xFF3FB950.toInt() else 0xFF8B949E.toInt())
        showToast(if (errorReportEnabled) "错误上报已开启" else "错误上报已关闭")
    }

    private fun toggleHttpProxy() {
        // Needs a saved address. Flipping the flag rebuilds http so new requests see the change.
        val proxyUrl = prefs.getString("http_proxy", "") ?: ""
        if (proxyUrl.isBlank()) {
            showToast("请先输入并保存代理地址")
            return
        }
        val current = prefs.getBoolean("http_proxy_enabled", false)
        val newVal = !current
        prefs.edit().putBoolean("http_proxy_enabled", newVal).apply()
        http = buildHttpClient()
        updateProxyStatusUI()
        showToast(if (newVal) "代理已开启" else "代理已关闭")
        addLog("INFO", if (newVal) "HTTP 代理已开启: $proxyUrl" else "HTTP 代理已关闭")
    }

    // ── 系统信息悬浮窗 ─────────────────────────────────────────────────────

    private fun toggleSysInfo() {
        // Turning off removes the ticker from mainHandler; turning on restarts it with fresh
        // baselines.
        sysInfoEnabled = !sysInfoEnabled
        prefs.edit().putBoolean("sys_info_enabled", sysInfoEnabled).apply()
        btnSysInfoToggle.text = if (sysInfoEnabled) "已开启" else "已关闭"
        btnSysInfoToggle.setTextColor(if (sysInfoEnabled) 0xFF3FB950.toInt() else 0xFF8B949E.toInt())
        sysInfoPanel.visibility = if (sysInfoEnabled) View.VISIBLE else View.GONE
        sysInfoOverlay.visibility = if (sysInfoEnabled) View.VISIBLE else View.GONE
        if (sysInfoEnabled) startSysInfoUpdater() else sysInfoRunnable?.let { mainHandler.removeCallbacks(it) }
    }

    private fun startSysInfoUpdater() {
        // The old ticker is removed first, so only one runs at a time.
        sysInfoRunnable?.let { mainHandler.removeCallbacks(it) }
        lastRxBytes = TrafficStats.getTotalRxBytes()
        lastRxTime = System.currentTimeMillis()

        sysInfoRunnable = SysInfoTicker(this)

        mainHandler.post(sysInfoRunnable!!)
    }

    private fun toggleVodMenu() {
        // Ignored while video is off.
        if (!videoFeatureEnabled) return
        vodMenuExpanded = !vodMenuExpanded
        vodSubMenu.visibility = if (vodMenuExpanded) View.VISIBLE else View.GONE
        navVod.text = if (vodMenuExpanded) "▼  点播" else "▶  点播"
        // 展开点播时，如果当前不在点播子 tab，切到历史
        if (vodMenuExpanded) {
            if (currentTab !in listOf(CarTab.RECOMMEND, CarTab.SEARCH, CarTab.HISTORY)) {
                switchTab(CarTab.HISTORY)
            }
        }
    }

    // ══════════════════════════════ 全屏导航按钮 ══════════════════════════════

    private fun updateFullscreenNavButtons() {
        // In live mode, prev is enabled from index 1 and next before the last channel; e.g. with 5
        // channels at index 4, only prev shows.
        if (isLiveFullscreen) {
            btnPlayerPrev.text = "« 上一频道"
            btnPlayerNext.text = "下一频道 »"
            canShowPrev = liveChannelIndex > 0
            canShowNext = liveChannelIndex < liveChannels.size - 1
        } else {
            // Without an episode list, both buttons hide and their labels are left as they were.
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
        // Visibility is applied only while the bar is open; showPlayerTopBar applies the flags
        // when the bar opens.
        if (playerTopBar.visibility == View.VISIBLE) {
            btnPlayerPrev.visibility = if (canShowPrev) View.VISIBLE else View.GONE
            btnPlayerNext.visibility = if (canShowNext) View.VISIBLE else View.GONE
        }
    }

    // ══════════════════════════════ 功能菜单显隐 ══════════════════════════════

    fun updateVideoFeatureEntry() {
        // When the feature is off, the live and VOD entries hide and both players stop. A video
        // tab is also replaced by SETTINGS, unless the login overlay is showing.
        navVod.visibility = if (videoFeatureEnabled) View.VISIBLE else View.GONE
        navLive.visibility = if (videoFeatureEnabled) View.VISIBLE else View.GONE

        // The VOD submenu is expanded exactly when the feature is on.
        vodMenuExpanded = videoFeatureEnabled
        vodSubMenu.visibility = if (videoFeatureEnabled) View.VISIBLE else View.GONE
        if (!videoFeatureEnabled) {
            navVod.text = "▶  点播"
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
        // Unlike flushLogs, this keeps the buffer. The lines are joined before the start message
        // is added, so that message is not part of this upload.
        if (logBuffer.isEmpty()) {
            showToast("暂无日志可上传")
            return
        }
        val u = baseUrl.trimEnd('/')
        val logContent = logBuffer.joinToString("\n")
        addLog("INFO", "开始上传日志...")
        CoroutineScope(Dispatchers.IO).launch { carLogUpload(u, logContent) }
    }

    // ══════════════════════════════ 鉴权 ══════════════════════════════

    private fun verifyAuth() {
        // Runs familyDashboardLoader on IO with the current server.
        val u = baseUrl.trimEnd('/')
        CoroutineScope(Dispatchers.IO).launch { familyDashboardLoader(u, this@CarActivity) }
    }

    // ══════════════════════════════ 日志 ══════════════════════════════

    fun addLog(level: String, msg: String) {
        val ts  = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        val line = "[$ts][$level] $msg"
        logBuffer.add(line)
        // Example: when a 501st line arrives, the oldest line is removed, keeping 500.
        if (logBuffer.size > 500) logBuffer.removeAt(0)
    }

    // ══════════════════════════════ 生命周期 ══════════════════════════════

    override fun onBackPressed() {
        // Closes the top-most layer in this order: photo viewer, player, detail. Only when none is
        // open does back reach the default handling.
        when {
            photoViewer.visibility == View.VISIBLE -> closePhotoViewer()
            playerContainer.visibility  == View.VISIBLE -> closeVodPlayer()
            detailOverlay.visibility    == View.VISIBLE -> closeDetail()
            else                                        -> super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Progress is saved before the players are released, because it reads the VOD player's
        // position.
        savePlaybackProgress()
        stopQrPolling()
        sysInfoRunnable?.let { mainHandler.removeCallbacks(it) }
        // Removes every pending callback and message on mainHandler, including QR polling and the
        // toast and update-check runnables.
        mainHandler.removeCallbacksAndMessages(null)
        livePlayer?.release()
        // Setting the players to null makes any later ?. calls do nothing.
        livePlayer = null
        vodPlayer?.release()
        vodPlayer = null
    }

    override fun onPause() {
        super.onPause()
        // Only the live player is paused; VOD progress is saved.
        livePlayer?.pause()
        savePlaybackProgress()
    }

    override fun onResume() {
        super.onResume()
        applyImmersiveMode()
        // Removing first keeps at most one pending update check across repeated resumes.
        mainHandler.removeCallbacks(updateCheckRunnable)
        mainHandler.postDelayed(updateCheckRunnable, 10_000)  // 10秒后检查更新
        // 已授权时拉取功能配置
        if (isAuthorized()) {
            fetchVideoFeatureConfig()
        }
    }
}
