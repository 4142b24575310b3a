package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the channel's play URL, remembers it as the live URL and launches
 * live playback on the main dispatcher via [LivePlaybackTask].
 */
suspend fun resolveLiveStream(activity: CarActivity, source: LiveChannel) {
    val url = activity.resolvePlayUrl(source.url)
    // Stored before switching dispatchers, so LivePlaybackTask sees the updated URL.
    activity.liveResolvedUrl = url
    withContext(Dispatchers.Main) {
        LivePlaybackTask(url, activity, null).invokeSuspend(Unit)
    }
}
