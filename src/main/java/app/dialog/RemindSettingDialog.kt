/*
 * A centered dialog that cannot be cancelled by the user, with confirm and cancel buttons, that
 * shows a banner ad in its layout container. onCreate inflates the layout, wires both buttons,
 * then loads the banner, using the timer field as a guard. Confirm notifies the registered
 * callback, if any, and cancel does not. Both buttons then clear the timer and dismiss.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.fh.wallpaper.moe.R
import java.util.Timer
import core.ad.common.BannerAdLoader

class RemindSettingDialog internal constructor(private var activity: Activity) : Dialog(activity, R.style.CustomDialog) {

    /**
     * Optional and set through setCallback; when null, confirm still dismisses but notifies
     * nobody.
     */
    private var callback: ActionCallback? = null
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_remind_setting)
        setCanceledOnTouchOutside(false)
        // Outside touches and the back button cannot close it, so a user leaves only through the
        // two buttons.
        setCancelable(false)
        // The non-null assertion throws if the dialog has no window.
        window!!.attributes.gravity = Gravity.CENTER
        bindClickListeners()
        // Runs after setContentView so the banner container id can be found in the inflated
        // layout.
        loadBanner()
    }

    private fun bindClickListeners() {
        // Each button gets its own listener instance; onClick tells them apart only by view id.
        findViewById<View>(R.id.remind_action_cancel).setOnClickListener(ActionClickListener())
        findViewById<View>(R.id.remind_action_confirm).setOnClickListener(ActionClickListener())
    }

    // The timer doubles as a flag so the banner is only loaded once.
    private fun loadBanner() {
        timer?.let { return }
        timer = Timer()
        BannerAdLoader.loadBanner(activity, findViewById<FrameLayout>(R.id.fy_remind_setting))
    }

    fun getCallback(): ActionCallback? = callback

    fun setCallback(callback: ActionCallback) {
        this.callback = callback
    }

    private inner class ActionClickListener internal constructor() : View.OnClickListener {

        override fun onClick(v: View) {
            when (v.id) {
                R.id.remind_action_cancel -> {
                    // Clearing the timer resets the once-only banner guard in
                    // loadBanner.
                    timer?.cancel()
                    timer = null
                    dismiss()
                }
                R.id.remind_action_confirm -> {
                    // The callback runs before the timer is cleared and the dialog closes.
                    callback?.confirm()
                    timer?.cancel()
                    timer = null
                    dismiss()
                }
            }
        }
    }

    interface ActionCallback {

        fun confirm()
    }

}
