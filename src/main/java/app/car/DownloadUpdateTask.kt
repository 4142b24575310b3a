/*
 * Downloads an update file into the app cache as update.apk and reports progress as a percentage
 * and megabytes in the dialog's views. When the copy finishes, it dismisses the dialog and checks
 * install permission, then installs the file. Each UI step runs as an action object inside
 * withContext(Dispatchers.Main). The blocking HTTP call and the copy loop stay in the calling
 * coroutine's context. An HTTP error or a thrown exception goes to a failure action instead.
 */
package app.car

import android.app.AlertDialog
import android.os.Build
import android.widget.ProgressBar
import android.widget.TextView
import com.torredex.app.CarActivity
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

class DownloadUpdateTask(
    private val activity: CarActivity,
    private val url: String,
    private val baseUrl: String,
    private val dialog: AlertDialog,
    private val progressBar: ProgressBar,
    private val progressText: TextView
) {
    suspend fun run() {
        var outputStream: FileOutputStream? = null
        try {
            // A value that starts with http is used unchanged; any other value is joined straight
            // onto baseUrl with no separator added.
            val downloadUrl = if (url.startsWith("http")) url else "$baseUrl$url"

            val request = Request.Builder().url(downloadUrl).get().build()

            val response = activity.http.newCall(request).execute()
            response.use {
                if (!response.isSuccessful) {
                    withContext(Dispatchers.Main) {
                        DownloadFailureAction(dialog, activity, null).invokeSuspend(Unit)
                    }
                    return
                }

                val body = response.body ?: return
                val contentLength = body.contentLength()
                val file = File(activity.cacheDir, "update.apk")

                val inputStream = body.byteStream()
                outputStream = FileOutputStream(file)

                val buffer = ByteArray(8192)
                var bytesRead: Int
                var totalBytesRead = 0L

                // Copies in 8 KB chunks until read returns -1 at end of stream.
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    // 檢查 Dialog 是否還在顯示
                    if (!dialog.isShowing) {
                        // A dialog that is no longer showing acts as the cancel signal, so the
                        // copy stops here rather than finishing in the background.
                        outputStream.close()
                        inputStream.close()
                        file.delete() // 清理未完成的檔案
                        return
                    }

                    outputStream.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead

                    // contentLength is -1 when the length is unknown, and then no progress is
                    // shown; for example, 5 MB of 20 MB gives 5242880*100/20971520 = 25 with
                    // labels 5.0 and 20.0.
                    if (contentLength > 0) {
                        val progress = (totalBytesRead * 100 / contentLength).toInt()
                        val currentMb = totalBytesRead / (1024.0 * 1024.0)
                        val totalMb = contentLength / (1024.0 * 1024.0)

                        val currentMbStr = String.format("%.1f", currentMb)
                        val totalMbStr = String.format("%.1f", totalMb)

                        withContext(Dispatchers.Main) {
                            ProgressUpdateAction(progressBar, progress, progressText, currentMbStr, totalMbStr, null).invokeSuspend(Unit)
                        }
                    }
                }

                // The streams close before the install steps so the file is complete when it is
                // handed on.
                outputStream.close()
                inputStream.close()

                // 下載完成，切換 Dialog 狀態
                withContext(Dispatchers.Main) {
                    DismissDialogAction(dialog, null).invokeSuspend(Unit)
                }

                // Android 8+ 權限檢查
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26 and above, if the app cannot request package installs, the
                    // permission dialog is shown and the install is not started.
                    if (!activity.packageManager.canRequestPackageInstalls()) {
                        withContext(Dispatchers.Main) {
                            PermissionDialogAction(activity, null).invokeSuspend(Unit)
                        }
                        return
                    }
                }

                // 安裝 APK
                withContext(Dispatchers.Main) {
                    InstallApkAction(activity, file, null).invokeSuspend(Unit)
                }
            }

        } catch (e: Exception) {
            outputStream?.close()
            withContext(Dispatchers.Main) {
                UpdateFailureAction(dialog, activity, e, null).invokeSuspend(Unit)
            }
        }
    }
}
