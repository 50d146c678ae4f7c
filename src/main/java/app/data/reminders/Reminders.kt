/*
 * ReminderEvent and ScheduleRecord each hold the ReminderRepository they are built with.
 */
package app.data.reminders

class ReminderRepository

class ReminderEvent(val repo: ReminderRepository)

class ScheduleRecord(val repo: ReminderRepository)
