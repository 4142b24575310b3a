package com.torredex.app

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.torredex.car.R
import java.net.InetSocketAddress
import java.net.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class LiveAndSettingsTest : CarTestBase() {
    private val groups = mapOf("央视" to listOf("CCTV-1", "CCTV-2"), "卫视" to listOf("东方卫视"))

    private fun rows() = view<ViewGroup>(R.id.rvLiveChannels).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun rowText(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
    private fun names() = rows().map { rowText(it, R.id.tvChName) }
    private fun tabs() = view<ViewGroup>(R.id.liveGroupTabs).let { g -> (0 until g.childCount).map { g.getChildAt(it) as TextView } }
    private val live get() = activity.livePlayer!!

    private fun openLive() {
        launchBound()
        click(R.id.navLive)
        waitUntil("channels") { rows().size == 3 }
        waitUntil("first channel plays") { live.isPlaying }
    }

    /** Waits until channel i is the one the live player restarted (callers first move the old one past 5 s). */
    private fun waitPlaying(i: Int) {
        val ch = activity.liveChannels[i]
        waitUntil("${ch.name} plays") {
            activity.liveResolvedUrl.contains(ch.url.substringAfterLast('/')) && live.isPlaying && live.currentPosition < 5000
        }
    }

    @Test
    fun liveTabListsGroupsAndNumberedChannelsAndPlaysTheTappedOne() {
        openLive()
        assertEquals(groups.keys, activity.liveGroupNames.toSet())
        assertEquals(listOf("全部") + activity.liveGroupNames, tabs().map { it.text.toString() })
        assertEquals(listOf("1", "2", "3"), rows().map { rowText(it, R.id.tvChNum) })
        assertEquals(groups.values.flatten().toSet(), names().toSet())
        val first = activity.liveChannels[0]
        assertEquals(first.name, text(R.id.tvLiveChannelName))
        assertEquals(first.url, activity.liveResolvedUrl)

        advance(5000)
        rows()[2].performClick()
        assertEquals(activity.liveChannels[2].name, text(R.id.tvLiveChannelName))
        waitPlaying(2)
    }

    @Test
    fun liveChannelsFailWhenTheServerIsDown() {
        launchBound()
        stopServer()
        click(R.id.navLive)
        waitUntil("failure text") { text(R.id.tvLiveChannelName) == "频道加载失败" }
        assertTrue(rows().isEmpty())
        restartServer()
    }

    @Test
    fun groupTabNShowsTheChannelsOfGroupNMinusOneAndAllShowsEvery() {
        openLive()
        for (n in 1..activity.liveGroupNames.size) {
            tabs()[n].performClick()
            val group = tabs()[n].text.toString()
            assertEquals(activity.liveGroupNames[n - 1], group)
            assertEquals(groups[group], names())
            // A row of a group plays that channel, not the one at the same place in the full list
            rows().last().performClick()
            assertEquals(groups[group]!!.last(), text(R.id.tvLiveChannelName))
        }
        tabs()[0].performClick()
        assertEquals(activity.liveChannels.map { it.name }, names())
    }

    @Test
    fun liveFullScreenMovesThePlayerStepsChannelsAndReturnsWithoutReconnecting() {
        openLive()
        click(R.id.btnLiveFullscreen)
        assertSame(live, view<StyledPlayerView>(R.id.playerView).player)
        assertNull(view<StyledPlayerView>(R.id.livePlayerView).player)
        assertTrue(shown(R.id.playerContainer))
        assertEquals(activity.liveChannels[0].name, text(R.id.tvPlayerTitle))
        val bar = view<ViewGroup>(R.id.playerEpisodeList)
        assertEquals(activity.liveChannels.map { it.name }, (0 until bar.childCount).map { (bar.getChildAt(it) as TextView).text.toString() })
        assertFalse(shown(R.id.btnPlayerPrev))
        assertTrue(shown(R.id.btnPlayerNext))
        click(R.id.btnPlayerPrev) // stops at the first channel
        assertEquals(activity.liveChannels[0].name, text(R.id.tvPlayerTitle))

        for (i in 1..2) {
            advance(5000)
            click(R.id.btnPlayerNext)
            assertEquals(activity.liveChannels[i].name, text(R.id.tvPlayerTitle))
            waitPlaying(i)
        }
        assertFalse(shown(R.id.btnPlayerNext))
        assertTrue(shown(R.id.btnPlayerPrev))
        click(R.id.btnPlayerNext) // stops at the last channel
        assertEquals(activity.liveChannels[2].name, text(R.id.tvPlayerTitle))
        advance(5000)
        click(R.id.btnPlayerPrev)
        assertEquals(activity.liveChannels[1].name, text(R.id.tvPlayerTitle))
        waitPlaying(1)

        advance(3000)
        val pos = live.currentPosition
        click(R.id.btnPlayerBack)
        assertFalse(shown(R.id.playerContainer))
        assertTrue(shown(R.id.livePanel))
        assertSame(live, view<StyledPlayerView>(R.id.livePlayerView).player)
        assertSame(activity.vodPlayer, view<StyledPlayerView>(R.id.playerView).player)
        assertTrue(live.isPlaying)
        assertTrue(live.currentPosition >= pos)
    }

    @Test
    fun quickChannelStepsPlayOnlyTheChannelLastChosen() {
        openLive()
        click(R.id.btnLiveFullscreen)
        // The proxy check of the second channel is slow; 下一频道 is pressed again before it ends
        holdBack { it.method == "HEAD" && it.url.toString() == activity.liveChannels[1].url }
        advance(5000)
        click(R.id.btnPlayerNext)
        click(R.id.btnPlayerNext)
        waitPlaying(2)
        waitHeldBack()
        assertEquals(activity.liveChannels[2].name, text(R.id.tvPlayerTitle))
        assertEquals(activity.liveChannels[2].name, text(R.id.tvLiveChannelName))
        assertEquals(activity.liveChannels[2].url, activity.liveResolvedUrl)
    }

    @Test
    fun settingsShowServerAndVersionAndTestTheConnection() {
        launchBound()
        click(R.id.navSettings)
        assertEquals(server.baseUrl(), text(R.id.tvSettingsServer))
        assertEquals("1.0.0", text(R.id.tvSettingsVersion))
        click(R.id.btnTestConnect)
        waitUntil("ping ok") { text(R.id.tvTestResult).matches(Regex("✅ 连接正常 \\(\\d+ ?ms\\)")) }

        stopServer()
        click(R.id.btnTestConnect)
        waitUntil("ping failure") { text(R.id.tvTestResult).startsWith("❌ 连接失败: ") }
        restartServer()

        // Nothing in the app blanks the address; this is the branch for a blank one
        activity.baseUrl = ""
        click(R.id.btnTestConnect)
        assertEquals("❌ 未连接服务器", text(R.id.tvTestResult))
    }

    @Test
    fun proxyModesAreKeptAndAProxyAddressRebuildsTheClient() {
        launchBound()
        click(R.id.navSettings)
        val settings = context.getSharedPreferences("car_settings", Context.MODE_PRIVATE)
        for ((id, mode, desc) in listOf(
            Triple(R.id.btnProxyAlways, "always", "始终云服务转接（稳定但延迟高）"),
            Triple(R.id.btnProxyDirect, "direct", "始终直连（最快，TLS 1.2 已启用）"),
            Triple(R.id.btnProxyAuto, "auto", "优先直连，失败自动切云服务转接"))) {
            click(id)
            assertEquals(mode, settings.getString("proxy_mode", null))
            assertEquals(mode, activity.proxyMode)
            assertEquals(desc, text(R.id.tvProxyDesc))
        }

        view<EditText>(R.id.etProxyAddr).setText("127.0.0.1:10809")
        click(R.id.btnProxySave)
        assertEquals("HTTP 代理已保存并开启", toast())
        assertEquals("127.0.0.1:10809", carPrefs.getString("http_proxy", null))
        assertEquals(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 10809)), activity.http.proxy)
        assertEquals("HTTP 代理已开启: 127.0.0.1:10809", text(R.id.tvProxyStatus))
        click(R.id.btnProxyTypeSocks)
        assertEquals(Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", 10809)), activity.http.proxy)
        click(R.id.btnProxyToggle)
        assertEquals("代理已关闭", toast())
        assertNull(activity.http.proxy)
        click(R.id.btnProxyToggle)
        assertEquals(Proxy.Type.SOCKS, activity.http.proxy!!.type())
        click(R.id.btnProxyTypeHttp)
        assertEquals(Proxy.Type.HTTP, activity.http.proxy!!.type())
        click(R.id.btnProxyClear)
        assertNull(activity.http.proxy)
        assertNull(carPrefs.getString("http_proxy", null))
        assertEquals("", text(R.id.etProxyAddr))
    }

    @Test
    fun aProxyAddressWithoutPortIsRefusedAndToggleNeedsASavedAddress() {
        launchBound()
        click(R.id.navSettings)
        val before = activity.http
        click(R.id.btnProxyToggle)
        assertEquals("请先输入并保存代理地址", toast())
        view<EditText>(R.id.etProxyAddr).setText("127.0.0.1")
        click(R.id.btnProxySave)
        assertEquals("请输入正确的代理地址，如 192.168.43.1:10808", toast())
        click(R.id.btnProxyToggle)
        assertEquals("请先输入并保存代理地址", toast())
        assertFalse(carPrefs.contains("http_proxy"))
        assertFalse(carPrefs.getBoolean("http_proxy_enabled", false))
        assertSame(before, activity.http)
        assertNull(activity.http.proxy)
    }

    @Test
    fun decoderModeIsKeptDescribedAndRebuildsThePlayers() {
        launchBound()
        click(R.id.navSettings)
        for ((id, mode, desc) in listOf(
            Triple(R.id.btnDecoderHW, "hw", "硬解：使用 GPU 硬件解码（兼容性较低）"),
            Triple(R.id.btnDecoderSW, "sw", "软解：使用 CPU 软件解码（兼容性好，耗电高）"),
            Triple(R.id.btnDecoderAuto, "auto", "自动：优先硬件解码，失败回退软解"))) {
            val oldLive = activity.livePlayer
            val oldVod = activity.vodPlayer
            click(id)
            assertEquals(mode, carPrefs.getString("decoder_mode", null))
            assertEquals(desc, text(R.id.tvDecoderDesc))
            assertNotSame(oldLive, activity.livePlayer)
            assertNotSame(oldVod, activity.vodPlayer)
            assertSame(activity.livePlayer, view<StyledPlayerView>(R.id.livePlayerView).player)
            assertSame(activity.vodPlayer, view<StyledPlayerView>(R.id.playerView).player)
        }
    }

    @Test
    fun systemInfoIsKeptShownInSettingsAndOverlayAndRefreshedWhileOn() {
        launchBound()
        click(R.id.navSettings)
        assertFalse(shown(R.id.sysInfoPanel))
        click(R.id.btnSysInfoToggle)
        assertTrue(carPrefs.getBoolean("sys_info_enabled", false))
        assertEquals("已开启", text(R.id.btnSysInfoToggle))
        waitUntil("system info") { text(R.id.tvSysMemory).matches(Regex("内存: \\d+ / \\d+ MB")) }
        assertTrue(shown(R.id.sysInfoPanel))
        assertEquals(View.VISIBLE, view<View>(R.id.sysInfoOverlay).visibility)
        assertTrue(text(R.id.tvSysNetwork).matches(Regex("网速: [0-9.]+ (KB|MB)/s")))
        assertEquals(text(R.id.tvSysMemory), text(R.id.tvOverlayMemory))
        assertEquals(text(R.id.tvSysNetwork), text(R.id.tvOverlaySpeed))
        assertTrue(text(R.id.tvOverlayCpu).matches(Regex("CPU: (\\d+%|--)")))

        val probes = listOf(R.id.tvSysMemory, R.id.tvSysNetwork, R.id.tvOverlayCpu)
        probes.forEach { view<TextView>(it).text = "" }
        advance(1000)
        assertTrue(probes.all { text(it).isNotEmpty() })

        click(R.id.btnSysInfoToggle)
        assertFalse(carPrefs.getBoolean("sys_info_enabled", true))
        assertFalse(shown(R.id.sysInfoPanel))
        probes.forEach { view<TextView>(it).text = "" }
        advance(3000)
        assertTrue(probes.all { text(it).isEmpty() })
    }
}
