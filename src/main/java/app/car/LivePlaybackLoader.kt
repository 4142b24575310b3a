/*
 * Resolves a live channel's URL through the activity, logs it, stores it as liveResolvedUrl, and
 * then starts StartLivePlayback on the main dispatcher.
 */
package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LivePlaybackLoader(
    private val activity: CarActivity,
    private val request: LiveChannel
) {
    suspend fun run() {
        val url = request.url
        val resolvedUrl = activity.resolvePlayUrl(url)
        activity.addLog("INFO", "直播解析完成: $resolvedUrl")
        activity.liveResolvedUrl = resolvedUrl
        withContext(Dispatchers.Main) { StartLivePlayback(
            resolvedUrl,
            activity,
            null
        ).invokeSuspend(Unit) }
    }
}
