/*
 * Searches videos by keyword and turns the response's items array into a list through
 * parseVodList. The list is shown through VodListUpdateTask on the main thread, and any exception
 * goes to SearchFailedTask.
 */
package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject
import java.net.URLEncoder

internal class VodSearchTask(private val activity: CarActivity, private val baseUrl: String, private val keyword: String) {
    suspend fun run() {
        try {
            val enc = URLEncoder.encode(keyword, "UTF-8")
            val req = Request.Builder().url("$baseUrl/api/video/search?keyword=$enc").get().build()
            activity.http.newCall(req).execute().use { resp ->
                val arr = JSONObject(resp.body?.string() ?: "").optJSONArray("items")
                val list = activity.parseVodList(arr)
                withContext(Dispatchers.Main) { VodListUpdateTask(activity, list, null).invokeSuspend(Unit) }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { SearchFailedTask(activity, e, null).invokeSuspend(Unit) }
        }
    }
}
