package com.torredex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): runs the app against the server stand-in for
 * -Dlaunch.seconds, then prints the visible texts top to bottom and writes target/car-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CarLauncher : CarTestBase() {

    @Test
    fun run() {
        launch()
        val end = System.currentTimeMillis() + (System.getProperty("launch.seconds") ?: "30").toLong() * 1000
        var last = System.currentTimeMillis()
        println("[car] running; confirm the short code on ${server.baseUrl()}/api/device/tv-qr-confirm")
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50)
            val now = System.currentTimeMillis()
            advance(now - last)
            last = now
        }
        val texts = mutableListOf<Triple<Int, Int, String>>()
        collect(activity.window.decorView, texts)
        println("[car] screen:")
        texts.sortedWith(compareBy({ it.first }, { it.second })).forEach { println("  " + it.third) }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/car-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[car] wrote target/car-screen.png")
    }

    private fun collect(v: View, out: MutableList<Triple<Int, Int, String>>) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotBlank()) {
            val at = IntArray(2).also { v.getLocationOnScreen(it) }
            out.add(Triple(at[1], at[0], v.text.toString().replace('\n', ' ')))
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
    }
}
