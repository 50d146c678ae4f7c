/*
 * Robolectric tests follow a schedule from its form to the alarm it sets. They add one from the
 * main activity's schedule tab, through the MORESHAT form, the platform date and time pickers and
 * the MORESHAZ reminder screen. Other tests leave the form unsaved, ring the MORESHBC receiver to
 * show ScheduleRemindDialog and snooze it, and have AlarmScheduler pick the next trigger.
 * Robolectric launches no activity on its own, so each started intent is read from a shadow and
 * passed to start. Alarms are read back from AlarmManager's next alarm clock and compared to the
 * minute.
 */
package com.app.ui.schedule

import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AdDialog
import app.dialog.ScheduleRemindDialog
import app.dialog.CustomTimeDialog
import app.schedule.alarm.AlarmScheduler
import app.schedule.core.app.model.Schedule
import app.schedule.core.data.repository.ScheduleRepository
import app.schedule.core.reminder.model.ReminderSetting as Reminder
import com.evrevio.xzfsdf.MORESHAF
import com.evrevio.xzfsdf.gkdlss.MORESHAT
import com.evrevio.xzfsdf.gkdlss.MORESHAZ
import com.evrevio.xzfsdf.gkdlss.MORESHBA
import com.evrevio.xzfsdf.gkdlss.MORESHBC
import com.fh.wallpaper.moe.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class ScheduleJobsTest {
    /**
     * Every activity built by start, kept so that tearDown can take each one through pause, stop
     * and destroy.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()
    /**
     * A getter, so the AlarmManager is fetched from whichever application the current test runs.
     */
    private val alarms get() = RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java)
    /**
     * Times are compared to the minute, so the seconds that pass while a test runs do not matter.
     */
    private val minuteFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        // The activities are torn down first; then the process-wide Koin context is stopped for
        // the next test.
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds, registers and sets up the activity, with an optional intent. That intent is usually
     * one that another activity tried to start, read from its shadow.
     */
    private fun <T : Activity> start(c: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(c, intent).also { controllers.add(it) }.setup().get()

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    /**
     * ll_three switches the main activity to its schedule tab. single fails unless exactly one
     * ScheduleFragment is attached.
     */
    private fun scheduleTab(): ScheduleFragment {
        val main = start(MORESHAF::class.java)
        main.v<View>(R.id.ll_three).performClick()
        idle()
        return main.supportFragmentManager.fragments.filterIsInstance<ScheduleFragment>().single()
    }

    /**
     * Starts from AlarmScheduler's default schedule and copies the date and time of at into it.
     */
    private fun schedule(at: Calendar, vararg reminders: Reminder) = AlarmScheduler.createDefaultSchedule().apply {
        // Calendar.MONTH counts from 0, so 1 is added: a June date gives month 6.
        year = at.get(Calendar.YEAR); month = at.get(Calendar.MONTH) + 1; day = at.get(Calendar.DAY_OF_MONTH)
        hour = at.get(Calendar.HOUR_OF_DAY); minute = at.get(Calendar.MINUTE)
        // The same zero-padded text the form shows, such as 2024年06月07日 for 7 June 2024.
        date = String.format("%04d年%02d月%02d日", year, month, day)
        message = "开会"
        this.reminders = arrayListOf(*reminders)
    }

    /**
     * Reads the trigger time of the next alarm clock. With no alarm set, nextAlarmClock is null
     * and the call throws, which fails the test.
     */
    private fun alarmAt() = minuteFormat.format(alarms.nextAlarmClock.triggerTime)

    /**
     * Now, moved by the given number of days, with the time of day kept.
     */
    private fun inDays(days: Int) = Calendar.getInstance().apply { add(Calendar.DATE, days) }

    @Test
    fun addScheduleFromTheTab() {
        val tab = scheduleTab()
        tab.requireView().findViewById<View>(R.id.tv_right_title).performClick()
        val form = start(MORESHAT::class.java, shadowOf(tab.requireActivity()).nextStartedActivity)
        // Saving with an empty message shows a toast and keeps the form open.
        form.v<View>(R.id.tv_right_title).performClick()
        assertEquals("请输入日程内容", ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)

        form.v<EditText>(R.id.schedule_edit_message).setText("开会")
        val day = inDays(1)
        // The date picker is set to tomorrow and confirmed through its positive button; the time
        // picker is then set to 9:30.
        form.v<View>(R.id.schedule_date_value).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        form.v<View>(R.id.schedule_time_value).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(9, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        form.v<View>(R.id.schedule_remind_value).performClick()
        // The reminder field starts MORESHAZ for a result, and the request's intent starts that
        // screen here.
        val request = shadowOf(form).nextStartedActivityForResult
        val remind = start(MORESHAZ::class.java, request.intent)
        // Ticking state3 picks the reminder that the form later shows as 提前5分钟.
        remind.v<CheckBox>(R.id.reminder_setting_state3).apply { isPressed = true; performClick() }
        remind.v<View>(R.id.tv_right_title).performClick()
        idle()
        // Robolectric passes no results between activities, so the reminder screen's result code
        // and intent are delivered to the form by hand.
        shadowOf(form).receiveResult(request.intent, shadowOf(remind).resultCode, shadowOf(remind).resultIntent)
        assertEquals("提前5分钟", form.v<TextView>(R.id.schedule_remind_value).text.toString())

        // With a message, a date, a time and a reminder, save finishes the form.
        form.v<View>(R.id.tv_right_title).performClick()
        idle()
        assertTrue(form.isFinishing)
        // controllers[0] is the main activity. Pausing and resuming it lets the schedule tab show
        // the new entry.
        controllers[0].pause().resume()
        idle()
        val date = String.format("%04d年%02d月%02d日", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH))
        val list = tab.requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list)
        // Row 0 of the list is the date header, and row 1 is the entry with its time and message.
        assertEquals(date, (list.getChildAt(0) as TextView).text.toString())
        assertEquals("09:30", list.getChildAt(1).findViewById<TextView>(R.id.tv_schedule_time).text.toString())
        assertEquals("开会", list.getChildAt(1).findViewById<TextView>(R.id.tv_schedule_message).text.toString())
        // The alarm is set five minutes before 9:30, at 9:25 on that day.
        day.set(Calendar.HOUR_OF_DAY, 9)
        day.set(Calendar.MINUTE, 25)
        assertEquals(minuteFormat.format(day.time), alarmAt())
    }

    @Test
    fun leavingTheFormAsksAndSavesNothing() {
        val form = start(MORESHAT::class.java)
        form.v<EditText>(R.id.schedule_edit_message).setText("开会")
        // Back with unsaved text opens an AdDialog. didnotknow there finishes the form, and the
        // repository stays empty.
        form.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AdDialog
        dialog.findViewById<View>(R.id.didnotknow).performClick()
        assertTrue(form.isFinishing)
        assertTrue(ScheduleRepository.getSchedules().isEmpty())
    }

    @Test
    fun alarmShowsTheReminderAndSnoozes() {
        scheduleTab()
        val app = RuntimeEnvironment.getApplication()
        // Saves the schedule and delivers the alarm broadcast for its id straight to the receiver,
        // then idles so any dialog is shown.
        val ring = { s: Schedule ->
            ScheduleRepository.saveSchedule(s)
            MORESHBC().onReceive(app, Intent().putExtra("schedule_id", s.id))
            idle()
        }
        // The schedule is for tomorrow at 10:05 with Reminder(3, 5).
        val at = inDays(1).apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 5) }
        ring(schedule(at, Reminder(3, 5)))
        val dialog = ShadowDialog.getLatestDialog() as ScheduleRemindDialog
        assertEquals("本条开始时间：10:05", dialog.findViewById<TextView>(R.id.dialog_schedule_remind_begin).text.toString())
        assertEquals("开会", dialog.findViewById<TextView>(R.id.dialog_schedule_remind_message).text.toString())
        val before = System.currentTimeMillis()
        // ten_late snoozes the reminder. The next alarm falls about 600000 ms, ten minutes, after
        // the click, within two seconds, and the dialog closes.
        dialog.findViewById<View>(R.id.dialog_schedule_remind_ten_late).performClick()
        assertTrue(abs(alarms.nextAlarmClock.triggerTime - before - 600_000L) < 2_000L)
        assertFalse(dialog.isShowing)

        // Counts the dialogs shown so far. Neither a schedule with Reminder(1, -1) nor one dated
        // yesterday may add another.
        val shown = ShadowDialog.getShownDialogs().size
        ring(schedule(at, Reminder(1, -1)))
        ring(schedule(inDays(-1), Reminder(3, 5)))
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun theEarliestReminderStillAheadIsSet() {
        // At 12:00 the start is 12:20, so 30 minutes before is 11:50, already past, and 5 minutes
        // before is 12:15, the time asserted.
        val at = Calendar.getInstance().apply { add(Calendar.MINUTE, 20) }
        // 30 minutes before has passed, so 5 minutes before rings.
        AlarmScheduler.scheduleNextSchedule(schedule(at, Reminder(3, 5), Reminder(5, 30)))
        at.add(Calendar.MINUTE, -5)
        assertEquals(minuteFormat.format(at.time), alarmAt())
    }

    @Test
    fun aReminderMonthsAheadRingsOnItsDay() {
        // Months differ in length, so counting days on the wrong months misses one of these.
        for (months in 1..2) {
            // Day 1 of the next month and of the month after, at 10:00, so the alarm should be at
            // 9:55 on that day.
            val at = Calendar.getInstance().apply {
                add(Calendar.MONTH, months); set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0)
            }
            AlarmScheduler.scheduleNextSchedule(schedule(at, Reminder(3, 5)))
            at.add(Calendar.MINUTE, -5)
            assertEquals(minuteFormat.format(at.time), alarmAt())
        }
    }

    @Test
    fun weeklyRepeatPassedTodayRingsNextWeekUntilItsEnd() {
        val now = Calendar.getInstance()
        // Builds a weekly schedule that began yesterday and rings at the current minute on today's
        // weekday, with an optional end day.
        val weekly = { end: Calendar? ->
            schedule(inDays(-1)).apply {
                repeatType = 2
                // Shifts DAY_OF_WEEK so that Monday (2) maps to bit 0 and Sunday (1) to bit 6. On
                // a Wednesday (4) this is 1 shl 2, which is 4.
                repeatDays = 1 shl ((now.get(Calendar.DAY_OF_WEEK) + 5) % 7)
                // Minutes since midnight: 14:05 gives 845.
                alarmMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
                if (end != null) {
                    endYear = end.get(Calendar.YEAR); endMonth = end.get(Calendar.MONTH) + 1; endDay = end.get(Calendar.DAY_OF_MONTH)
                }
            }
        }
        // The repeat ended yesterday, so no alarm is set at all.
        AlarmScheduler.scheduleNextSchedule(weekly(inDays(-1)))
        assertNull(alarms.nextAlarmClock)
        // Today's slot counts as passed, so the alarm is expected at the same minute a week later.
        now.add(Calendar.DATE, 7)
        // Checked once with an end 30 days ahead and once with no end.
        for (end in listOf(inDays(30), null)) {
            AlarmScheduler.scheduleNextSchedule(weekly(end))
            assertEquals(minuteFormat.format(now.time), alarmAt())
            // Cancelling through the same reminder intent clears the alarm before the next case.
            alarms.cancel(AlarmScheduler.buildReminderIntent(weekly(end)))
        }
    }

    @Test
    fun reminderOptionsExcludeTheFirstAndTakeACustomOne() {
        val list = ArrayList<Reminder>()
        val host = start(MORESHAF::class.java)
        // MORESHAZ.start is given the host, 2 and the list that the screen fills; the intent it
        // starts then builds the screen.
        MORESHAZ.start(host, 2, list)
        val screen = start(MORESHAZ::class.java, shadowOf(host).nextStartedActivity)
        val box = { n: Int -> screen.v<CheckBox>(screen.resources.getIdentifier("reminder_setting_state$n", "id", screen.packageName)) }
        // Option 1 and the others exclude each other: picking 4 clears 1, and clearing 4 brings 1
        // back.
        assertTrue(box(1).isChecked)
        box(4).apply { isPressed = true; performClick() }
        assertFalse(box(1).isChecked)
        box(4).performClick()
        assertTrue(box(1).isChecked)
        // Option 9 opens a CustomTimeDialog. Choosing hours and setting keeps the reset value 1.
        box(9).apply { isPressed = true; performClick() }
        val picker = ShadowDialog.getLatestDialog() as CustomTimeDialog
        picker.findViewById<View>(R.id.custom_date_hour).performClick()
        picker.findViewById<View>(R.id.custom_set).performClick()
        screen.v<View>(R.id.tv_right_title).performClick()
        idle()
        // Confirm returns RESULT_OK, and the list passed to start now holds the one custom
        // reminder, Reminder(9, 1, 2).
        assertEquals(listOf(Reminder(9, 1, 2)), list)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun repeatWeeklyNamesTheWeekdayAndReturnsIt() {
        val host = start(MORESHAF::class.java)
        // The host starts MORESHBA with 3, 0 and the date 2024, 5, 6. The weekly option then names
        // that date's weekday, and 6 May 2024 was a Monday.
        MORESHBA.start(host, 3, 0, 2024, 5, 6)
        val screen = start(MORESHBA::class.java, shadowOf(host).nextStartedActivity)
        screen.v<View>(R.id.schedule_repeat_radio_three).performClick()
        assertEquals("每周一", screen.v<TextView>(R.id.repeat_setting_checked).text.toString())
        screen.v<View>(R.id.tv_right_title).performClick()
        // The weekly option comes back as repeatSettingState 2 in the result intent.
        assertEquals(2, shadowOf(screen).resultIntent.getIntExtra("repeatSettingState", -1))
    }
}
