package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the channel's play URL, remembers it as the live URL and starts
 * playback on the main dispatcher.
 */
suspend fun resolveLiveUrl(activity: CarActivity, source: LiveChannel) {
    val url = activity.resolvePlayUrl(source.url)
    // Stored before switching dispatchers, so the URL is set by the time playback starts.
    activity.liveResolvedUrl = url
    withContext(Dispatchers.Main) {
        StartStreamPlayback(url, activity, null).invokeSuspend(Unit)
    }
}
