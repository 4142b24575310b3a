package com.torredex.app

import android.view.WindowInsetsController
import com.torredex.car.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartAndBindTest : CarTestBase() {

    @Test
    fun startFindsTheServerAndShowsTheCodeItIssued() {
        launch()
        waitUntil("short code") { text(R.id.tvAuthCode).isNotEmpty() }
        assertTrue(shown(R.id.authOverlay))
        assertEquals(server.lastShortCode(), text(R.id.tvAuthCode))
        waitForDiscovery()
        assertEquals("http://127.0.0.1:8080", activity.baseUrl)
        assertTrue(text(R.id.tvClock).matches(Regex("\\d\\d:\\d\\d")))
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, activity.window.insetsController!!.systemBarsBehavior)
    }
}
