package com.torredex.app

import java.net.URLEncoder
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Proxy mode "auto": 优先直连，失败自动切云服务转接. A url that answers directly is played as it
 * is; otherwise playback goes through the server's stream-proxy.
 */
object ProxyManager {
    fun resolve(url: String, client: OkHttpClient, baseUrl: String, title: String): String = try {
        client.newCall(Request.Builder().url(url).head().build()).execute().use {
            if (it.isSuccessful) url else proxied(url, baseUrl)
        }
    } catch (e: Exception) {
        proxied(url, baseUrl)
    }

    private fun proxied(url: String, baseUrl: String) =
        "${baseUrl.trimEnd('/')}/api/video/stream-proxy?url=" + URLEncoder.encode(url, "UTF-8")
}
