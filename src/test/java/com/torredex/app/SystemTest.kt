package com.torredex.app

import android.app.AlertDialog
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torredex.car.R
import com.torredex.stub.FamilyServer
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class SystemTest : CarTestBase() {

    private fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
    private fun downloadDialog() = ShadowDialog.getShownDialogs().last { shadowOf(it as AlertDialog).title == "下载更新" } as AlertDialog
    private fun press(d: AlertDialog, which: Int) = d.getButton(which).performClick().also { advance(0) }

    private fun percentText(d: AlertDialog): TextView {
        return all(d.window!!.decorView).filterIsInstance<TextView>().first { it.text.matches(Regex("\\d+%.*")) }
    }

    /** Starts again with cached server base + path (a wrong path gets 404 everywhere). */
    private fun relaunch(path: String = "") {
        controller?.pause()?.stop()?.destroy()
        ServerDiscovery.saveServer(context, server.baseUrl() + path)
        launch()
        waitForDiscovery()
    }

    private fun updateDialog(): AlertDialog {
        waitUntil("update dialog") { dialog()?.let { it.isShowing && shadowOf(it).title.startsWith("发现新版本") } == true }
        return dialog()!!
    }

    @Test
    fun bindByQrCodeStoresIdentityAndOpensSettings() {
        launch()
        waitUntil("short code") { text(R.id.tvAuthCode).isNotEmpty() }
        server.confirm(server.lastShortCode(), identity("我家"))
        advance(2500)
        waitUntil("bound") { toast() == "授权成功：我家" }
        assertEquals("fam-42", carPrefs.getString("family_id", ""))
        assertFalse(carPrefs.getString("device_token", "").isNullOrBlank() || shown(R.id.authOverlay))
        assertTrue(shown(R.id.settingsPanel))
        waitUntil("feature config") { shown(R.id.navVod) && carPrefs.getBoolean("feature_video_enabled", false) }
    }

    @Test
    fun qrCodeExpiresAndRefreshAsksANewOne() {
        restartServer(1)
        launch()
        waitUntil("short code") { text(R.id.tvAuthCode).isNotEmpty() }
        Thread.sleep(1200) // the server's clock is the real one
        advance(2500)
        waitUntil("expired") { text(R.id.tvAuthStatus) == "授权码已过期，请点击刷新" }
        click(R.id.btnAuthRefresh)
        waitUntil("new code") { text(R.id.tvAuthCode).isNotEmpty() }
        assertEquals(server.lastShortCode(), text(R.id.tvAuthCode))
        assertEquals("等待手机 APP 确认…", text(R.id.tvAuthStatus))
    }

    @Test
    fun qrRequestErrors() {
        ServerDiscovery.saveServer(context, server.baseUrl() + "/x")
        launch()
        waitUntil("blank token") { text(R.id.tvAuthStatus) == "获取授权码失败" }
        stopServer()
        click(R.id.btnAuthRefresh)
        waitUntil("network error") { text(R.id.tvAuthStatus).startsWith("网络错误: ") }
        restartServer()
    }

    @Test
    fun logsShowUploadAndClear() {
        launchBound()
        click(R.id.navSettings)
        assertTrue(text(R.id.tvLogCount).matches(Regex("共 [1-9]\\d* 条")))
        val newest = text(R.id.tvLogContent).lines().first()
        click(R.id.btnUploadLogs)
        waitUntil("upload") { toast() == "日志上传成功" }
        assertTrue(server.posts("car-log")[0].getString("message").contains(newest))
        assertTrue(text(R.id.tvLogContent).lines().first().endsWith("日志上传成功"))
        stopServer()
        click(R.id.btnUploadLogs)
        waitUntil("upload failure") { toast().startsWith("上传失败: ") }
        restartServer()
        click(R.id.btnClearLogs)
        assertEquals("共 0 条", text(R.id.tvLogCount))
        assertEquals("暂无日志", text(R.id.tvLogContent))
        click(R.id.btnUploadLogs)
        assertEquals("暂无日志可上传", toast())
        relaunch("/x")
        click(R.id.navSettings)
        click(R.id.btnUploadLogs)
        waitUntil("http error") { toast() == "上传失败: HTTP 404" }
    }

    @Test
    fun playbackErrorsAreBatchedToTheServerOnlyWhenReportingIsOn() {
        bindStored()
        val locked = JSONObject().put("url", "${server.baseUrl()}/locked/ep1.m3u8").put("title", "山河故事").put("time", 1)
        carPrefs.edit().putString("vod_history", JSONArray().put(locked).toString()).commit()
        launch()
        waitForDiscovery()
        click(R.id.navSettings)
        click(R.id.btnProxyDirect)
        click(R.id.btnErrorReportToggle)
        assertEquals("已关闭", text(R.id.btnErrorReportToggle))
        val playFailing = {
            click(R.id.navHistory)
            waitUntil("history card") { view<ViewGroup>(R.id.rvContent).childCount > 0 }
            view<ViewGroup>(R.id.rvContent).getChildAt(0).performClick()
            waitUntil("playback error") { text(R.id.tvPlayerStatus).startsWith("播放失败") }
        }
        playFailing()
        assertTrue(server.posts("client-log").isEmpty())
        activity.onBackPressed()
        click(R.id.navSettings)
        click(R.id.btnErrorReportToggle)
        assertEquals("错误上报已开启", toast())
        playFailing()
        waitUntil("client log") { server.posts("client-log").isNotEmpty() }
        val logs = server.posts("client-log")[0].getJSONArray("logs")
        assertTrue(logs.length() >= 5 && logs.toString().contains("VOD playback error"))
    }

    @Test
    fun crashIsSavedThenSentAtNextStartAndDeletedOnlyOn2xx() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val passedOn = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn += e }
        try {
            relaunch()
            val boom = IllegalStateException("boom in test")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
            assertEquals(listOf<Throwable>(boom), passedOn)
            val file = File(activity.filesDir, "crash_log.txt")
            assertTrue(file.readText().startsWith("=== CRASH LOG ===") && file.readText().contains("boom in test"))
            relaunch("/x")
            assertTrue(file.exists() && server.posts("car-crash").isEmpty())
            relaunch()
            assertEquals(1, server.posts("car-crash").size)
            assertTrue(server.posts("car-crash")[0].getString("crash_log").contains("boom in test") && !file.exists())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    @Test
    fun updateOfferedLaterIsNotOfferedAgain() {
        launchBound()
        advance(10_000)
        val d = updateDialog()
        assertTrue(shadowOf(d).message.contains("修复播放问题\n新增直播分组"))
        assertTrue(shadowOf(d).isCancelable)
        assertEquals("稍后再说", d.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        press(d, AlertDialog.BUTTON_NEGATIVE)
        assertEquals("1.1.0", activity.updateDismissedVersion)
        advance(1_800_000)
        repeat(75) { advance(0); Thread.sleep(20) }
        assertSame(d, dialog())
    }

    @Test
    fun updateDownloadsThenAsksInstallPermissionOrStartsTheInstaller() {
        launchBound()
        val pm = shadowOf(context.packageManager)
        pm.setCanRequestPackageInstalls(false)
        advance(10_000)
        press(updateDialog(), AlertDialog.BUTTON_POSITIVE)
        val download = downloadDialog()
        waitUntil("permission dialog") { shadowOf(dialog()).title == "需要安装权限" && dialog()!!.isShowing }
        assertEquals("100%  (0.0 / 0.0 MB)", percentText(download).text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
        pm.setCanRequestPackageInstalls(true)
        advance(1_800_000)
        press(updateDialog(), AlertDialog.BUTTON_POSITIVE)
        waitUntil("installer") { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals(File(activity.cacheDir, "update.apk").absolutePath, intent.data!!.path)
        assertEquals(512L, File(intent.data!!.path!!).length())
    }

    @Test
    fun requiredUpdateHasNoLaterAndCancelStopsTheDownload() {
        val dir = dataWith("\"required\": false", "\"required\": true")
        File(dir, "files/update.apk").writeBytes(ByteArray(1 shl 20))
        server.stop()
        server = FamilyServer(dir, 300).start(8080)
        launchBound()
        advance(10_000)
        val d = updateDialog()
        assertFalse(shadowOf(d).isCancelable)
        assertFalse(d.getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
        press(d, AlertDialog.BUTTON_POSITIVE)
        val download = downloadDialog()
        waitUntil("progress") { percentText(download).text.matches(Regex("\\d+%  \\(\\d\\.\\d / 1\\.0 MB\\)")) }
        val apk = File(activity.cacheDir, "update.apk").also { assertTrue(it.exists()) }
        press(download, AlertDialog.BUTTON_NEGATIVE)
        waitUntil("partial file removed") { !apk.exists() }
        assertSame(download, dialog())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun versionComparisonDecidesTheUpdateOffer() {
        val a = launch()
        assertTrue(a.isNewer("1.1.0", "1.0.0") && a.isNewer("1.10", "1.9") && a.isNewer("1.2.1", "1.2"))
        // Non-numeric parts are dropped: "1.x.3" reads as 1.3, "1.2-beta" as 1.
        assertTrue(a.isNewer("1.x.3", "1.2"))
        assertFalse(a.isNewer("1.9", "1.10") || a.isNewer("1.2", "1.2.0") || a.isNewer("1.2.0", "1.2") || a.isNewer("1.2-beta", "1.2"))
    }

    @Test
    fun photoViewerPagesAndCloses() {
        launchBound()
        val items = (1..3).map { mapOf("url" to "${server.baseUrl()}/media/p$it.png") }
        val colors = listOf(0xFF1E88E5, 0xFF43A047, 0xFFE53935).map { it.toInt() }
        fun showing(n: Int) {
            assertEquals("$n / 3", text(R.id.tvPhotoCounter))
            waitUntil("photo $n") {
                (view<ImageView>(R.id.photoViewerImg).drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) == colors[n - 1]
            }
        }
        activity.openPhotoViewer(items, 1)
        assertTrue(shown(R.id.photoViewer))
        showing(2)
        click(R.id.btnPhotoNext); showing(3)
        click(R.id.btnPhotoNext); showing(3)
        click(R.id.btnPhotoPrev); click(R.id.btnPhotoPrev); showing(1)
        click(R.id.btnPhotoPrev); showing(1)
        click(R.id.btnPhotoClose)
        assertFalse(shown(R.id.photoViewer))
        activity.openPhotoViewer(items, 9) // past the end: the last one
        showing(3)
        click(R.id.photoViewer)
        assertFalse(shown(R.id.photoViewer))
        activity.openPhotoViewer(items, 0)
        activity.onBackPressed()
        assertFalse(shown(R.id.photoViewer))
        assertTrue(shown(R.id.mainPanel))
    }
}
