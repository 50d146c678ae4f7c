/*
 * Pairs an action with a schedule id; create just calls the constructor.
 */
package app.schedule.core.data.model

data class ReminderEvent(val action: String, val scheduleId: Int) {
    companion object {
        fun create(action: String, id: Int) = ReminderEvent(action, id)
    }
}
