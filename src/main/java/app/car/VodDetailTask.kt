/*
 * Fetches one video's detail by id and source and flattens each source's episodes into one
 * EpisodeItem list tagged with the source name. It passes that list and the description to
 * EpisodeDetailTask on the main thread, and any exception goes to LoadFailedTask.
 */
package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

internal class VodDetailTask(private val baseUrl: String, private val vod: VodCard, private val activity: CarActivity) {
    suspend fun run() {
        try {
            // Encoding keeps an id containing & or spaces inside its own query field.
            val encid = URLEncoder.encode(vod.id, "UTF-8")
            val encsrc = URLEncoder.encode(vod.source, "UTF-8")
            val req = Request.Builder().url("$baseUrl/api/video/detail?id=$encid&source=$encsrc").get().build()
            activity.http.newCall(req).execute().use { resp ->
                val obj = JSONObject(resp.body?.string() ?: "")
                val sources = obj.optJSONArray("sources") ?: JSONArray()
                val allEps = ArrayList<EpisodeItem>()
                for (s in 0 until sources.length()) {
                    // Non-object entries and sources without an episodes array are skipped, and
                    // the loop keeps going.
                    val src = sources.optJSONObject(s) ?: continue
                    // Fallback numbers are one-based: the third unnamed source gets s+1 = 3.
                    val sName = src.optString("name", "线路${s+1}")
                    val epArr = src.optJSONArray("episodes") ?: continue
                    for (e in 0 until epArr.length()) {
                        val ep = epArr.optJSONObject(e) ?: continue
                        // Episodes keep source order in the one list, and a missing url becomes an
                        // empty string.
                        allEps.add(EpisodeItem(ep.optString("name", "第${e+1}集"), ep.optString("url", ""), sName))
                    }
                }
                val desc = obj.optString("desc", "")
                withContext(Dispatchers.Main) { EpisodeDetailTask(desc, activity, vod, allEps, null).invokeSuspend(Unit) }
            }
        } catch (_: Exception) {
            withContext(Dispatchers.Main) { LoadFailedTask(activity, null).invokeSuspend(Unit) }
        }
    }
}
