/*
 * Locates a server on the local network by sending HTTP GETs to port 8080 at /health and accepting
 * a host whose JSON names the torredex service. discover first re-checks the URL stored in shared
 * preferences, then works out the device's IPv4 /24 and probes hosts 1 to 254 in order. The first
 * match is returned. saveServer and clearCache manage the stored URL, but discover itself only
 * reads it.
 */
package com.torredex.app

import android.content.Context
import android.net.wifi.WifiManager
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Finds the app's server on the local network and caches its URL.
 *
 * The server listens on port 8080; a host counts as a server when its
 * `/health` response names the expected service.
 */
object ServerDiscovery {

    private const val PORT = 8080
    private const val HEALTH = "/health"
    private const val PREFS = "torredex_prefs"
    private const val KEY_SERVER = "discovered_server"

    // Short timeouts so that unreachable hosts fail fast
    private val quickHttp = OkHttpClient.Builder()
        .connectTimeout(800, TimeUnit.MILLISECONDS)
        .readTimeout(1500, TimeUnit.MILLISECONDS)
        .callTimeout(2000, TimeUnit.MILLISECONDS)
        .retryOnConnectionFailure(false)
        .build()

    /** Returns the server's base URL, or null. */
    suspend fun discover(context: Context?, onProgress: ((Int) -> Unit)? = null): String? =
        withContext(Dispatchers.IO) {

        // 1) 上次发现的服务器
        context?.let { getCachedServer(it) }?.let { cached ->
            onProgress?.invoke(10)
            val host = cached.removePrefix("http://").substringBefore(":")
            if (probe(host) != null) return@withContext cached
        }

        // 2) derive subnet from this device's own IP, then scan that /24
        getLocalIp(context)?.let { ip ->
            val subnet = subnet(ip)
            onProgress?.invoke(30)
            // The probes run one after another, and each is capped at 2 s by callTimeout. A scan
            // with no match can therefore take up to about 508 s.
            for (i in 1..254) {
                probe("$subnet$i")?.let { return@withContext it }
            }
        }
        // This point is reached when there is no local IP or no host answers.
        null
    }

    fun probe(host: String): String? = try {
        val url = "http://$host:$PORT$HEALTH"
        val req = Request.Builder().url(url).get().build()
        quickHttp.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) {
                return@use null
            }
            // An empty body becomes "", which JSONObject rejects, so the catch returns null.
            val obj = JSONObject(resp.body?.string().orEmpty())
            if (obj.optString("service") == "torredex") "http://$host:$PORT" else null
        }
    } catch (e: Exception) {
        null
    }

    // ── helpers ──────────────────────────────────────────────────────────────
    fun getLocalIp(context: Context?): String? {
        // Android WifiManager
        try {
            if (context != null) {
                val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                // A missing WifiManager or connection info gives 0, which skips straight to the
                // interface fallback.
                val ipInt = wm?.connectionInfo?.ipAddress ?: 0
                if (ipInt != 0) {
                    // The int holds the address low byte first. For example, 0x0C2BA8C0 gives
                    // 192.168.43.12.
                    val ip = String.format(Locale.ROOT, "%d.%d.%d.%d", ipInt and 0xff, (ipInt shr 8) and 0xff, (ipInt shr 16) and 0xff, (ipInt shr 24) and 0xff)
                    // Addresses starting with 0. or 127. are not usable for the scan, so the
                    // interface fallback is tried instead.
                    if (!ip.startsWith("0.") && !ip.startsWith("127.")) return ip
                }
            }
        } catch (e: Exception) {}
        // Fallback: first private IPv4 address of an active interface
        try {
            val ifaces = NetworkInterface.getNetworkInterfaces()
            for (ni in java.util.Collections.list(ifaces)) {
                if (ni.isLoopback || !ni.isUp) continue
                for (addr in java.util.Collections.list(ni.inetAddresses)) {
                    if (addr is Inet4Address && !addr.isLoopbackAddress) {
                        val h = addr.hostAddress ?: continue
                        // Only addresses with these prefixes are taken. The first one found on any
                        // up, non-loopback interface wins.
                        if (h.startsWith("192.168.") || h.startsWith("10.") ||
                            h.startsWith("172.")) return h
                    }
                }
            }
        } catch (e: Exception) {}
        return null
    }

    /** "192.168.43.12" → "192.168.43." */
    fun subnet(ip: String): String {
        // The input needs at least three dot-separated parts, or the indexing below throws.
        val parts = ip.split(".")
        return "${parts[0]}.${parts[1]}.${parts[2]}."
    }

    fun getCachedServer(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SERVER, null)

    fun saveServer(context: Context, url: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SERVER, url).apply()
    }

    fun clearCache(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_SERVER).apply()
    }
}
