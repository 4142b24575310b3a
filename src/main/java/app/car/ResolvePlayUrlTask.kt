/*
 * Resolves a URL through the activity, then starts StartVodPlayback on the main dispatcher with
 * the resolved URL, the original URL and the format.
 */
package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResolvePlayUrlTask(
    private val activity: CarActivity,
    private val url: String,
    private val format: String
) {
    suspend fun run() {
        val resolvedUrl = activity.resolvePlayUrl(url)
        withContext(Dispatchers.Main) { StartVodPlayback(
            activity,
            resolvedUrl,
            url,
            format,
            null
        ).invokeSuspend(Unit) }
    }
}
