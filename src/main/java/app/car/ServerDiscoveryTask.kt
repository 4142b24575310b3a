/*
 * Runs server discovery and saves the server only when one is found, then passes the result, which
 * may be null, to StatusUpdateTask on the main thread.
 */
package app.car

import com.torredex.app.CarActivity
import com.torredex.app.ServerDiscovery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ServerDiscoveryTask(private val activity: CarActivity) {
    suspend fun run() {
        val result = ServerDiscovery.discover(activity)
        result?.let { ServerDiscovery.saveServer(activity, it) }
        withContext(Dispatchers.Main) { StatusUpdateTask(result, activity, null).invokeSuspend(Unit) }
    }
}
