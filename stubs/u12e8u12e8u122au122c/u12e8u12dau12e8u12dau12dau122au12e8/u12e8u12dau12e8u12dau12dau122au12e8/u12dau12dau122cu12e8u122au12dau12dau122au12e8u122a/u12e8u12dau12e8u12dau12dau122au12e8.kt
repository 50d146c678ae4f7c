// Stands in for the picker library's TimePickerBuilder under its obfuscated names; hands on to
// the date-picker builder common.picker.view.builder.ReminderSetting.
package u12e8u12e8u122au122c.u12e8u12dau12e8u12dau12dau122au12e8.u12e8u12dau12e8u12dau12dau122au12e8.u12dau12dau122cu12e8u122au12dau12dau122au12e8u122a

import android.app.Dialog
import android.content.Context
import common.picker.view.builder.ReminderSetting
import u12e8u12e8u122au122c.u12e8u12dau12e8u12dau12dau122au12e8.u12e8u12dau12e8u12dau12dau122au12e8.u122cu12e8u12dau122au122au122a.u12dau12e8u12dau12dau12dau12dau12e8u12e8u12dau12da_2
import java.util.Calendar

class u12e8u12dau12e8u12dau12dau122au12e8(context: Context?, listener: u12dau12e8u12dau12dau12dau12dau12e8u12e8u12dau12da_2) {
    private val builder = ReminderSetting(context!!) { date, v -> listener.የዚየዚዚሪየ(date, v) }

    fun ዚየዚየሪ(type: BooleanArray) = builder.setType(type)
    fun ሬዚሬዚየሪዚሪዚየ(text: String) = builder.setCancelText(text)
    fun ዚሬዚየየየ(text: String) = builder.setSubmitText(text)
    fun የየሬዚሬሪ(size: Int) = builder.setContentTextSize(size)
    fun የየሬየሪሪዚ(size: Int) = builder.setTitleSize(size)
    fun ሪየሬሬሪ(text: String) = builder.setTitleText(text)
    fun ሬሬሬዚየዚየሬ(cancelable: Boolean) = builder.setOutSideCancelable(cancelable)
    fun ሪሬየሬየሬሬ(cyclic: Boolean) = builder.isCyclic(cyclic)
    fun ሪየሪሬሬሬሪ(color: Int) = builder.setTitleColor(color)
    fun ሬሬዚዚሪሬዚዚየየ(color: Int) = builder.setSubmitColor(color)
    fun የሪሪየሪሪዚሬ(color: Int) = builder.setCancelColor(color)
    fun የየሪሬ(color: Int) = builder.setTitleBgColor(color)
    fun ዚየዚዚዚዚየየዚዚ(color: Int) = builder.setBgColor(color)
    fun የየሬየዚየሬሪ(date: Calendar) = builder.setDate(date)
    fun ዚዚሪሬሬሪዚዚሪ(start: Calendar, end: Calendar) = builder.setRangDate(start, end)
    fun ዚዚዚዚሬ(vararg labels: String) = builder.setLabel(*labels)
    fun ዚዚሬየሪዚዚሪየሪ(dialog: Boolean) = builder.isDialog(dialog)
    fun ሬየዚሪሪሪ(alphaGradient: Boolean) = builder.isAlphaGradient(alphaGradient)
    fun የዚየዚዚሪየ() = Picker(builder.build())

    /** The built picker (TimePickerView). */
    class Picker(private val dialog: Dialog) {
        fun ዚየዚዚዚዚሪዚ() = dialog.show()
    }
}
