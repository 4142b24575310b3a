package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Polls the QR login status for the activity's current token and delivers the
 * result on the main dispatcher via [ApplyQrAuthResult]. Failures are ignored.
 */
suspend fun pollQrStatus(baseUrl: String, activity: CarActivity) {
    // A failed call returns before any status is delivered to the main dispatcher.
    val r = try {
        activity.http.newCall(
            okhttp3.Request.Builder()
                .url("$baseUrl/api/device/tv-qr-status?token=${activity.qrToken}")
                .get().build()
        ).execute()
    } catch (_: Exception) { return }
    try {
        // use closes the response even if parsing or the main-dispatcher handoff throws.
        r.use { rp ->
            val obj = JSONObject(rp.body?.string() ?: "")
            // A reply without "status" is passed on as an empty status.
            val status = obj.optString("status", "")
            withContext(Dispatchers.Main) {
                ApplyQrAuthResult(status, activity, obj, null).invokeSuspend(Unit)
            }
        }
    } catch (_: Exception) {
    }
}
