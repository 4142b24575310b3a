package com.torredex.app

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.car.CarCardAdapter
import app.car.CarTab
import app.car.ChannelAdapter
import app.car.EpisodeItem
import app.car.LiveChannel
import app.car.LivePlaybackLoader
import app.car.StreamUrlResolver
import app.car.VodCard
import app.car.VodDetailTask
import base.BaseActivity
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import util.UrlResolver

class CarActivity : BaseActivity() {

    // ═══════════════════════════════════════════════════
    //  状态
    // ═══════════════════════════════════════════════════
    var baseUrl: String = ""

    var videoFeatureEnabled = false
    val vodItems = mutableListOf<VodCard>()

    val liveChannels = mutableListOf<LiveChannel>()

    // ═══════════════════════════════════════════════════
    //  视图引用
    // ═══════════════════════════════════════════════════
    private lateinit var mainPanel: LinearLayout
    lateinit var vodAdapter: CarCardAdapter
    lateinit var liveAdapter: ChannelAdapter
    
    // Detail overlay
    private lateinit var detailOverlay: LinearLayout
    private lateinit var detailTitle: TextView
    private lateinit var detailMetaContainer: LinearLayout
    lateinit var detailDesc: TextView
    lateinit var detailEpisodes: LinearLayout
    private lateinit var detailPoster: ImageView

    // Player
    var livePlayer: ExoPlayer? = null
    private lateinit var livePlayerView: StyledPlayerView
    private lateinit var playerView: StyledPlayerView       // fullscreen
    private lateinit var playerContainer: FrameLayout
    // Live currently selected channel index
    private var liveChannelIndex = -1
    private var isLiveFullscreen = false
    private var currentVodUrl = ""; private var currentVodTitle = ""
    private lateinit var playerEpisodeBar: HorizontalScrollView
    private lateinit var playerEpisodeList: LinearLayout
    // Episodes shown in the player bar during VOD playback
    var fullscreenEpisodes: MutableList<EpisodeItem> = mutableListOf()
    var fullscreenEpisodeIndex: Int = -1
    private var fullscreenShowTitle: String = ""

    lateinit var tvLiveChannelName: TextView

    // Player title
    private lateinit var tvPlayerTitle: TextView

    private lateinit var tvLogCount: TextView
    private lateinit var tvLogContent: TextView

    private val logBuffer = mutableListOf<String>()

    /**
     * LIVE, RECOMMEND, SEARCH and HISTORY are the video tabs; every other CarTab is not.
     */
    private fun isVideoTab(tab: CarTab) = tab in listOf(CarTab.LIVE, CarTab.RECOMMEND, CarTab.SEARCH, CarTab.HISTORY)

