/*
 * Reports true only when the app context's ConnectivityManager has an active network that is
 * connected; with no active network it reports false.
 */
package common.utils.core

import android.content.Context
import android.net.ConnectivityManager
import com.app.core.App

object NetworkUtils {
    fun isNetworkAvailable(): Boolean {
        val manager = App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
