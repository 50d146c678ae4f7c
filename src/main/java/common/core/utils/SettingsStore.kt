/*
 * Each call opens the private "settings" preferences file through the app context. The typed put
 * helpers all pass through put, which picks the editor setter from the value's runtime type. The
 * getters return the given default when the key is absent.
 */
package common.core.utils

import android.content.Context
import android.content.SharedPreferences
import com.app.core.App

/** The app's key-value settings, kept in SharedPreferences. */
object SettingsStore {
    /**
     * This is a getter, so the file is looked up on every access. App.getContext() must be usable
     * before the first call.
     */
    private val prefs: SharedPreferences
        get() = App.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        // A value that is not a Boolean, Int, Long or Float is stored as its toString(), so a
        // Double 1.5 becomes "1.5". A null value removes the key.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value?.toString())
        }
        // apply returns immediately and writes in the background, so no write failure reaches the
        // caller.
        editor.apply()
    }

    fun putString(key: String, value: String?) = put(key, value)

    fun putInt(key: String, value: Int) = put(key, value)

    fun putBoolean(key: String, value: Boolean) = put(key, value)

    fun getString(key: String, default: String = ""): String = prefs.getString(key, default) ?: default

    fun getInt(key: String, default: Int = 0): Int = prefs.getInt(key, default)

    fun getBoolean(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)

    fun contains(key: String): Boolean = prefs.contains(key)
}
