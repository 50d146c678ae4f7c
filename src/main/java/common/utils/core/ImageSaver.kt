/*
 * Writes a bitmap as a full-quality PNG into the shared Pictures directory and returns the file's
 * path, naming the file after the current millisecond time.
 */
package common.utils.core

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

object ImageSaver {
    fun save(bitmap: Bitmap, context: Context): String {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        val file = File(dir, "wallpaper_${System.currentTimeMillis()}.png")
        // use closes the stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }
}
