// Stand-in for the ad SDK (banners and the ads shown before an action): it shows no ad and lets
// the action run at once.
package core.ad.common

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

object BannerAdLoader {
    var started = false
        private set

    fun init(context: Context) {
        started = true
    }

    /** Leaves the banner container as it is. */
    fun loadBanner(activity: Activity, container: ViewGroup) {
    }
}

/** Runs the action that an ad would come before. */
fun Activity.runAfterAd(block: () -> Unit) {
    block()
}
