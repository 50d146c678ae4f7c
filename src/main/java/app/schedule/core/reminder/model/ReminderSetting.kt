package app.schedule.core.reminder.model

import java.io.Serializable

/**
 * One reminder option. type 1 is no reminder, 2 to 8 ring amount minutes before the start, 9 is
 * custom: amount in unit (1 minutes, 2 hours, 3 days).
 */
data class ReminderSetting(var type: Int, var amount: Int, var unit: Int = 0) : Serializable
