package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * Fetches the public config, stores the "video_enabled" feature flag in the
 * preferences and applies it on the main dispatcher. Any failure leaves the
 * flag disabled.
 */
suspend fun loadFeatureConfig(baseUrl: String, activity: CarActivity) {
    // Starts false so that a network error, a non-2xx response or a malformed body all end with
    // the flag disabled.
    var videoEnabled = false
    try {
        val request = Request.Builder().url("$baseUrl/api/public/config").get().build()
        activity.http.newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                // A missing body becomes an empty string, which JSONObject rejects with an
                // exception that the catch below absorbs.
                val features = JSONObject(response.body?.string() ?: "").optJSONObject("features")
                videoEnabled = features != null && features.optBoolean("video_enabled", false)
            }
        }
    } catch (_: Exception) {
    }
    // Runs after the try, so the stored flag is rewritten on every call, including failures.
    activity.prefs.edit().putBoolean("feature_video_enabled", videoEnabled).apply()
    withContext(Dispatchers.Main) {
        FeatureFlagUpdater(activity, videoEnabled).run()
    }
}
