package common.core.utils

import android.content.Context
import android.content.pm.PackageManager

/** The build's channel, the manifest's CHANNEL meta-data value. */
object AppChannel {
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("CHANNEL") ?: ""
    }
}
