/*
 * Stores the given video flag on the activity, then refreshes its video entry.
 */
package app.car

import com.torredex.app.CarActivity

class FeatureFlagUpdater(
    private val activity: CarActivity,
    private val flag: Boolean
) {
    fun run(){
        activity.videoFeatureEnabled = flag
        activity.updateVideoFeatureEntry()
    }
}