    // ═══════════════════════════════════════════════════
    //  加载历史
    // ═══════════════════════════════════════════════════
    private fun loadHistory() {
        showLoading("加载历史记录…")
        try {
            val historyJson = prefs.getString("vod_history", "[]") ?: "[]"
            val arr = JSONArray(historyJson)
            val items = mutableListOf<VodCard>()
            for (i in 0 until arr.length()) {
                // Entries that are not JSON objects are skipped, so one bad record does not drop
                // the whole history.
                val obj = arr.optJSONObject(i) ?: continue
                val url = obj.optString("url", ""); val title = obj.optString("title", "")
                val time = obj.optLong("time", 0)
                // A missing or zero time leaves the subtitle empty instead of formatting the
                // epoch.
                val timeStr = if (time > 0) SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(time)) else ""
                items.add(VodCard(url, title, "", "", timeStr, "", "历史", "", "", ""))
            }
            if (items.isNotEmpty()) {
                val cp = items[0]
                val prog = getSavedProgress(cp.id)
                // The resume entry is only offered when saved progress is over 3000 ms. For
                // example, 185000 ms gives m = 3 and s = 5, shown as "3:05".
                if (prog > 3000) {
                    val m = prog / 60000; val s = (prog % 60000) / 1000
                    val label = String.format("%d:%02d", m, s)
                    // Inserting at index 0 puts the resume card ahead of the most recent history
                    // entry, which stays in the list as well.
                    items.add(0, VodCard(cp.id, "▶ 继续: ${cp.name}", "", "", "上次 $label", "", "继续播放", "", "", ""))
                }
            }
            hideLoading()
            vodItems.clear(); vodItems.addAll(items); vodAdapter.notifyDataSetChanged()
            // Any parse failure hides the spinner and leaves vodItems as it was before the load.
            if (items.isEmpty()) showToast("暂无播放记录")
        } catch (e: Exception) { hideLoading(); showToast("加载历史失败") }
    }

    private fun normalizeMediaUrl(url: String): String {
        // Absolute http(s) urls pass through unchanged; anything else is resolved against baseUrl
        // with its trailing slashes removed.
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
            Glide.with(this).load(vod.poster).override(200, 280).A().into(detailPoster)
        }
        // Old meta chips are cleared first because the overlay is reused for each title; blank
        // fields get no chip.
        detailMetaContainer.removeAllViews()
        listOf(vod.typeName, vod.year, vod.area, vod.remarks).filter { it.isNotBlank() }.forEach { text ->
            val tv = TextView(this).apply {
                this.text = text; setTextColor(0xFF8B949E.toInt()); textSize = 12f
                setPadding(dp(10), dp(3), dp(10), dp(3)); setBackgroundColor(0x1A1E88E5)
            }
            detailMetaContainer.addView(tv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { setMargins(0, 0, dp(8), dp(4)) })
        }
        // 获取完整详情（含播放源线路+剧集）
        detailEpisodes.removeAllViews()
        // This placeholder stays until renderEpisodeButtons clears the container.
        val loadingEp = TextView(this).apply { text = "加载选集…"; setTextColor(0xFF8B949E.toInt()); textSize = 12f }
        detailEpisodes.addView(loadingEp)

        // 异步获取完整详情
        loadDetailEpisodes(vod)
    }

    /** 渲染剧集按钮 —— 横向按钮行 */
    fun renderEpisodeButtons(showTitle: String, episodes: List<EpisodeItem>) {
        detailEpisodes.removeAllViews()
        // An empty episode list shows a placeholder in place of an empty row.
        if (episodes.isEmpty()) {
            val noEp = TextView(this).apply { text = "暂无播放源"; setTextColor(0xFF8B949E.toInt()); textSize = 12f }
            detailEpisodes.addView(noEp); return
        }
        val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
        episodes.forEachIndexed { epIdx, ep ->
            val btn = Button(this).apply {
                text = ep.name; setTextColor(0xFFE6EDF3.toInt()); textSize = 12f
                setBackgroundColor(0x141E88E5); setPadding(dp(16), dp(8), dp(16), dp(8))
                // Zeroing both the widget and view minimum sizes lets the buttons shrink to their
                // text plus padding.
                minWidth = 0; minimumWidth = 0; minHeight = 0; minimumHeight = 0
                setOnClickListener {
                    closeDetail()
                    // The full episode list and the clicked index are copied into the fullscreen
                    // state before playback, so the player bar can switch episodes after the
                    // detail overlay closes.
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
        // baseUrl is captured before launching, so the background task uses the value at the
        // moment the detail was opened.
        val currentBaseUrl = baseUrl.trimEnd('/')
        CoroutineScope(Dispatchers.IO).launch(block = VodDetailTask(currentBaseUrl, vod, this@CarActivity, null))
    }

    // ═══════════════════════════════════════════════════
    //  播放直播
    // ═══════════════════════════════════════════════════
    fun playLiveChannel(index: Int) {
        // A gated account gets a toast and nothing else, and the selected channel stays as it is.
        if (!videoFeatureEnabled) {
            showToast("该账号暂未开通影视功能")
            return
        }
        // Out-of-range indexes are ignored without any change to the current selection.
        if (index < 0 || index >= liveChannels.size) return
        liveChannelIndex = index
        val channel = liveChannels[index]
        tvLiveChannelName.text = channel.name
        liveAdapter.selectedIndex = index
        liveAdapter.notifyDataSetChanged()

        addLog("INFO", "播放直播: ${channel.name} url=${channel.url}")
        CoroutineScope(Dispatchers.IO).launch(block = LivePlaybackLoader(this@CarActivity, channel, null))
    }

    // 把正在播放的直播切到全屏播放器
    private fun liveGoFullscreen() {
        if (liveChannelIndex < 0 || liveChannelIndex >= liveChannels.size) return
        isLiveFullscreen = true
        // Clearing the episode list and resetting the index to -1 means the bar renders channels
        // only, since isLiveFullscreen takes the first branch.
        fullscreenEpisodes.clear()
        fullscreenEpisodeIndex = -1
        val channel = liveChannels[liveChannelIndex]
        // Detach the preview view before attaching the same player to the fullscreen view, so one
        // ExoPlayer instance moves across without being rebuilt and playback continues.
        livePlayerView.setPlayer(null)
        playerView.setPlayer(livePlayer)
        playerView.setUseController(true)
        playerView.setControllerAutoShow(true)
        playerView.setControllerShowTimeoutMs(5000)
        playerContainer.visibility = View.VISIBLE
        mainPanel.visibility = View.GONE
        tvPlayerTitle.text = channel.name
        // An empty VOD url marks this fullscreen session as live, and the live channel name stands
        // in as the title.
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
        playerEpisodeList.removeAllViews()
        if (isLiveFullscreen) {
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
                        // Tapping the episode already playing does not restart it; it only brings
                        // back the top bar.
                        if (i != fullscreenEpisodeIndex) {
                            fullscreenEpisodeIndex = i
                            playVod(ep.url, "$fullscreenShowTitle - ${ep.name}")
                        }
                        showPlayerTopBar()
                    }
                }
                playerEpisodeList.addView(btn, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { setMargins(0, 0, dp(4), 0) })
            }
            // Scroll only when the selected index is past the first entry, since index 0 already
            // sits at the start of the bar; post() defers it until the buttons have been laid out
            // and have a valid left.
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
        // Picking the current channel again skips re-resolving the stream and only shows the top
        // bar.
        if (index != activity.liveChannelIndex) {
            activity.liveChannelIndex = index; activity.tvPlayerTitle.text = ch.name
            activity.liveAdapter.selectedIndex = index; activity.liveAdapter.notifyDataSetChanged()
            activity.updateFullscreenNavButtons(); activity.renderPlayerEpisodeBar()
            activity.addLog("INFO", "直播全屏选台: ${ch.name}")
            // Stream resolution runs on the IO dispatcher so network work stays off the main
            // thread; the selection UI is updated before it starts.
            CoroutineScope(Dispatchers.IO).launch(block = StreamUrlResolver(activity, ch, null))
        }
        activity.showPlayerTopBar()
    }

    fun refreshLogUI() {
        tvLogCount.text = "共 ${logBuffer.size} 条"
        // 最新的日志在前，最多显示 200 条
        tvLogContent.text = if (logBuffer.isEmpty()) "暂无日志" else logBuffer.takeLast(200).reversed().joinToString("\n")
    }
}
