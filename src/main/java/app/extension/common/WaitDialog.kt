package app.extension.common

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.evrevio.xzfsdf.MessageDialog

/**
 * Shows the message dialog, runs block once the dialog is up, then dismisses the dialog.
 */
fun FragmentActivity.showWaitDialog(block: () -> Unit) {
    val dialog = MessageDialog()
    dialog.show(supportFragmentManager, "waitDialog")
    Handler(Looper.getMainLooper()).post {
        try {
            block()
        } finally {
            dialog.dismissAllowingStateLoss()
        }
    }
}
