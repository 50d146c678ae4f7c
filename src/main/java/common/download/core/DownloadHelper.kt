/*
 * Downloads a URL into a "download" folder, which sits under the external files dir or under
 * filesDir when the external dir is null. Progress is reported to a DownloadListener. The file
 * name comes from the URL, so isDownloaded can skip URLs whose file already exists. Bytes go to a
 * ".part" file, which is renamed to the target only after the copy finishes. A partial file
 * therefore never looks complete.
 */
package common.download.core

import com.app.core.App
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

object DownloadHelper {
    /**
     * Passed to onError for any exception. For a non-200 response, onError gets the HTTP status
     * code instead.
     */
    const val ERROR_NETWORK = -1

    fun getLocalPath(url: String): String {
        val context = App.getContext()
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "download")
        // The hex hashCode prefix keeps apart URLs that share a last segment, so ".../a/x.jpg" and
        // ".../b/x.jpg" both end "x.jpg" but get different prefixes.
        return File(dir, Integer.toHexString(url.hashCode()) + "_" + url.substringAfterLast('/')).path
    }

    fun isDownloaded(url: String) = File(getLocalPath(url)).exists()

    fun startDownload(url: String, listener: DownloadListener) {
        if (isDownloaded(url)) {
            listener.onAlreadyDownload()
            return
        }
        val task = DownloadTask(url, getLocalPath(url))
        listener.onPrepare(task)
        // Every callback after onPrepare runs on this background thread, not the main thread.
        Thread {
            val target = File(task.path)
            val part = File(task.path + ".part")
            try {
                target.parentFile?.mkdirs()
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        listener.onError(task, connection.responseCode)
                        // Leaves the thread lambda early, and the finally block still disconnects.
                        return@Thread
                    }
                    // Is -1 when the server sends no length, and DownloadTask.progress then
                    // reports 0.
                    task.total = connection.contentLengthLong
                    listener.onStart(task)
                    connection.inputStream.use { input ->
                        part.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var read = input.read(buffer)
                            while (read >= 0) {
                                output.write(buffer, 0, read)
                                task.downloaded += read
                                // Called once for each buffer read, up to 8192 bytes at a time.
                                listener.onDownloading(task)
                                read = input.read(buffer)
                            }
                        }
                    }
                } finally {
                    connection.disconnect()
                }
                part.renameTo(target)
                listener.onCompleted(task)
            } catch (e: Exception) {
                part.delete()
                listener.onError(task, ERROR_NETWORK)
            }
        }.start()
    }
}
