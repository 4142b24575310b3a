package app.car

import android.app.ActivityManager
import android.content.Context
import android.net.TrafficStats
import com.torredex.app.CarActivity
import java.io.File

/**
 * The system-info ticker: shows memory, network speed and CPU use in the settings panel and the
 * player overlay, then runs again a second later while the overlay is on.
 */
class SysInfoTicker(private val activity: CarActivity) : Runnable {
    override fun run() {
        val mem = ActivityManager.MemoryInfo()
        (activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(mem)
        val memText = "内存: ${(mem.totalMem - mem.availMem) shr 20} / ${mem.totalMem shr 20} MB"

        // Bytes received since the last tick, per second
        val rx = TrafficStats.getTotalRxBytes()
        val now = System.currentTimeMillis()
        val perSec = (rx - activity.lastRxBytes).coerceAtLeast(0) * 1000.0 / (now - activity.lastRxTime).coerceAtLeast(1)
        activity.lastRxBytes = rx
        activity.lastRxTime = now
        val speedText = if (perSec >= 1 shl 20) "网速: %.1f MB/s".format(perSec / (1 shl 20)) else "网速: %.1f KB/s".format(perSec / 1024)

        // Busy share of the CPU time counted in /proc/stat since the last tick; "--" where the
        // file cannot be read (newer Android keeps it from apps)
        val cpuText = try {
            val times = File("/proc/stat").useLines { it.first() }.trim().split(Regex("\\s+")).drop(1).map { it.toLong() }
            val total = times.sum()
            val busy = total - times[3] - times.getOrElse(4) { 0L }
            val pct = if (total > activity.lastCpuTotal) (busy - activity.lastCpuBusy) * 100 / (total - activity.lastCpuTotal) else 0
            activity.lastCpuBusy = busy
            activity.lastCpuTotal = total
            "CPU: $pct%"
        } catch (_: Exception) {
            "CPU: --"
        }

        activity.tvSysMemory.text = memText
        activity.tvSysNetwork.text = speedText
        activity.tvOverlayMemory.text = memText
        activity.tvOverlaySpeed.text = speedText
        activity.tvOverlayCpu.text = cpuText
        if (activity.sysInfoEnabled) activity.mainHandler.postDelayed(this, 1000)
    }
}
