/*
 * Loads the video list and parses its items array. The result, tagged with the given category,
 * goes to VodListUpdateAction on the main thread; any exception instead runs LoadFailedAction.
 */
package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

suspend fun CarActivity.videoListLoader(baseUrl: String, activity: CarActivity, category: String) {
    try {
        val request = Request.Builder()
            .url("$baseUrl/api/video/list")
            .get()
            .build()
        activity.http.newCall(request).execute().use { response ->
            val items = activity.parseVodList(JSONObject(response.body?.string().orEmpty()).optJSONArray("items"))
            withContext(Dispatchers.Main) { VodListUpdateAction(activity, category, items, null).invokeSuspend(Unit) }
        }
    } catch (_: Exception) {
        withContext(Dispatchers.Main) { LoadFailedAction(activity, null).invokeSuspend(Unit) }
    }
}
