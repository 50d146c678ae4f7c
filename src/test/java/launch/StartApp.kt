/*
 * Starts a local ApiStubServer and stores its address under api_base_url before any activity
 * exists, then drives the launcher activity, its dialog and the next started activity through
 * Robolectric's main looper. Screens are printed by walking each window's decor view depth first,
 * with the server stopped at the end.
 */
package launch

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import common.core.utils.SettingsStore
import common.network.server.ApiStubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Starts the app as Android does (the launcher intent of the manifest) with Robolectric as its host,
 * agrees to the privacy dialog and prints what each screen shows. Run: see README.md.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = ApiStubServer()
        // Port 0 lets the OS choose a free port, and start returns the one actually bound.
        SettingsStore.putString("api_base_url", "http://127.0.0.1:${server.start(0)}/")
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
            .setup().get()
        show(splash)
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.let {
            show(it)
            it.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The click's effects wait on the main looper, and idle runs them before the splash is
        // printed again.
        shadowOf(Looper.getMainLooper()).idle()
        show(splash)
        // Advancing the clock three seconds runs messages posted with delays up to that, such as a
        // timed start of the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The declared non-null type makes this throw if no activity was started.
        val next: Intent = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        show(main)
        server.stop()
    }

    private fun show(activity: Activity) {
        println("== screen: ${activity.javaClass.simpleName}")
        print(activity.window.decorView, 1)
    }

    private fun show(dialog: Dialog) {
        println("== dialog")
        print(dialog.window!!.decorView, 1)
    }

    private fun print(view: View, depth: Int) {
        // A view that is not visible ends the walk for its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            if (view.text.isNotBlank()) println("  ".repeat(depth) + view.text)
        } else if (view !is ViewGroup) {
            println("  ".repeat(depth) + "[" + view.javaClass.simpleName + "]")
        } else for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
