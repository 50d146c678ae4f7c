/*
 * Edits a Schedule held in the fragment. bindSchedule stores it and fills the views if they exist.
 * The pickers and the results from the reminder, repeat and remarks screens write into it and
 * redraw through showRows. save checks the message and derives the date, time, alarm minute and
 * weekday bits. It then stores the schedule through ScheduleRepository, posts "addSchedule" on
 * EventBus and finishes the activity. The row listeners expect a schedule to be bound before any
 * row is tapped.
 */
package com.evrevio.xzfsdf.gkdlss

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import app.schedule.alarm.DateUtil
import app.schedule.core.app.model.Schedule
import app.schedule.core.data.repository.ScheduleRepository
import app.schedule.core.reminder.model.ReminderSetting
import com.evrevio.xzfsdf.wosods.BaseFragment
import com.fh.wallpaper.moe.R
import common.core.utils.ToastHelper
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

/**
 * The schedule form: message, date, time, reminders, repeat and remarks of one schedule.
 */
class ScheduleFormFragment : BaseFragment() {

    private var schedule: Schedule? = null

    override fun getLayoutId(): Int = R.layout.fragment_schedule_form

    fun bindSchedule(schedule: Schedule) {
        this.schedule = schedule
        // Without a view there is nothing to fill yet, so the schedule is only stored.
        if (view != null) {
            initViews()
        }
    }

    override fun initViews() {
        val s = schedule ?: return
        requireView().findViewById<EditText>(R.id.schedule_edit_message).setText(s.message)
        showRows()
    }

    private fun showRows() {
        val s = schedule ?: return
        val v = requireView()
        v.findViewById<TextView>(R.id.schedule_date_value).text = getString(R.string.schedule_date_format, s.year, s.month, s.day)
        v.findViewById<TextView>(R.id.schedule_time_value).text = getString(R.string.schedule_time_format, s.hour, s.minute)
        val reminders = s.reminders
        // No reminders shows the first option's text. Otherwise each type indexes remindNames, so
        // types must stay within 1 to 9. For example, types 2 and 3 join their names with a
        // full-width comma.
        v.findViewById<TextView>(R.id.schedule_remind_value).text = if (reminders.isNullOrEmpty()) getString(R.string.schedule_remind_1)
        else reminders.joinToString("，") { getString(remindNames[it.type - 1]) }
        v.findViewById<TextView>(R.id.schedule_repeat_value).text = when (s.repeatType) {
            1 -> getString(R.string.schedule_repeat_daily)
            // The weekly label names the weekday of the schedule's start date.
            2 -> getString(R.string.schedule_repeat_weekly, DateUtil.getWeekdayName(s.year, s.month, s.day))
            else -> getString(R.string.schedule_repeat_none)
        }
        v.findViewById<TextView>(R.id.schedule_remarks_value).text = s.remarks
    }

    override fun initListener() {
        val v = requireView()
        v.findViewById<TextView>(R.id.schedule_date_value).setOnClickListener {
            val s = schedule!!
            // DatePickerDialog counts months from 0 while the schedule stores 1 to 12, hence -1
            // when opening and +1 in the callback. For example, schedule month 3 opens as 2.
            DatePickerDialog(requireContext(), { _, year, month, day ->
                s.year = year
                s.month = month + 1
                s.day = day
                showRows()
            }, s.year, s.month - 1, s.day).show()
        }
        v.findViewById<TextView>(R.id.schedule_time_value).setOnClickListener {
            val s = schedule!!
            // The picker opens in 24-hour mode, seeded with the schedule's hour and minute.
            TimePickerDialog(requireContext(), { _, hour, minute ->
                s.hour = hour
                s.minute = minute
                showRows()
            }, s.hour, s.minute, true).show()
        }
        v.findViewById<TextView>(R.id.schedule_remind_value).setOnClickListener {
            MORESHAZ.start(requireActivity(), REQUEST_REMIND, schedule!!.reminders)
        }
        v.findViewById<TextView>(R.id.schedule_repeat_value).setOnClickListener {
            val s = schedule!!
            MORESHBA.start(requireActivity(), REQUEST_REPEAT, s.repeatType, s.year, s.month, s.day)
        }
        v.findViewById<TextView>(R.id.schedule_remarks_value).setOnClickListener {
            MORESHAY.start(requireActivity(), REQUEST_REMARKS, schedule!!.remarks)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val s = schedule
        // A cancelled screen, missing data or no bound schedule leaves the form untouched.
        if (resultCode != Activity.RESULT_OK || data == null || s == null) {
            return
        }
        when (requestCode) {
            REQUEST_REMARKS -> s.remarks = data.getStringExtra("remarkString") ?: ""
            // The result is copied into a new ArrayList for the schedule. A missing extra makes
            // the cast fail.
            REQUEST_REMIND -> s.reminders = ArrayList(data.getSerializableExtra("remindSettingList") as List<ReminderSetting>)
            // A result without the extra sets repeatType to 0, no repeat.
            REQUEST_REPEAT -> s.repeatType = data.getIntExtra("repeatSettingState", 0)
            else -> return
        }
        showRows()
    }

    // Saves the form: refused with a toast while the message is empty.
    fun save() {
        val s = schedule ?: return
        val message = requireView().findViewById<EditText>(R.id.schedule_edit_message).text.toString().trim()
        if (message.isEmpty()) {
            ToastHelper.show(getString(R.string.schedule_empty_message))
            return
        }
        s.message = message
        s.date = getString(R.string.schedule_date_format, s.year, s.month, s.day)
        s.time = getString(R.string.schedule_time_format, s.hour, s.minute)
        // Minute of the day. For example, 08:30 gives 8*60+30 = 510.
        s.alarmMinutes = s.hour * 60 + s.minute
        val calendar = Calendar.getInstance()
        calendar.set(s.year, s.month - 1, s.day)
        // Weekday bits run from Monday (1) to Sunday (64).
        s.repeatDays = when (s.repeatType) {
            // Daily sets all seven bits: 1+2+4+8+16+32+64 = 127.
            1 -> 127
            // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. (d+5)%7 maps Monday (2) to 0 and
            // Sunday (1) to 6, so Wednesday (4) gives 1 shl 2 = 4.
            2 -> 1 shl ((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7)
            else -> 0
        }
        // saveSchedule replaces s.id with the next free id and appends s to the stored list.
        ScheduleRepository.saveSchedule(s)
        // Subscribers listening for the string "addSchedule" learn of the new entry.
        EventBus.getDefault().post("addSchedule")
        requireActivity().finish()
    }

    companion object {
        private const val REQUEST_REMARKS = 1
        private const val REQUEST_REMIND = 2
        private const val REQUEST_REPEAT = 3
        /**
         * Indexed by reminder type minus one, so the nine names match types 1 to 9.
         */
        private val remindNames = intArrayOf(
            R.string.schedule_remind_1, R.string.schedule_remind_2, R.string.schedule_remind_3,
            R.string.schedule_remind_4, R.string.schedule_remind_5, R.string.schedule_remind_6,
            R.string.schedule_remind_7, R.string.schedule_remind_8, R.string.schedule_remind_9
        )
    }
}
