package com.torredex.app

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.torredex.car.R
import base.BaseActivity
import app.car.CarActionClickListener
import app.car.CarCardAdapter
import app.car.CarItemHandler
import app.car.CarOptionClickListener
import app.car.CarTab
import app.car.ChannelAdapter
import app.car.GroupAdapter
import app.car.ItemClickListener
import app.car.LiveChannel
import app.car.PhotoClickHandler
import car.VodItem
import nav.NavTabEntry

class CarActivity : BaseActivity() {

    // ===================== 视图引用 =====================
    private lateinit var mainPanel: LinearLayout
    private lateinit var authOverlay: LinearLayout
    private lateinit var navVod: TextView
    private lateinit var vodSubMenu: LinearLayout
    private lateinit var navLive: TextView
    private lateinit var navRecommend: TextView
    private lateinit var navHistory: TextView
    private lateinit var tvFamilyBadge: TextView
    private lateinit var btnLogout: Button
    /**
     * Not private, unlike most views here: code outside this class may update the clock and status
     * indicators directly.
     */
    lateinit var tvClock: TextView
    lateinit var statusDot: View
    lateinit var tvStatusText: TextView
    private lateinit var tvTopTitle: TextView
    private lateinit var searchContainer: LinearLayout
    private lateinit var etSearch: EditText
    private lateinit var btnSearch: Button
    private lateinit var navSearch: TextView
    private lateinit var contentContainer: FrameLayout

    // VOD
    private lateinit var vodPanel: LinearLayout
    private lateinit var filterBar: LinearLayout
    private lateinit var rvContent: RecyclerView
    private lateinit var loadingPanel: LinearLayout
    private lateinit var tvLoadingText: TextView

    // Live
    private lateinit var livePanel: LinearLayout
    private lateinit var livePlayerView: StyledPlayerView
    /**
     * Public, so the live channel name can be set from outside this class.
     */
    lateinit var tvLiveChannelName: TextView
    private lateinit var liveGroupTabs: LinearLayout
    private lateinit var rvLiveChannels: RecyclerView
    private lateinit var btnLiveFullscreen: Button

    // Settings
    private lateinit var navSettings: TextView
    private lateinit var settingsPanel: ScrollView
    private lateinit var tvSettingsServer: TextView
    private lateinit var btnTestConnect: Button
    /**
     * Public, so the connection test result can be written from outside this class.
     */
    lateinit var tvTestResult: TextView
    private lateinit var btnProxyAuto: Button
    private lateinit var btnProxyAlways: Button
    private lateinit var btnProxyDirect: Button
    private lateinit var tvProxyDesc: TextView
    private lateinit var btnErrorReportToggle: Button
    private lateinit var tvSettingsVersion: TextView
    private lateinit var btnDecoderAuto: Button
    private lateinit var btnDecoderHW: Button
    private lateinit var btnDecoderSW: Button
    private lateinit var tvDecoderDesc: TextView
    private lateinit var btnSysInfoToggle: Button
    private lateinit var sysInfoPanel: LinearLayout
    /**
     * Public, so the memory and network readouts can be refreshed from outside this class.
     */
    lateinit var tvSysMemory: TextView
    lateinit var tvSysNetwork: TextView
    private lateinit var btnUploadLogs: Button
    private lateinit var btnClearLogs: Button
    private lateinit var tvLogCount: TextView
    private lateinit var tvLogContent: TextView
    private lateinit var etProxyAddr: EditText
    private lateinit var btnProxySave: Button
    private lateinit var btnProxyClear: Button
    private lateinit var btnProxyToggle: Button
    private lateinit var btnProxyTypeHttp: Button
    private lateinit var btnProxyTypeSocks: Button
    private lateinit var tvProxyStatus: TextView

    // Gallery
    private lateinit var galleryPanel: LinearLayout
    private lateinit var rvGallery: RecyclerView
    private lateinit var galleryEmpty: LinearLayout

    // Detail overlay
    private lateinit var detailOverlay: LinearLayout
    private lateinit var detailPoster: ImageView
    private lateinit var detailTitle: TextView
    private lateinit var detailMetaContainer: LinearLayout
    /**
     * The description and episode container are public. Detail content can be filled in from
     * outside this class.
     */
    lateinit var detailDesc: TextView
    lateinit var detailEpisodes: LinearLayout
    private lateinit var btnDetailClose: Button

    // Player overlay
    private lateinit var playerContainer: FrameLayout
    private lateinit var playerView: StyledPlayerView
    private lateinit var playerTopBar: LinearLayout
    private lateinit var btnPlayerBack: Button
    private lateinit var tvPlayerTitle: TextView
    private lateinit var btnPlayerQuality: Button
    private lateinit var qualityPanel: LinearLayout
    private lateinit var playerEpisodeBar: HorizontalScrollView
    private lateinit var playerEpisodeList: LinearLayout
    private lateinit var btnPlayerPrev: Button
    private lateinit var btnPlayerNext: Button
    private lateinit var playerStatus: LinearLayout
    private lateinit var tvPlayerStatus: TextView

