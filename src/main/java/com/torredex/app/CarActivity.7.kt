package com.torredex.app

import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlayer
import g.BaseActivity
import app.car.CarCardAdapter
import app.car.IptvChannelsLoader
import app.car.PlayVodLoader
import app.car.QrStatusPoller
import app.car.QualityOption
import app.car.VideoListLoader
import app.car.VodCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CarActivity : BaseActivity() {

    // ─────────── 配置 ───────────
    val prefs: SharedPreferences by lazy { getSharedPreferences(CAR_PREFS, MODE_PRIVATE) }
    var baseUrl = ""
    /**
     * Read fresh from prefs on every access, trimmed, with a missing value read as "", so a
     * cleared key shows up at once as a blank id.
     */
    val familyId: String get() = prefs.getString("family_id", "")?.trim().orEmpty()
    private val personId: String get() = prefs.getString("person_id", "")?.trim().orEmpty()
    private val phone: String get() = prefs.getString("person_phone", "")?.trim().orEmpty()

    /**
     * Authorization rests only on a non-blank family id; person id and phone are not checked.
     */
    private fun isAuthorized() = familyId.isNotBlank()

    /**
     * Clears the stored credentials first, so that the overlay and badge updates below already see
     * a blank family id and a disabled video feature.
     */
    fun handleUnauthorized() {
        prefs.edit()
            .remove("family_id").remove("family_name")
            .remove("person_id").remove("account_name")
            .remove("person_phone").remove("device_token")
            .remove("feature_video_enabled").apply()
        // Kept in step with the removed "feature_video_enabled" key, so that playVod refuses
        // playback right away instead of waiting for a reload.
        videoFeatureEnabled = false
        updateVideoFeatureEntry()
        showAuthOverlay()
        updateFamilyBadge()
    }

    // ─────────── 数据 ───────────
    val vodItems = mutableListOf<VodCard>()
    lateinit var vodAdapter: CarCardAdapter
    val vodCache = mutableMapOf<String, List<VodCard>>()

    // ─────────── 播放提示屏 ───────────
    private lateinit var etSearch: EditText
    private lateinit var mainPanel: LinearLayout
    private lateinit var authOverlay: LinearLayout
    private lateinit var loadingPanel: LinearLayout
    private lateinit var rvContent: RecyclerView
    private lateinit var tvPlayerTitle: TextView
    private lateinit var playerContainer: android.widget.FrameLayout
    private lateinit var btnPlayerQuality: Button
    private lateinit var btnPlayerPrev: Button
    private lateinit var btnPlayerNext: Button
    private lateinit var playerTopBar: LinearLayout
    private lateinit var playerStatus: LinearLayout
    private lateinit var qualityPanel: LinearLayout
    private lateinit var playerEpisodeBar: android.widget.HorizontalScrollView

    // ─────────── 相册 ───────────
    private lateinit var photoViewer: android.widget.FrameLayout
    private var photoList: MutableList<Any> = mutableListOf()
    private var photoIndex = 0

    // ─────────── 播放器 ───────────
    var livePlayer: ExoPlayer? = null; var vodPlayer: ExoPlayer? = null

    // ─────────── 播放状态 ───────────
    private var currentVodUrl: String? = null
    private var currentVodTitle: String? = null
    var vodProxyRetried = false
    var liveLoaded = false; var sysInfoEnabled = false

    // ─────────── 系统信息 ───────────
    private lateinit var sysInfoOverlay: LinearLayout

    // ─────────── 清晰度 ───────────
    private val qualityOptions = listOf<QualityOption>()
    private var currentQualityIndex = 0

    var proxyMode = "auto"  // auto|always|direct

    // ═══ 视频功能开通 ═══
    var videoFeatureEnabled = false

    // ═══════════════════════════════════════════════════════════
    // 初始化
    // ═══════════════════════════════════════════════════════════

    private fun loadLiveChannels() {
        // Once the channels are loaded, later calls do nothing.
        if (liveLoaded) return
        // The trailing slash is trimmed so endpoint paths can be appended without a double slash.
        val endpoint = baseUrl.trimEnd('/')
        CoroutineScope(Dispatchers.IO).launch {
            IptvChannelsLoader(endpoint, this@CarActivity)
        }
    }



    private fun loadGallery() {
        showToast("相册功能已移除")
    }

    fun openPhotoViewer(items: List<Any>, index: Int) {
        photoList.clear()
        // Only map entries are kept, so a list of other types ends up empty and the viewer stays
        // closed.
        photoList.addAll(items.filterIsInstance<Map<*, *>>())
        // Returns before any view changes, so an empty input leaves the viewer as it was.
        if (photoList.isEmpty()) return
        // Clamped only from above: an index past the end opens the last photo. The empty check
        // above keeps size - 1 at zero or more.
        photoIndex = index.coerceAtMost(photoList.size - 1)
        photoViewer.visibility = View.VISIBLE
        updatePhotoViewer()
    }

    // ═══════════════════════════════════════════════════════════
    // 推荐
    // ═══════════════════════════════════════════════════════════

    private fun loadRecommend() {
        val cacheKey = "vod_recommend"
        // On a cache hit the list is filled right away and the loading panel is never shown.
        vodCache[cacheKey]?.let { cached ->
            vodItems.clear(); vodItems.addAll(cached)
            vodAdapter.notifyDataSetChanged()
            return
        }
        // The loading panel stays up until hideLoading runs.
        showLoading("加载推荐…")
        val endpoint = baseUrl.trimEnd('/')
        CoroutineScope(Dispatchers.IO).launch {
            VideoListLoader(this@CarActivity, endpoint, cacheKey)
        }
    }

    // ═══════════════════════════════════════════════════════════
    // VOD
    // ═══════════════════════════════════════════════════════════

    fun parseVodList(arr: org.json.JSONArray?): List<VodCard> {
        // A null array gives an empty list instead of an error.
        if (arr == null) return emptyList()
        val list = mutableListOf<VodCard>()
        for (i in 0 until arr.length()) {
            // Entries that are not JSON objects are skipped, so the result can be shorter than the
            // array.
            val obj = arr.optJSONObject(i) ?: continue
            // Missing fields become "", so every card field is non-null. The title comes from the
            // "name" key.
            list.add(VodCard(
                id = obj.optString("id", ""),
                title = obj.optString("name", ""),
                pic = obj.optString("pic", ""),
                type = obj.optString("type", ""),
                year = obj.optString("year", ""),
                area = obj.optString("area", ""),
                remarks = obj.optString("remarks", ""),
                desc = obj.optString("desc", ""),
                sourceId = obj.optString("source", ""),
                sourceName = obj.optString("source_name", "")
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
        // History is saved before the player has loaded, so a title that later fails to play is
        // still recorded.
        saveToHistory(url, title)
        // Stop live player if active
        livePlayer?.stop()
        livePlayer?.clearVideoSurface()

        playerContainer.visibility = View.VISIBLE
        mainPanel.visibility = View.GONE

        tvPlayerTitle.text = title
        currentVodUrl = url; currentVodTitle = title
        // In "direct" mode the flag starts already set, so the proxy retry counts as used from the
        // start.
        vodProxyRetried = (proxyMode == "direct")
        showPlayerStatusUI("加载中...")

        // 全屏模式：显示换频道/选集按钮
        updateFullscreenNavButtons()
        renderPlayerEpisodeBar()
        showPlayerTopBar()
        CoroutineScope(Dispatchers.IO).launch {
            PlayVodLoader(this@CarActivity, url, title)
        }
    }

    // ═══════════════════════════════════════════════════════════
    // 授权 / 认证
    // ═══════════════════════════════════════════════════════════

    fun pollQrStatus() {
        val endpoint = baseUrl.trimEnd('/')
        CoroutineScope(Dispatchers.IO).launch {
            QrStatusPoller(endpoint, this@CarActivity)
        }
    }

    fun hideAuthOverlay() {
        authOverlay.visibility = View.GONE
        mainPanel.visibility = View.VISIBLE
    }

    // ═══════════════════════════════════════════════════════════
    // 系统
    // ═══════════════════════════════════════════════════════════

    private var decoderMode = "auto"
    private var errorReportEnabled = true

    private fun loadSettings() {
        val settings = getSharedPreferences("car_settings", MODE_PRIVATE)
        // proxy_mode and error_report are read from the "car_settings" file. The quality and
        // sys-info values come from the main prefs.
        proxyMode = settings.getString("proxy_mode", "auto") ?: "auto"
        errorReportEnabled = settings.getBoolean("error_report", true)
        currentQualityIndex = prefs.getInt("quality_index", 0).coerceAtMost(qualityOptions.size - 1)
        sysInfoEnabled = prefs.getBoolean("sys_info_enabled", false)
        // The overlay is always set to match the flag, so a stale visible state from the layout is
        // overridden.
        sysInfoOverlay.visibility = if (sysInfoEnabled) View.VISIBLE else View.GONE
        if (sysInfoEnabled) startSysInfoUpdater()
    }

    // ═══════════════════════════════════════════════════════════
    // 辅助
    // ═══════════════════════════════════════════════════════════

    private fun hideAllPlayerControls() {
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

        // Both players are released before initPlayers creates new ones.
        livePlayer?.release()
        vodPlayer?.release()

        initPlayers()
        addLog("INFO", "播放器已重建 (解码: $decoderMode)")
    }

    fun hideLoading() {
        // Hiding the loading panel also shows the content list.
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
     * Compares dotted versions part by part as integers, so "1.10" is newer than "1.9" (10 > 9).
     */
    fun isNewer(remote: String, local: String): Boolean {
        // Parts that are not plain integers are dropped, so "1.2-beta" reads as [1] alone.
        val r = remote.split(".").mapNotNull { it.toIntOrNull() }
        val l = local.split(".").mapNotNull { it.toIntOrNull() }
        val max = maxOf(r.size, l.size)
        for (i in 0 until max) {
            // The shorter list is padded with zeros, so "1.2" and "1.2.0" count as equal and the
            // result is false.
            val rv = r.getOrElse(i) { 0 }; val lv = l.getOrElse(i) { 0 }
            if (rv > lv) return true; if (rv < lv) return false
        }
        // Equal versions are not newer.
        return false
    }
}
