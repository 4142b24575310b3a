package com.torredex.app

import android.graphics.Bitmap
import android.graphics.Canvas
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
        println("[car] screen:")
        all(activity.window.decorView).filter { it.isShown && it is TextView && it.text.isNotBlank() }
            .map { v -> IntArray(2).also { v.getLocationOnScreen(it) } to (v as TextView).text.toString().replace('\n', ' ') }
            .sortedWith(compareBy({ it.first[1] }, { it.first[0] })).forEach { println("  " + it.second) }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/car-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[car] wrote target/car-screen.png")
    }
}
