/*
 * Callbacks for a single download. DownloadTask holds the url, the target path and the running
 * byte counts.
 */
package common.download.core

interface DownloadListener {
    fun onAlreadyDownload()
    fun onPrepare(task: DownloadTask?)
    fun onStart(task: DownloadTask?)
    fun onDownloading(task: DownloadTask?)
    fun onPause(task: DownloadTask?)
    fun onError(task: DownloadTask?, errorCode: Int)
    fun onCancel(task: DownloadTask?)
    fun onCompleted(task: DownloadTask?)
}

class DownloadTask(val url: String, val path: String) {
    var total = 0L
    var downloaded = 0L
    /**
     * A percentage from 0 to 100. For example, 2048 of 8192 bytes gives 25.0, and a total of zero
     * or below gives 0.
     */
    val progress: Float
        get() = if (total > 0) downloaded * 100f / total else 0f
}
