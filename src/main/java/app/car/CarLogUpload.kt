package app.car

import android.os.Build
import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Runs a blocking OkHttp call, so callers must invoke it off the main thread; UI updates are
 * switched to Dispatchers.Main.
 */
suspend fun CarActivity.carLogUpload(baseUrl: String, message: String) {
    try {
        val body = JSONObject().apply {
            put("device_id", carDeviceId)
            put("type", "manual_upload")
            put("message", message)
            // A failing package lookup falls back to "unknown" instead of aborting the upload.
            put("app_version", try { packageManager.getPackageInfo(packageName, 0).versionName } catch (_: Exception) { "unknown" })
            put("device_info", "${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE} API ${Build.VERSION.SDK_INT}")
        }
        val request = Request.Builder()
            .url("$baseUrl/api/device/car-log")
            .post(body.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .build()
        // Only a 2xx status counts as success; the response is closed by use once the main-thread
        // task returns.
        http.newCall(request).execute().use { response ->
            val ok = response.code in 200..299
            withContext(Dispatchers.Main) { LogUploadTask(ok, this@carLogUpload, response) }
        }
    } catch (error: Exception) {
        // Any exception, including network or JSON errors, is reported as a toast, with "网络错误"
        // when the exception has no message.
        withContext(Dispatchers.Main) { UploadFailureAction(error) }
    }
}

private fun CarActivity.UploadFailureAction(error: Exception) {
    updateDeviceStatus()
    showToast("日志上传失败：${error.message ?: "网络错误"}")
}
