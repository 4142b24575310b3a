/*
 * Calls the family dashboard endpoint and reports the session state on the main thread. A 401 runs
 * UnauthorizedAction. Every other status, including server errors, runs ConnectedStatusAction.
 */
package app.car

import com.torredex.app.CarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun CarActivity.familyDashboardLoader(baseUrl: String, activity: CarActivity) {
    try {
        val request = Request.Builder()
            .url("$baseUrl/api/family/dashboard")
            .get()
            .build()
        activity.http.newCall(request).execute().use { response ->
            withContext(Dispatchers.Main) {
                // Any code other than 401, such as 500, still counts as connected.
                if (response.code == 401) UnauthorizedAction(activity, null).invokeSuspend(Unit) else ConnectedStatusAction(activity, null).invokeSuspend(Unit)
            }
        }
    } catch (_: Exception) {
        // Network failures are ignored here.
    }
}
