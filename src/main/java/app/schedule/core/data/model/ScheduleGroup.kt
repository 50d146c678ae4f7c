/*
 * Holds one date label together with its mutable list of schedules.
 */
package app.schedule.core.data.model

import app.schedule.core.app.model.Schedule

data class ScheduleGroup(val date: String, val schedules: MutableList<Schedule>)
