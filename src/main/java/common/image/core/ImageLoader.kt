/*
 * One shared image loader. load returns a Request, whose options are set by chaining calls. into
 * first checks a 16-entry memory cache, and on a miss it fetches the image over HTTP on a pool of
 * three threads. The result is posted to the main thread and applied only if the view's tag still
 * holds the same URL. This keeps a recycled view from showing an older image.
 */
package common.image.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class ImageLoader private constructor() {
    /**
     * The capacity counts entries, not bytes, because sizeOf is not overridden.
     */
    private val cache = LruCache<String, Bitmap>(16)
    private val executor = Executors.newFixedThreadPool(3)
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        private val instance = ImageLoader()

        @JvmStatic
        fun getInstance() = instance
    }

    fun load(url: String) = Request(url)

    inner class Request(private val url: String) {
        private var centerCrop = false
        private var useCache = true

        fun centerCrop(): Request {
            centerCrop = true
            return this
        }

        fun noCache(): Request {
            useCache = false
            return this
        }

        fun into(view: ImageView) {
            if (centerCrop) view.scaleType = ImageView.ScaleType.CENTER_CROP
            // Marks the URL this view now expects. A later into on the same view replaces it.
            view.tag = url
            val cached = if (useCache) cache.get(url) else null
            if (cached != null) {
                view.setImageBitmap(cached)
                return
            }
            executor.execute {
                val bitmap = try {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    try {
                        connection.inputStream.use { BitmapFactory.decodeStream(it) }
                    } finally {
                        connection.disconnect()
                    }
                } catch (e: Exception) {
                    // Any failure, including a stream that cannot be decoded, leaves the view
                    // unchanged.
                    null
                }
                if (bitmap != null) {
                    // noCache skips both reading from and writing to the cache.
                    if (useCache) cache.put(url, bitmap)
                    mainHandler.post { if (view.tag == url) view.setImageBitmap(bitmap) }
                }
            }
        }
    }
}
