/*
 * Fetches the IPTV channel list and reshapes it into three views: a flat channel list, an ordered
 * list of group names and a group-to-channels map. All three go together to
 * LiveChannelsUpdateAction on the main thread, while any request or parse failure goes to
 * LiveChannelLoadFailedAction.
 */
package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

suspend fun CarActivity.iptvChannelsLoader(baseUrl: String, activity: CarActivity) {
    try {
        val request = Request.Builder()
            .url("$baseUrl/api/iptv/channels")
            .get()
            .build()
        activity.http.newCall(request).execute().use { response ->
            val root = JSONObject(response.body?.string().orEmpty())
            val groupsJson = root.optJSONObject("groups") ?: JSONObject()
            val channels = mutableListOf<LiveChannel>()
            val groups = mutableListOf<String>()
            // linkedMapOf keeps groups in insertion order, so they match the order of the groups
            // list.
            val grouped = linkedMapOf<String, MutableList<LiveChannel>>()
            val names = groupsJson.keys()
            while (names.hasNext()) {
                val name = names.next()
                // Only array values form a group. A group whose channels are all skipped still
                // appears, mapped to an empty list.
                val arr = groupsJson.optJSONArray(name) ?: continue
                groups += name
                grouped[name] = mutableListOf()
                for (index in 0 until arr.length()) {
                    val item = arr.optJSONObject(index) ?: continue
                    val channelName = item.optString("name", "")
                    val url = item.optString("url", "")
                    // For example, {"News":[{"name":"A","url":"u"},{"name":"","url":"v"}],"x":5}
                    // gives groups ["News"], channels [A], and News mapped to [A].
                    if (channelName.isBlank() || url.isBlank()) continue
                    val channel = LiveChannel(
                        channelName,
                        url,
                        name
                    )
                    channels += channel
                    // getValue cannot fail here because the key was inserted above.
                    grouped.getValue(name) += channel
                }
            }
            withContext(Dispatchers.Main) { LiveChannelsUpdateAction(activity, channels, groups, grouped, null).invokeSuspend(Unit) }
        }
    } catch (_: Exception) {
        // Any failure shows "频道加载失败" as the channel name.
        withContext(Dispatchers.Main) { LiveChannelLoadFailedAction(activity, null).invokeSuspend(Unit) }
    }
}
