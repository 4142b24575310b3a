package com.torredex.app

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import base.BaseActivity
import app.car.CarTab
import app.car.ChannelAdapter
import app.car.LiveChannel
import app.car.QualityOption
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import okhttp3.OkHttpClient

class CarActivity : BaseActivity() {

    // ─── OkHttp 客户端 ────────────────────────────────────────────────────
    lateinit var http: OkHttpClient

    // ─── 状态变量 ─────────────────────────────────────────────────────────
    var livePlayer: ExoPlayer? = null
    var vodPlayer: ExoPlayer? = null
    var videoFeatureEnabled = false
    var vodProxyRetried = false

    private var currentTab        = CarTab.RECOMMEND
    private var liveChannelIndex  = 0
    private var liveGroupIndex    = 0
    val liveChannels      = mutableListOf<LiveChannel>()
    val liveGroupNames    = mutableListOf<String>()
    val liveGroupMap      = mutableMapOf<String, MutableList<LiveChannel>>()
    private var photoList: List<Any> = emptyList()
    private var photoIndex        = 0
    private var currentVodUrl     : String? = null
    private var currentVodTitle   : String? = null
    var fullscreenEpisodeIndex   = 0      // 全屏剧集选集当前索引
    private var fullscreenShowTitle: String? = null  // 全屏剧集名称（不含集数）
    private var currentQualityIndex = 0       // 当前画质档索引
    // 画质选项列表
    private val qualityOptions    = mutableListOf<QualityOption>()

    // ─── 代理模式 ─────────────────────────────────────────────────────────
    var proxyMode    : String = "auto"   // auto / always / direct
    private var decoderMode   : String = "auto"   // auto / hw / sw

    // ─── UI 引用 ──────────────────────────────────────────────────────────
    private lateinit var navRecommend    : TextView
    private lateinit var navHistory      : TextView
    private lateinit var navVod          : TextView
    private lateinit var navSearch       : TextView
    private lateinit var navLive         : TextView
    private lateinit var navSettings     : TextView
    private lateinit var tvTopTitle      : TextView
    private lateinit var tvPlayerTitle   : TextView
    private lateinit var searchContainer : LinearLayout
    private lateinit var vodPanel        : LinearLayout
    private lateinit var livePanel       : LinearLayout
    private lateinit var galleryPanel    : LinearLayout
    private lateinit var settingsPanel   : ScrollView
    private lateinit var qualityPanel    : LinearLayout
    private lateinit var etSearch        : EditText
    private lateinit var livePlayerView  : StyledPlayerView

    lateinit var liveAdapter        : ChannelAdapter
    // ─── 设置面板 UI ──────────────────────────────────────────────────────
    private lateinit var tvFamilyBadge     : TextView
    private lateinit var btnLogout         : Button
    private lateinit var filterBar         : LinearLayout
    private lateinit var btnProxyAuto      : Button
    private lateinit var btnProxyAlways    : Button
    private lateinit var btnProxyDirect    : Button
    private lateinit var btnDecoderHW      : Button
    private lateinit var btnDecoderSW      : Button
    private lateinit var btnDecoderAuto    : Button
    private lateinit var tvProxyDesc       : TextView
    private lateinit var tvDecoderDesc     : TextView

    private val tabTitles = mapOf(
        CarTab.RECOMMEND to "推荐", CarTab.HISTORY to "历史",
        CarTab.SEARCH to "搜索", CarTab.LIVE to "直播",
        CarTab.SETTINGS to "设置"
    )

