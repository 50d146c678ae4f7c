/*
 * Starts an activity of the given class, with each key and value pair put into the intent as an
 * extra.
 */
package navigation.core.launch.internal

import android.app.Activity
import android.content.Intent
import java.io.Serializable

object Router {
    fun start(activity: Activity, clazz: Class<*>, vararg extras: Pair<String, Any?>) {
        val intent = Intent(activity, clazz)
        // Each value must be Serializable or null; any other type fails this cast with
        // ClassCastException.
        extras.forEach { (key, value) -> intent.putExtra(key, value as Serializable?) }
        activity.startActivity(intent)
    }
}
