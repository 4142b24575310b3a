package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the episode's play URL and starts playback on the main dispatcher.
 */
suspend fun startPlayback(activity: CarActivity, source: EpisodeItem, text: String) {
    // No exception handling here, so a failure in resolvePlayUrl reaches the caller.
    val url = activity.resolvePlayUrl(source.url)
    withContext(Dispatchers.Main) {
        StartEpisodePlayback(activity, url, source, text, null).invokeSuspend(Unit)
    }
}
