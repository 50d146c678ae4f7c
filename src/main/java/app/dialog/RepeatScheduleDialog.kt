/*
 * A centered dialog that cannot be cancelled by the user and asks for a checkbox before a submit
 * step, showing a banner ad while open. The cancelAll flag, fixed at construction, chooses which
 * of two tip texts is shown and is passed back unchanged to both callback methods. onCreate sets
 * the layout, binds the views, then loads the banner guarded by repeatTimer. Unlike a plain
 * confirm dialog, both buttons act only when a callback is registered: the dismiss sits inside the
 * callback block.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.fh.wallpaper.moe.R
import java.util.Timer
import core.ad.common.BannerAdLoader

/**
 * cancelAll never changes for an instance, so the tip text and the value sent to the callback
 * always agree.
 */
class RepeatScheduleDialog internal constructor(private var activity: Activity, private val cancelAll: Boolean) : Dialog(activity, R.style.CustomDialog) {

    private var callback: ActionCallback? = null
    private var repeatTimer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_schedule_repeat)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window!!.attributes.gravity = Gravity.CENTER
        bindViews()
        loadBanner()
    }

    // The timer doubles as a flag so the banner is only loaded once.
    private fun loadBanner() {
        repeatTimer?.let { return }
        repeatTimer = Timer()
        BannerAdLoader.loadBanner(activity, findViewById<FrameLayout>(R.id.fy_schedule_repeat))
    }

    private fun bindViews() {
        findViewById<View>(R.id.schedule_repeat_cancel).setOnClickListener(ActionClickListener())
        findViewById<View>(R.id.schedule_repeat_submit).setOnClickListener(ActionClickListener())
        if (cancelAll) {
            findViewById<TextView>(R.id.schedule_repeat_tip).setText("取消全部标记完成")
        } else {
            findViewById<TextView>(R.id.schedule_repeat_tip).setText("全部标记完成")
        }
        // Submit follows the checkbox: checking enables it, unchecking disables it again. Its
        // starting state comes from the layout, and if no checkbox with this id exists, no
        // listener is set.
        findViewById<CheckBox>(R.id.schedule_repeat_check)?.setOnCheckedChangeListener { _, isChecked ->
            findViewById<TextView>(R.id.schedule_repeat_submit).isEnabled = isChecked
        }
    }

    fun getCallback(): ActionCallback? = callback

    fun setCallback(callback: ActionCallback) {
        this.callback = callback
    }

    private inner class ActionClickListener internal constructor() : View.OnClickListener {

        override fun onClick(v: View) {
            when (v.id) {
                R.id.schedule_repeat_cancel -> {
                    // With no callback set, let skips the whole block, so the button neither
                    // notifies nor dismisses. Since the dialog cannot be cancelled otherwise, it
                    // stays open.
                    callback?.let {
                        it.cancel(cancelAll)
                        // Clearing the timer resets the once-only banner guard, so a later
                        // loadBanner call loads the banner again.
                        repeatTimer?.cancel()
                        repeatTimer = null
                        dismiss()
                    }
                }
                R.id.schedule_repeat_submit -> {
                    callback?.let {
                        // The callback runs first, then the timer is cleared and the dialog
                        // dismissed, matching the cancel path.
                        it.confirm(cancelAll)
                        repeatTimer?.cancel()
                        repeatTimer = null
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * Both methods receive the cancelAll value the dialog was built with, so one callback can
     * serve either tip mode.
     */
    interface ActionCallback {

        fun cancel(cancelAll: Boolean)

        fun confirm(cancelAll: Boolean)
    }

}
