/*
 * Shows a non-cancellable, centered dialog with a banner ad that asks the user to confirm a
 * deletion. When withSwitchAll is set, an extra notice appears and done stays disabled until the
 * checkbox is ticked; otherwise done is enabled at once. Done calls listener.delete and then
 * closes the dialog, while cancel and submit close it without deleting; every closing path cancels
 * and clears the timer.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fh.wallpaper.moe.R
import java.util.Timer
import core.ad.common.BannerAdLoader

/**
 * The activity is forced non-null when passed to Dialog, so a null activity throws during
 * construction.
 */
class ScheduleDeleteDialog(
    private val activity: Activity?,
    private val withSwitchAll: Boolean
) : Dialog(activity!!, R.style.CustomDialog) {
    private var checkBox: CheckBox? = null
    private var confirmView: TextView? = null
    private var timer: Timer? = null

    var listener: OnDeleteListener? = null

    interface OnDeleteListener {
        fun delete()

    }

    inner class ActionClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.schedule_delete_cancel, R.id.schedule_delete_submit -> {
                    timer?.cancel()
                    timer = null
                    dismiss()
                }
                R.id.schedule_delete_done -> {
                    // With no listener set, done leaves the dialog open and the timer untouched.
                    if (listener == null) {
                        return
                    }
                    // Both modes run the same steps; withSwitchAll only decides whether done
                    // starts enabled.
                    if (withSwitchAll) {
                        listener!!.delete()
                        timer?.cancel()
                        timer = null
                        dismiss()
                    } else {
                        listener!!.delete()
                        timer?.cancel()
                        timer = null
                        dismiss()
                    }
                }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_schedule_delete)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window!!.attributes.gravity = Gravity.CENTER
        // Must run after setContentView, because bindViews and its loadBanner call look up views
        // in the inflated layout.
        bindViews()
    }
    private fun loadBanner() {
        // A non-null timer means the banner was already requested, so repeat calls do nothing.
        if (timer == null) {
            timer = Timer()
            BannerAdLoader.loadBanner(activity as Activity, findViewById<FrameLayout>(R.id.fl_container))
        }
    }

    private fun bindViews() {
        loadBanner()
        checkBox = findViewById(R.id.schedule_delete_checkbox)
        confirmView = findViewById(R.id.schedule_delete_done)
        findViewById<View>(R.id.schedule_delete_cancel).setOnClickListener(ActionClickListener())
        findViewById<View>(R.id.schedule_delete_submit).setOnClickListener(ActionClickListener())
        findViewById<View>(R.id.schedule_delete_done).setOnClickListener(ActionClickListener())
        if (withSwitchAll) {
            findViewById<TextView>(R.id.schedule_delete_content).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.schedule_delete_tip_switch_all).visibility = View.VISIBLE
            // Done starts disabled and can only be turned on through the checkbox listener below.
            confirmView?.isEnabled = false
        } else {
            findViewById<TextView>(R.id.schedule_delete_content).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.schedule_delete_tip_switch_all).visibility = View.GONE
            confirmView?.isEnabled = true
        }
        // Ticking the checkbox confirms the deletion and enables done.
        checkBox?.setOnCheckedChangeListener { _, isChecked ->

            confirmView?.isEnabled = isChecked

        }
    }
}
