/*
 * Works out when a Schedule's next alarm should fire and registers it with AlarmManager as an
 * alarm clock. scheduleNextSchedule counts in minutes since midnight. It first tests the reminders
 * against the start time, then tests a repeating schedule against alarmMinutes while its end is
 * not yet passed. Each result goes to scheduleAlarm as seconds from now. scheduleAlarm pairs a
 * broadcast PendingIntent keyed by the schedule id with an activity PendingIntent that opens a
 * tab. DateUtil supplies the minute-precision comparisons and day counts.
 */
package app.schedule.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.AlarmManagerCompat
import app.schedule.core.app.model.Schedule
import common.core.utils.SettingsStore
import com.app.core.App
import com.evrevio.xzfsdf.MORESHAF as MainActivity
import com.evrevio.xzfsdf.gkdlss.MORESHBC as AlarmReceiver
import java.util.Calendar
import java.util.Date

object AlarmScheduler {

    // 星期对应的位标志，从周一到周日
    private val weekdayFlags = listOf(1, 2, 4, 8, 16, 32, 64)
    private val weekdayNames = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    /**
     * Passed as the alarm clock's show intent; the fixed request code makes every call return the
     * same PendingIntent, updated in place.
     */
    fun buildTabIntent(): PendingIntent {
        val intent = Intent(App.getContext(), MainActivity::class.java)
        intent.putExtra("open_tab", 1)
        return PendingIntent.getActivity(App.getContext(), 9996, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }


    fun setScheduleId(id: Int) {
        SettingsStore.putInt("schedule_id", id)
    }

    fun getScheduleId(): Int {
        return SettingsStore.getInt("schedule_id")
    }

    /**
     * E.g. 14:35 gives 14 * 60 + 35 = 875.
     */
    fun getCurrentMinutes(): Int {
        //当前时间的分钟数
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
    }

    /**
     * The request code is the schedule id, so each schedule owns one PendingIntent, and setting it
     * again replaces that schedule's pending alarm instead of adding another.
     */
    fun buildReminderIntent(mSchedule: Schedule): PendingIntent {
        val intent = Intent(App.getContext(), AlarmReceiver::class.java)
        intent.putExtra("schedule_id", mSchedule.id)
        return PendingIntent.getBroadcast(App.getContext(), mSchedule.id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * The three values from CalendarHelper.getCurrentDate fill the sixth to eighth constructor
     * arguments; everything else is zero, empty or an empty reminder list.
     */
    fun createDefaultSchedule(): Schedule {
        val today = CalendarHelper.getCurrentDate()
        return Schedule("", 0, 0, 0, "", today[0], today[1], today[2], 0, 0, 0, 0, 0, 0, 0, ArrayList(), 0, 0, "", "")
    }

    fun scheduleNextSchedule(mSchedule: Schedule) {
        if (mSchedule.isFinished) {
            return
        }

        var mMinutes = 0
        val mCalendar = Calendar.getInstance()

        val mNowMinutes = getCurrentMinutes()

        // Reminders are only tried while the start time, at minute precision, has not passed.
        if (DateUtil.isNotBeforeNow("${mSchedule.year}-${mSchedule.month}-${mSchedule.day} ${mSchedule.hour}:${mSchedule.minute}")) {
            if (mSchedule.reminders != null && mSchedule.reminders!!.size > 0) {
                // Walks reminders from last to first and stops at the first whose fire time is
                // still ahead, so at most one reminder alarm is set.
                for (i in mSchedule.reminders!!.size - 1 downTo 0) {
                    if (mSchedule.reminders!![i].type > 1) {

                        // Types 2 to 8 give minutes directly; 9 and above convert amount by unit
                        // (1 minutes, 2 hours, 3 days); types 0 and 1 are skipped.
                        if (mSchedule.reminders!![i].type < 9) {
                            mMinutes = mSchedule.reminders!![i].amount
                        } else {

                            when (mSchedule.reminders!![i].unit) {
                                1 -> mMinutes = mSchedule.reminders!![i].amount//分钟
                                2 -> mMinutes = mSchedule.reminders!![i].amount * 60//小时
                                3 -> mMinutes = mSchedule.reminders!![i].amount * 1440//天
                                else -> mMinutes = 0
                            }
                        }

                        var mDays: Int


                        // Date takes year minus 1900 and a zero-based month; Calendar.MONTH is
                        // already zero-based, while the schedule month is one-based, hence the -1
                        // on the second date only.
                        mDays = DateUtil.daysBetween(Date(mCalendar.get(Calendar.YEAR) - 1900, mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)),
                                Date(mSchedule.year - 1900, mSchedule.month - 1, mSchedule.day))



                        // Start tomorrow at 08:00, 30-minute reminder, now 22:00: 1440 + 480 - 30
                        // = 1890, minus 1320 gives 570 minutes, i.e. 34200 seconds less the
                        // current second.
                        var mTimeMinutes = mDays * 1440 + mSchedule.hour * 60 + mSchedule.minute
                        mTimeMinutes -= mMinutes
                        Log.e("scheduleNextSchedule", "$mDays  $mTimeMinutes")

                        mTimeMinutes -= mNowMinutes

                        if (mTimeMinutes > 0) {
                            // Subtracting the current second puts the alarm on the minute
                            // boundary.
                            scheduleAlarm(mSchedule, mTimeMinutes * 60 - mCalendar.get(Calendar.SECOND))
                            break
                        }
                    }
                }
            }
        }


        //正常
        if ((mSchedule.endYear == 0 && mSchedule.endMonth == 0 && mSchedule.endDay == 0)
                || DateUtil.isNotBeforeNow("${mSchedule.endYear}-${mSchedule.endMonth}-${mSchedule.endDay} ${mSchedule.endHour}:${mSchedule.endMinute}")) {

            // Reached when no end date is set (all three zero) or the end is not yet passed; only
            // repeatType 1 and 2 schedule anything. These calls reuse the same PendingIntent, so
            // AlarmManager replaces a reminder alarm set above.
            if (mSchedule.repeatType > 0) {

                if (mSchedule.repeatType == 1 || mSchedule.repeatType == 2) {

                    // -1 aims at alarmMinutes today, -2 at the same time a day later (+1440); any
                    // other value is read as a weekday bitmask.
                    if (mSchedule.repeatDays == -1) {
                        scheduleAlarm(mSchedule, (mSchedule.alarmMinutes - mNowMinutes) * 60 - mCalendar.get(Calendar.SECOND))
                    } else if (mSchedule.repeatDays == -2) {
                        scheduleAlarm(mSchedule, (mSchedule.alarmMinutes - mNowMinutes + 1440) * 60 - mCalendar.get(Calendar.SECOND))
                    } else {

                        var i = 0

                        // Eight passes cover today and the next seven days: alarm 09:00 (540), now
                        // 10:00 (600), only today's bit set, so i = 7 gives (540 - 600 + 10080) *
                        // 60 seconds.
                        while (i < 8) {

                            // Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to Monday 0 to Sunday 6:
                            // Monday 2 gives (2 + 5) % 7 = 0, Sunday 1 gives 6.
                            val weekday = (mCalendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
                            if (mSchedule.repeatDays and Math.pow(2.0, weekday.toDouble()).toInt() != 0) {
                                // Today qualifies only while alarmMinutes is still ahead; any
                                // later day qualifies at any time.
                                if (mSchedule.alarmMinutes > mNowMinutes || i > 0) {
                                    scheduleAlarm(mSchedule, (mSchedule.alarmMinutes - mNowMinutes + i * 1440) * 60 - mCalendar.get(Calendar.SECOND))
                                    break
                                }
                            }

                            mCalendar.add(Calendar.DATE, 1)


                            i++
                        }

                    }
                }
            }
        }
    }


    /**
     * The 1000L widens to Long, since Int milliseconds overflow past about 24.8 days;
     * setAlarmClock takes an absolute wall-clock time.
     */
    fun scheduleAlarm(mSchedule: Schedule, seconds: Int) {
        val mAlarmManager = App.getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        AlarmManagerCompat.setAlarmClock(mAlarmManager, System.currentTimeMillis() + seconds * 1000L, buildTabIntent(), buildReminderIntent(mSchedule))
    }

    /**
     * Replaces any pending alarm for the same schedule id with one after the given delay.
     */
    fun snooze(mSchedule: Schedule, seconds: Int) {
        scheduleAlarm(mSchedule, seconds)
    }


}
