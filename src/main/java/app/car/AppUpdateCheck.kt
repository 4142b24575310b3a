package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * Asks the server for the latest app version; one newer than the installed version, and not the
 * one the user put off, is offered through the update dialog on the main dispatcher. Failures are
 * only logged.
 */
suspend fun runAppUpdateCheck(server: String, activity: CarActivity) {
    try {
        val req = Request.Builder().url("$server/api/app/car-version").get().build()
        val obj = activity.http.newCall(req).execute().use { JSONObject(it.body?.string() ?: "") }
        val latest = obj.optString("version", "")
        val current = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
        if (!activity.isNewer(latest, current) || latest == activity.updateDismissedVersion) return
        withContext(Dispatchers.Main) {
            ShowUpdateTask(activity, server, latest, current, obj.optString("download_url", ""), obj.optString("changelog", ""), obj.optBoolean("required", false), null).invokeSuspend(Unit)
        }
    } catch (e: Exception) {
        activity.addLog("ERROR", "检查更新失败: ${e.message}")
    }
}
