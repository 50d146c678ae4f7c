/*
 * Shows a reminder for one `Schedule`, with its start time, its message and a banner ad. The
 * overrides supply no animators, a 0.8 dim amount and the layout id. `bindViews` loads the ad
 * first, then fills the texts and wires two buttons. Both buttons cancel and clear the `timer`
 * guard and dismiss the dialog, and only the snooze button first asks `AlarmScheduler` to
 * reschedule.
 */
package app.dialog

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.fh.wallpaper.moe.R
import java.text.DecimalFormat
import java.util.Timer
import app.base.dialog.BaseDialog
import app.schedule.core.app.model.Schedule
import core.ad.common.BannerAdLoader
import app.schedule.alarm.AlarmScheduler

class ScheduleRemindDialog(context: Context, private var schedule: Schedule): BaseDialog(context) {
    /**
     * The minute is padded to two digits and the hour is not, so hour 9 and minute 5 show as
     * "9:05".
     */
    private var timeFormat = DecimalFormat("00")
    // Only used as a guard so the banner is loaded once until the dialog is dismissed
    private var timer: Timer? = null
    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    override fun getDimAmount(): Float {
        return  0.8f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_schedule_remind
    }

    @SuppressLint("SetTextI18n")
    override fun bindViews() {
        // The banner is requested before the texts and listeners are bound.
        showAd()
        findViewById<TextView>(R.id.dialog_schedule_remind_begin).setText("本条开始时间：" + schedule.hour + ":" + timeFormat.format(schedule.minute))
        findViewById<TextView>(R.id.dialog_schedule_remind_message).setText(schedule.message)
        findViewById<TextView>(R.id.dialog_schedule_remind_ten_late).setOnClickListener {
            // The schedule is snoozed with the value 600 before the dialog closes.
            AlarmScheduler.snooze(schedule, 600)
            if (timer != null) {
                timer!!.cancel()
            }
            timer = null
            dismiss()
        }
        findViewById<TextView>(R.id.dialog_schedule_remind_i_know).setOnClickListener {
            if (timer != null) {
                timer!!.cancel()
            }
            timer = null
            dismiss()
        }
    }

    fun showAd() {
        if (timer == null) {
            timer = Timer()
            val container = findViewById<FrameLayout>(R.id.fy_schedule_reminde)
            // The cast throws a `ClassCastException` when `ownerContext` is not an `Activity`.
            BannerAdLoader.loadBanner(ownerContext as Activity, container)
        }
    }

}
