package com.torredex.app

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.torredex.car.R
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName

class AccountAndNavigationTest : CarTestBase() {
    @get:Rule val name = TestName()

    /** Tests named videoOff… run against a copy of the data whose features say video_enabled=false. */
    override fun dataDir(): File {
        if (!name.methodName.startsWith("videoOff")) return super.dataDir()
        return dataWith("\"video_enabled\": true", "\"video_enabled\": false")
    }

    private fun rows(id: Int) = view<ViewGroup>(id).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun cards() = rows(R.id.rvContent).map { it.findViewById<TextView>(R.id.tvCardTitle).text.toString() }
    private fun panels() = listOf(R.id.vodPanel, R.id.livePanel, R.id.settingsPanel, R.id.galleryPanel).filter { shown(it) }
    private fun color(id: Int) = view<TextView>(id).currentTextColor
    private fun history() = JSONArray(carPrefs.getString("vod_history", "[]"))
    private fun historyUrls() = history().let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("url") } }

    private fun seedHistory(vararg entries: Pair<String, String>) {
        val arr = JSONArray()
        entries.forEachIndexed { i, (url, title) -> arr.put(JSONObject().put("url", url).put("title", title).put("time", 1_700_000_000_000L - i)) }
        carPrefs.edit().putString("vod_history", arr.toString()).commit()
    }

    private fun openFirstTitle() {
        click(R.id.navRecommend)
        // History cards stay listed until the recommend list arrives.
        waitUntil("recommend cards") { cards().firstOrNull() == "星际旅程" }
        rows(R.id.rvContent)[0].performClick()
    }

    private fun playFirstEpisodeOfFirstTitle() {
        openFirstTitle()
        waitUntil("episodes") { episodeButtons().isNotEmpty() }
        episodeButtons()[0].performClick()
    }

    private fun episodeButtons(): List<Button> {
        val row = view<ViewGroup>(R.id.detailEpisodes).getChildAt(0) as? ViewGroup ?: return emptyList()
        return (0 until row.childCount).mapNotNull { row.getChildAt(it) as? Button }
    }

    @Test
    fun startChecksTheBindingWithTheDashboard() {
        launchBound()
        waitUntil("dashboard") { "已连接" in statuses }
        assertFalse(shown(R.id.authOverlay))
        assertEquals("fam-42", carPrefs.getString("family_id", ""))

        controller!!.pause().stop().destroy()
        carPrefs.edit().putString("device_token", "never-issued").commit()
        launch()
        waitUntil("auth overlay with a code") { shown(R.id.authOverlay) && text(R.id.tvAuthCode).isNotEmpty() }
        assertEquals(server.lastShortCode(), text(R.id.tvAuthCode))
        assertFalse(carPrefs.contains("family_id") || carPrefs.contains("device_token"))
        assertFalse(shown(R.id.mainPanel))
        assertEquals("未绑定", text(R.id.tvFamilyBadge))
    }

    @Test
    fun videoOffHidesVideoEntriesAndRefusesPlayback() {
        bindStored()
        seedHistory("${server.baseUrl()}/media/ep1.m3u8" to "星际旅程 - 第1集")
        create()
        // The stored flag still says video is on: history is listed, the live tab starts loading.
        assertEquals(listOf("星际旅程 - 第1集"), cards())
        click(R.id.navLive)
        finishStart()
        waitUntil("config and channels") { !shown(R.id.navVod) && rows(R.id.rvLiveChannels).isNotEmpty() }
        assertFalse(shown(R.id.navLive))
        assertFalse(shown(R.id.vodSubMenu))
        assertEquals("设置", text(R.id.tvTopTitle))
        assertEquals(listOf(R.id.settingsPanel), panels())
        assertFalse(carPrefs.getBoolean("feature_video_enabled", true))

        advance(3100)
        rows(R.id.rvLiveChannels)[1].performClick()
        assertTrue(shown(R.id.toastView))
        assertEquals("该账号暂未开通影视功能", toast())
        advance(3100)
        rows(R.id.rvContent)[0].performClick()
        assertTrue(shown(R.id.toastView))
        assertEquals("该账号暂未开通影视功能", toast())
        assertFalse(shown(R.id.playerContainer))
    }

    @Test
    fun logoutClearsIdentityStopsPlayersAndAsksANewCode() {
        launchBound()
        click(R.id.navLive)
        waitUntil("live playing") { activity.livePlayer!!.isPlaying }
        val issuedBefore = server.lastShortCode()

        click(R.id.btnLogout)
        assertEquals("已退出", toast())
        assertEquals("未绑定", text(R.id.tvFamilyBadge))
        assertTrue(shown(R.id.authOverlay))
        assertFalse(activity.livePlayer!!.isPlaying)
        for (k in listOf("family_id", "family_name", "device_token", "feature_video_enabled")) assertFalse(k, carPrefs.contains(k))
        waitUntil("new code") { text(R.id.tvAuthCode).isNotEmpty() }
        val first = text(R.id.tvAuthCode)
        assertEquals(server.lastShortCode(), first)
        assertNotEquals(issuedBefore, first)

        advance(3100)
        click(R.id.btnAuthLogout)
        assertEquals("已退出", toast())
        waitUntil("another code") { text(R.id.tvAuthCode).isNotEmpty() && text(R.id.tvAuthCode) != first }
        assertEquals(server.lastShortCode(), text(R.id.tvAuthCode))
        assertTrue(shown(R.id.authOverlay))
    }

    @Test
    fun navigationShowsOnePanelAtATimeAndBackClosesTopLayerFirst() {
        launchBound()
        assertEquals("播放历史", text(R.id.tvTopTitle))
        click(R.id.navVod)
        assertFalse(shown(R.id.vodSubMenu))
        assertEquals("▶  点播", text(R.id.navVod))
        click(R.id.navVod)
        assertTrue(shown(R.id.vodSubMenu))
        assertEquals("▼  点播", text(R.id.navVod))

        val steps = listOf(
            Triple(R.id.navRecommend, "推荐", R.id.vodPanel), Triple(R.id.navSearch, "搜索", R.id.vodPanel),
            Triple(R.id.navLive, "直播", R.id.livePanel), Triple(R.id.navSettings, "设置", R.id.settingsPanel),
            Triple(R.id.navHistory, "播放历史", R.id.vodPanel))
        for ((nav, title, panel) in steps) {
            click(nav)
            assertEquals(title, text(R.id.tvTopTitle))
            assertEquals(listOf(panel), panels())
            assertEquals(nav == R.id.navSearch, shown(R.id.searchContainer))
            if (nav in listOf(R.id.navRecommend, R.id.navSearch, R.id.navHistory)) assertEquals(0xFF42A5F5.toInt(), color(nav))
            else assertEquals(0xFFE6EDF3.toInt(), color(nav))
        }
        assertEquals(0xFF8B949E.toInt(), color(R.id.navRecommend))
        // From Settings, collapsing then expanding 点播 goes back to 播放历史.
        click(R.id.navSettings)
        click(R.id.navVod)
        assertEquals("设置", text(R.id.tvTopTitle))
        click(R.id.navVod)
        assertEquals("播放历史", text(R.id.tvTopTitle))
        assertEquals(listOf(R.id.vodPanel), panels())

        val photo = listOf(mapOf("url" to "${server.baseUrl()}/media/p1.png"))
        openFirstTitle()
        activity.openPhotoViewer(photo, 0)
        activity.onBackPressed()
        assertFalse(shown(R.id.photoViewer))
        assertTrue(shown(R.id.detailOverlay))
        activity.onBackPressed()
        assertFalse(shown(R.id.detailOverlay))

        playFirstEpisodeOfFirstTitle()
        assertTrue(shown(R.id.playerContainer))
        activity.openPhotoViewer(photo, 0)
        activity.onBackPressed()
        assertFalse(shown(R.id.photoViewer))
        assertTrue(shown(R.id.playerContainer))
        activity.onBackPressed()
        assertFalse(shown(R.id.playerContainer))
        assertTrue(shown(R.id.mainPanel))
    }

    @Test
    fun historyListsNewestFirstOffersResumeAndPlaysOnTap() {
        launchBound()
        assertEquals("暂无播放记录", toast())
        assertTrue(cards().isEmpty())

        val ep1 = "${server.baseUrl()}/media/ep1.m3u8"
        val ep2 = "${server.baseUrl()}/media/ep2.m3u8"
        seedHistory(ep1 to "A", ep2 to "B")
        click(R.id.navHistory)
        assertEquals(listOf("A", "B"), cards())
        rows(R.id.rvContent)[1].performClick()
        assertTrue(shown(R.id.playerContainer))
        assertEquals("B", text(R.id.tvPlayerTitle))
        waitUntil("playing") { activity.vodPlayer!!.isPlaying }
        advance(5000)
        click(R.id.btnPlayerBack)

        click(R.id.navHistory)
        assertEquals(listOf("▶ 继续: B", "B", "A"), cards())
        val resume = rows(R.id.rvContent)[0]
        assertEquals("上次 0:05", resume.findViewById<TextView>(R.id.tvCardMeta).text.toString())
        assertEquals("继续播放", resume.findViewById<TextView>(R.id.tvCardBadge).text.toString())
        assertEquals(listOf(ep2, ep1), historyUrls())
    }

    @Test
    fun historyKeepsFiftyUniqueUrlsNewestFirst() {
        val urls = (0 until 50).map { "${server.baseUrl()}/media/ep1.m3u8?n=$it" }
        seedHistory(*urls.map { it to "T${it.substringAfter("n=")}" }.toTypedArray())
        launchBound()
        assertEquals(50, cards().size)
        // Replaying the oldest moves it to the front without a duplicate.
        rows(R.id.rvContent)[49].performClick()
        assertTrue(shown(R.id.playerContainer))
        assertEquals(listOf(urls[49]) + urls.take(49), historyUrls())
        click(R.id.btnPlayerBack)

        // A new title pushes the oldest out: still 50 entries.
        playFirstEpisodeOfFirstTitle()
        val newest = "${server.baseUrl()}/media/ep1.m3u8"
        assertEquals(listOf(newest, urls[49]) + urls.take(48), historyUrls())
        assertEquals("星际旅程 - 第1集", history().getJSONObject(0).getString("title"))
    }

    @Test
    fun familyBadgeShowsNameElseIdTailElseUnbound() {
        launchBound()
        assertEquals("我家", text(R.id.tvFamilyBadge))
        click(R.id.btnLogout)
        assertEquals("未绑定", text(R.id.tvFamilyBadge))
        waitUntil("code") { text(R.id.tvAuthCode).isNotEmpty() }
        server.confirm(text(R.id.tvAuthCode), identity("").put("family_id", "family-0042abcd"))
        advance(2500)
        waitUntil("bound") { !shown(R.id.authOverlay) }
        assertEquals("42abcd", text(R.id.tvFamilyBadge))
        assertTrue(shown(R.id.btnLogout))
    }
}
