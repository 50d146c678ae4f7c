/*
 * Handles a broadcast carrying a schedule id: it looks the schedule up and posts a
 * "Schedule_remind" event with that id on the default EventBus. It posts nothing when the extras
 * or the id are absent, the schedule isn't found, it is expired, or its only reminder has type 1.
 */
package com.evrevio.xzfsdf.gkdlss

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import org.greenrobot.eventbus.EventBus

import app.schedule.core.data.model.ReminderEvent
import app.schedule.core.data.repository.ScheduleRepository

class MORESHBC:BroadcastReceiver() {
    
    @SuppressLint("NewApi")
    override fun onReceive(context: Context, intent: Intent) {
        Log.e("MORESHBC", "---------------------")
        // 获取日程id
        val bundle = intent.extras
        if (bundle != null) {
            if (bundle.containsKey("schedule_id")) {
                Log.e("MORESHBC", "SCHEDULE_ID")

                // look up the schedule by its id

                val scheduleId = intent.getIntExtra("schedule_id", -1)
                // A null lookup result ends the broadcast without any event.
                val schedule = ScheduleRepository.findSchedule(scheduleId) ?: return
                val reminderSettings = schedule.reminders
                // skip when the only reminder is of type 1
                if (reminderSettings != null && reminderSettings.size == 1) {
                    if (schedule.reminders!![0].type == 1) return
                }

                // skip if task has expired
                if (schedule.isExpired) {
                    return
                }

                // remind
                EventBus.getDefault().post(
                    ReminderEvent.create(
                        "Schedule_remind",
                        scheduleId
                    )
                )
            }
        }
    }
}
