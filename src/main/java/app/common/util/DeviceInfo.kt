/*
 * Returns the device's Settings.Secure ANDROID_ID, or an empty string when null.
 */
package app.common.util

import android.provider.Settings
import com.app.core.App

object DeviceInfo {
    fun getDeviceId(): String =
        Settings.Secure.getString(App.getContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
