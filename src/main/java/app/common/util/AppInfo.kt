/*
 * Reads the installed package's version name from the package manager, or empty when null.
 */
package app.common.util

import com.app.core.App

object AppInfo {
    fun getVersionName(): String {
        val context = App.getContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
