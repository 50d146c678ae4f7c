/*
 * Shows the consent prompt as an AlertDialog on the given activity and passes the choice to
 * Callback. The agree button calls onAccepted and the disagree button calls onPrivacyRejected, and
 * either button also dismisses the dialog.
 */
package common.ui.view.widget.dialog.privacy

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.fh.wallpaper.moe.R

/** The first-launch consent dialog; it closes only through its two buttons. */
object PrivacyDialog {
    interface Callback {
        fun onAccepted()
        fun onPrivacyRejected()
    }

    fun show(activity: Activity, callback: Callback) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.privacy_title)
            .setMessage(R.string.privacy_content)
            .setCancelable(false)
            .setPositiveButton(R.string.privacy_agree) { _, _ -> callback.onAccepted() }
            .setNegativeButton(R.string.privacy_disagree) { _, _ -> callback.onPrivacyRejected() }
            .show()
    }
}