    // Sys info overlay
    private lateinit var sysInfoOverlay: LinearLayout
    /**
     * Public, so the overlay readouts can be updated from outside this class.
     */
    lateinit var tvOverlayMemory: TextView
    lateinit var tvOverlaySpeed: TextView
    lateinit var tvOverlayCpu: TextView

    // Photo viewer
    private lateinit var photoViewer: FrameLayout
    private lateinit var photoViewerImg: ImageView
    private lateinit var btnPhotoClose: Button
    private lateinit var btnPhotoPrev: Button
    private lateinit var btnPhotoNext: Button
    private lateinit var tvPhotoCounter: TextView

    // Auth overlay
    private lateinit var tvAuthUrl: TextView
    /**
     * The auth code and status are public, so they can be set from outside this class.
     */
    lateinit var tvAuthCode: TextView
    lateinit var tvAuthStatus: TextView
    private lateinit var btnAuthRefresh: Button
    private lateinit var btnAuthLogout: Button

    // Toast
    private lateinit var toastView: TextView

    // === Adapters ===
    lateinit var vodAdapter: CarCardAdapter
    lateinit var liveAdapter: ChannelAdapter
    private lateinit var galleryAdapter: GroupAdapter

    // === Lists ===
    val vodItems: MutableList<VodItem> = ArrayList()
    val liveChannels: MutableList<LiveChannel> = ArrayList()
    /**
     * Gallery groups are typed as Any, so the list can hold entries of more than one kind.
     */
    private val galleryGroups: MutableList<Any> = ArrayList()

    /**
     * Binds every view, builds the adapters and attaches the listeners, in that order. Listeners
     * and adapters read the lateinit fields, so each lookup must come before the first use of its
     * field. Reading a lateinit field before it is assigned throws
     * UninitializedPropertyAccessException. Call this only after the content view that holds these
     * ids has been set.
     */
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
        vodAdapter = CarCardAdapter(vodItems, CarItemHandler(this, 0))
        // VOD items are laid out as a grid of cards.
        rvContent.layoutManager = GridLayoutManager()
        rvContent.adapter = vodAdapter

        liveAdapter = ChannelAdapter(this, liveChannels, CarItemHandler(this, 1))
        // Live channels and gallery groups both scroll vertically in a single column.
        rvLiveChannels.layoutManager = LinearLayoutManager(RecyclerView.VERTICAL)
        rvLiveChannels.adapter = liveAdapter

        // The gallery adapter gets two callbacks: PhotoClickHandler for photos and a
        // CarItemHandler with index 2.
        galleryAdapter = GroupAdapter(this, galleryGroups, PhotoClickHandler(this), CarItemHandler(this, 2))
        rvGallery.layoutManager = LinearLayoutManager(RecyclerView.VERTICAL)
        rvGallery.adapter = galleryAdapter

        // === Listeners ===
        navVod.setOnClickListener(CarOptionClickListener(this, 0))
        navHistory.setOnClickListener(CarOptionClickListener(this, 10))
        navRecommend.setOnClickListener(CarOptionClickListener(this, 21))
        // Each tab entry pairs a sidebar view with the CarTab it opens. All three use
        // ItemClickListener with code 0, so the tab value is the only thing that tells them apart.
        for ((v, t) in arrayOf(NavTabEntry(navLive, CarTab.LIVE), NavTabEntry(navSearch, CarTab.SEARCH), NavTabEntry(navSettings, CarTab.SETTINGS))) {
            v.setOnClickListener(ItemClickListener(0, this, t))
        }

        androidx.activity.g_2.t(this, 29, btnSearch)
        // Returning true consumes the IME search action, so the keyboard does not run its default
        // handling. Any other action returns false and falls through to the system.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) { doSearch(); hideKeyboard(); true } else false
        }
        // CarActionClickListener codes 0–3 are separate from the option codes above. Both the
        // close button and a tap on the overlay background are wired here, with different codes.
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
        photoViewer.setOnClickListener(CarOptionClickListener(this, 25))
        // Auth
        androidx.activity.g_2.t(this, 26, btnAuthRefresh)
        androidx.activity.g_2.t(this, 27, btnAuthLogout)
        androidx.activity.g_2.t(this, 28, btnLogout)

        // These run last, after every view and adapter above has been assigned. Moving them
        // earlier risks touching a lateinit view before it is set.
        updateFamilyBadge()
        loadSettings()
    }

}
