package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Requests a QR login token for this device and hands token and short code to
 * [AuthCodeTask] on the main dispatcher. Any failure is reported on the main
 * dispatcher via [NetworkErrorTask].
 */
suspend fun requestQrToken(baseUrl: String, activity: CarActivity) {
    try {
        val json = JSONObject().apply {
            put("device_id", activity.getCarDeviceId())
            put("device_type", "car")
            put("device_name", "车机")
        }.toString()
        // A null media type from toMediaTypeOrNull would send the body without a content type.
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), json)
        val r = activity.http.newCall(
            Request.Builder().url("$baseUrl/api/device/tv-qr-token").post(body).build()
        ).execute()
        // The status code is not checked, so an error reply with a JSON body still goes to
        // AuthCodeTask.
        r.use {
            val obj = JSONObject(it.body?.string() ?: "")
            // Missing fields arrive as empty strings rather than null, so AuthCodeTask may receive
            // empty values.
            val token = obj.optString("token", "")
            val shortCode = obj.optString("short_code", "")
            withContext(Dispatchers.Main) {
                AuthCodeTask(activity, token, shortCode, null).invokeSuspend(Unit)
            }
        }
    } catch (e: Exception) {
        // Catches failures from building, sending or parsing the request, and from AuthCodeTask
        // itself.
        withContext(Dispatchers.Main) { NetworkErrorTask(activity, e, null).invokeSuspend(Unit) }
    }
}
