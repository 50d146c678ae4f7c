/*
 * Starts WebPageActivity with the url and title in the "url" and "title" extras it reads.
 */
package common.web.ui.launcher

import android.app.Activity
import android.content.Intent

object WebPageLauncher {
    fun open(activity: Activity, url: String, title: String) {
        activity.startActivity(
            Intent(activity, WebPageActivity::class.java).putExtra("url", url).putExtra("title", title)
        )
    }
}
