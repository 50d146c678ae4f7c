package app.schedule.core.app.model

import app.schedule.alarm.DateUtil
import app.schedule.core.reminder.model.ReminderSetting
import java.io.Serializable

/**
 * One schedule. date is "yyyy年MM月dd日"; month is 1-12. repeatType: 0 none, 1 daily, 2 weekly;
 * repeatDays holds weekday bits (Monday 1 .. Sunday 64); alarmMinutes is the minute of the day a
 * repeat rings. finished is 1 once nothing is left to ring.
 */
class Schedule(
    var message: String,
    var id: Int,
    var repeatType: Int,
    var repeatDays: Int,
    var date: String,
    var year: Int,
    var month: Int,
    var day: Int,
    var hour: Int,
    var minute: Int,
    var endYear: Int,
    var endMonth: Int,
    var endDay: Int,
    var endHour: Int,
    var endMinute: Int,
    var reminders: ArrayList<ReminderSetting>?,
    var alarmMinutes: Int,
    var finished: Int,
    var remarks: String,
    var time: String
) : Serializable {

    val isFinished: Boolean
        get() = finished == 1

    // A schedule that does not repeat is expired once its day is over.
    val isExpired: Boolean
        get() = repeatType == 0 && !DateUtil.isNotBeforeNow("$year-$month-$day 23:59")
}
