/*
 * Posts one manual log message for this device as JSON to the car-log endpoint and hands the
 * result to main-thread actions. A 2xx status becomes a boolean that is passed to LogUploadTask
 * along with the response. Any exception in the try block, including one raised while that
 * main-thread action runs, goes to UploadFailureAction instead.
 */
package app.car

import android.os.Build
import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun CarActivity.carLogUpload(baseUrl: String, message: String) {
    try {
        val body = JSONObject().apply {
            put("device_id", getCarDeviceId())
            put("type", "manual_upload")
            put("message", message)
            // The version lookup has its own try, so a failed package lookup yields "unknown"
            // instead of aborting the whole upload.
            put("app_version", try { packageManager.getPackageInfo(packageName, 0).versionName } catch (_: Exception) { "unknown" })
            put("device_info", "${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE} API ${Build.VERSION.SDK_INT}")
        }
        val request = Request.Builder()
            .url("$baseUrl/api/device/car-log")
            .post(body.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .build()
        http.newCall(request).execute().use { response ->
            val ok = response.code in 200..299
            // This runs inside use, so the response stays open until LogUploadTask's invokeSuspend
            // returns and is closed after that.
            withContext(Dispatchers.Main) { LogUploadTask(ok, this@carLogUpload, response, null).invokeSuspend(Unit) }
        }
    } catch (error: Exception) {
        // Any exception, including network or JSON errors, is logged and shown as a toast
        // ("上传失败: …").
        withContext(Dispatchers.Main) { UploadFailureAction(this@carLogUpload, error, null).invokeSuspend(Unit) }
    }
}
