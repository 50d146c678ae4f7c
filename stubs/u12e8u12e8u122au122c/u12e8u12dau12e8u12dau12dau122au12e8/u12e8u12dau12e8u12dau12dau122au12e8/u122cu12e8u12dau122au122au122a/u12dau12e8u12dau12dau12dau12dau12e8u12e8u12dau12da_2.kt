// Stands in for the picker library's time-select listener (OnTimeSelectListener.onTimeSelect).
package u12e8u12e8u122au122c.u12e8u12dau12e8u12dau12dau122au12e8.u12e8u12dau12e8u12dau12dau122au12e8.u122cu12e8u12dau122au122au122a

import android.view.View
import java.util.Date

interface u12dau12e8u12dau12dau12dau12dau12e8u12e8u12dau12da_2 {
    fun የዚየዚዚሪየ(date: Date, v: View?)
}
