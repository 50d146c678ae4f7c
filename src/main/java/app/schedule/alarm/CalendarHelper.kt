/*
 * Reads today from Calendar.getInstance. Calendar months count from 0, so the +1 turns March's 2
 * into 3.
 */
package app.schedule.alarm

import java.util.Calendar

object CalendarHelper {

    // [year, month (1-12), day] of today.
    fun getCurrentDate(): IntArray {
        val calendar = Calendar.getInstance()
        return intArrayOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
    }
}
