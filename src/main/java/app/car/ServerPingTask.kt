/*
 * Times one GET to baseUrl/api/ping with the activity's OkHttp client and reports on the main
 * thread: the response and latency on success, or the exception and elapsed time on failure.
 */
package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal class ServerPingTask(private val baseUrl: String, private val activity: CarActivity) {
    suspend fun run() {
        val start = System.currentTimeMillis()
        try {
            val req = Request.Builder().url("$baseUrl/api/ping").get().build()
            // execute blocks the calling thread, and use closes the response only after
            // ConnectionTestTask returns.
            activity.http.newCall(req).execute().use { resp ->
                val latency = System.currentTimeMillis() - start
                withContext(Dispatchers.Main) { ConnectionTestTask(resp, activity, latency, null).invokeSuspend(Unit) }
            }
        } catch (e: Exception) {
            // Timing failures as well shows how long a timeout waited.
            val latency = System.currentTimeMillis() - start
            withContext(Dispatchers.Main) { ConnectionFailedTask(activity, e, latency, null).invokeSuspend(Unit) }
        }
    }
}
