package common.data.util.storage.prefs

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.core.utils.SettingsStore

/** Keeps lists (the bills' "billInfoList") as JSON in the app's settings. */
object SPHelper {
    fun getInstance() = this

    /** The list stored under key, or null when nothing is stored. */
    inline fun <reified T> getDataList(key: String): T? {
        val json = SettingsStore.getString(key)
        return if (json.isEmpty()) null else Gson().fromJson<T>(json, object : TypeToken<T>() {}.type)
    }

    fun setDataList(key: String, data: Any?) {
        SettingsStore.putString(key, Gson().toJson(data))
    }
}
