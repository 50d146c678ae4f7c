package app.schedule.core.data.repository

import app.schedule.core.app.model.Schedule
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.core.utils.SettingsStore

/**
 * The stored schedules, one JSON list in the settings.
 */
object ScheduleRepository {
    private const val KEY = "scheduleList"

    fun getSchedules(): ArrayList<Schedule> {
        val json = SettingsStore.getString(KEY)
        if (json.isEmpty()) {
            return ArrayList()
        }
        return Gson().fromJson(json, object : TypeToken<ArrayList<Schedule>>() {}.type)
    }

    fun findSchedule(id: Int): Schedule? {
        return getSchedules().firstOrNull { it.id == id }
    }

    // Gives the schedule the next free id and adds it.
    fun saveSchedule(schedule: Schedule) {
        val schedules = getSchedules()
        schedule.id = (schedules.maxOfOrNull { it.id } ?: 0) + 1
        schedules.add(schedule)
        SettingsStore.putString(KEY, Gson().toJson(schedules))
    }
}