    // ─── 解码器偏好 ───────────────────────────────────────────────────────
    private fun setDecoderMode(mode: String) {
        // The mode is stored before the players are rebuilt, so the rebuilt players can read the
        // new value.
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
        // Tabs that play video are redirected to settings while video is disabled. The recursion
        // ends because SETTINGS is not a video tab; if it ever were, this would never return.
        if (!videoFeatureEnabled && isVideoTab(tab)) {
            switchTab(CarTab.SETTINGS)
            return
        }
        // 离开直播时动态移除 VideoSurface
        if (currentTab == CarTab.LIVE && tab != CarTab.LIVE) {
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
        // "视频" is a group entry: it lights for RECOMMEND, SEARCH and HISTORY, while the three
        // sub-tabs below get their own blue bold highlight.
        navVod.setTextColor(if (tab in vodGroupTabs) 0xFFE6EDF3.toInt() else 0xFF8B949E.toInt())
        navVod.setBackgroundColor(if (tab in vodGroupTabs) 0x1A1E88E5 else 0)
        navLive.setTextColor(if (tab == CarTab.LIVE) 0xFFE6EDF3.toInt() else 0xFF8B949E.toInt())
        navLive.setBackgroundColor(if (tab == CarTab.LIVE) 0x1A1E88E5 else 0)
        navSettings.setTextColor(if (tab == CarTab.SETTINGS) 0xFFE6EDF3.toInt() else 0xFF8B949E.toInt())
        navSettings.setBackgroundColor(if (tab == CarTab.SETTINGS) 0x1A1E88E5 else 0)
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
                loadLiveChannels()
                // liveChannelIndex starts at 0 and is never set negative here, so this always
                // replays the current channel right after the list reload is requested.
                if (liveChannelIndex >= 0) playLiveChannel(liveChannelIndex)
            }
            CarTab.RECOMMEND, CarTab.HISTORY -> {
                vodPanel.visibility = View.VISIBLE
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
        if (qualityPanel.visibility == View.VISIBLE ) {
            qualityPanel.visibility = View.GONE
            return
        }
        // Buttons are rebuilt on every open so the highlight follows currentQualityIndex; closing
        // just hides the panel.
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
                    // The captured index i is kept in memory and in prefs, then applied to the
                    // track selector before the panel closes.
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
        // The player top bar is shown along with the panel so the panel is not left open with the
        // bar hidden.
        showPlayerTopBar()
    }

    // ─── 设置页 UI ────────────────────────────────────────────────────────

    fun updateFamilyBadge() {
        val name = prefs.getString("family_name", "")?.trim() ?: ""
        val id   = familyId
        // With no family name, the last six characters of the id are shown, e.g. "abc123456789" →
        // "456789"; an id shorter than six shows whole, a blank id shows "未绑定".
        val showName = if (name.isBlank()) id.takeLast(6).let { if (id.isBlank()) "未绑定" else it } else name
        tvFamilyBadge.text = showName
        // Logout is offered only when an id exists, whatever name is stored.
        btnLogout.visibility = if (id.isNotBlank()) View.VISIBLE else View.GONE
    }

    // ─── 直播频道同步 ─────────────────────────────────────────────────────
    private fun updateLiveChannelList() {
        // Group index 0 means "all channels"; index n ≥ 1 maps to liveGroupNames[n - 1], so group
        // names are offset by one from the selector.
        val channels = if (liveGroupIndex == 0) {
            liveChannels
        } else {
            val groupName = liveGroupNames.getOrNull(liveGroupIndex - 1) ?: ""
            // An out-of-range index or a name missing from the map gives an empty list instead of
            // throwing.
            liveGroupMap[groupName] ?: emptyList()
        }
        // The adapter is handed liveChannels or the group's mutable list itself, so later changes
        // to those lists reach the adapter on the next notify.
        liveAdapter.channels = channels
        liveAdapter.notifyDataSetChanged()
    }

    // ─── 图集查看器 ───────────────────────────────────────────────────────
    private fun updatePhotoViewer() {
        if (photoList.isNotEmpty()) {
            // 用Glide加载图片
            val item = photoList[photoIndex]
            // No target is given to this request, so nothing is displayed by this call alone.
            Glide.with(this).load(item)
        }
    }

    // ─── 代理设置 UI ──────────────────────────────────────────────────────
    private fun updateProxyButtons() {
        val mode = proxyMode
        val proxyButtons = listOf(btnProxyAuto to "auto", btnProxyAlways to "always", btnProxyDirect to "direct")
        proxyButtons.forEach { (btn, m) ->
            btn.setTextColor(if (m == mode) 0xFFE6EDF3.toInt() else 0xFF8B949E.toInt())
            btn.backgroundTintList = android.content.res.ColorStateList.valueOf(if (m == mode) 0xFF1E88E5.toInt() else 0xFF21262D.toInt())
        }
        // Any mode other than "always" or "direct", including "auto", shows the fallback
        // description.
        tvProxyDesc.text = when (mode) {
            "always" -> "始终云服务转接（稳定但延迟高）"
            "direct" -> "始终直连（最快，TLS 1.2 已启用）"
            else     -> "优先直连，失败自动切云服务转接"
        }
    }
}
