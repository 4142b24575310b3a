package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the episode's play URL and launches playback on the main dispatcher
 * via [app.car.vodPlayJob].
 */
suspend fun startChannelPlayback(activity: CarActivity, source: Episode, text: String) {
    // No exception handling here, so a failure in resolvePlayUrl reaches the caller.
    val url = activity.resolvePlayUrl(source.url)
    withContext(Dispatchers.Main) {
        app.car.vodPlayJob(activity, url, source, text)
    }
}
