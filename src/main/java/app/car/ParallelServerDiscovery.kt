/*
 * Looks for a server first by re-probing a host cached in shared preferences. If that fails, it
 * probes addresses 1 to 254 of the local subnet in concurrent batches. A hit is saved back to the
 * cache, and onProgress moves from 5 through 10 up to 100.
 */
package app.car

import android.content.Context
import com.torredex.app.ServerDiscovery
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class ParallelServerDiscovery(
    private val context: Context?,
    private val onProgress: ((Int) -> Unit)?
) {
    suspend fun run(scope: CoroutineScope): String? {
        val prefs = context?.getSharedPreferences("torredex_prefs", Context.MODE_PRIVATE)
        val cached = prefs?.getString("discovered_server", null)

        if (cached != null) {
            onProgress?.invoke(5)
            val host = cached.removePrefix("http://").split(":")[0]
            val url = ServerDiscovery.probe(host)
            if (url != null) {
                onProgress?.invoke(100)
                return url
            }
        }

        val localIp = ServerDiscovery.getLocalIp(context) ?: return null
        val subnet = ServerDiscovery.subnet(localIp)
        onProgress?.invoke(10)

        val found = AtomicReference<String?>(null)
        val ips = (1..254).map { "$subnet$it" }

        // Each batch of 30 probes runs in parallel and is awaited in full; once found is set,
        // later batches are skipped, along with their progress calls.
        ips.chunked(30).forEach { batch ->
            if (found.get() != null) return@forEach

            batch.map { ip ->
                scope.async {
                    DiscoverServerTask(found, ip, null).invokeSuspend(Unit)
                }
            }.awaitAll()

            // For example, after the first batch indexOf returns 29, so 10 + 30*90/254 = 20; the
            // final batch reaches 254*90/254, which gives 100.
            onProgress?.invoke((10 + ((ips.indexOf(batch.last()) + 1) * 90 / 254)).coerceAtMost(100))
        }

        val url = found.get()
        if (url != null) prefs?.edit()?.putString("discovered_server", url)?.apply()

        onProgress?.invoke(100)
        return url
    }
}
