/*
 * Sends debug messages to Logcat under the single tag "wallpaper".
 */
package common.utils.core

import android.util.Log

fun log(msg: String) {
    Log.d("wallpaper", msg)
}
