// Stands in for the chained date-picker builder of Android-PickerView, which is not served:
// builds a dialog with year, month and day wheels (android NumberPicker).
package com.bigkoo.pickerview.builder

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(context: Context?, private val listener: OnTimeSelectListener) {
    private val context: Context = context!!
    private var type = booleanArrayOf(true, true, true, false, false, false)
    private var cancelText = "Cancel"
    private var submitText = "OK"
    private var titleText = ""
    private var contentSize = 18
    private var titleSize = 18
    private var cancelable = true
    private var cyclic = false
    private var titleColor = Color.BLACK
    private var submitColor = Color.BLUE
    private var cancelColor = Color.BLUE
    private var titleBgColor = Color.WHITE
    private var bgColor = Color.WHITE
    private var date: Calendar = Calendar.getInstance()
    private var start: Calendar? = null
    private var end: Calendar? = null
    private var labels = arrayOf("", "", "", "", "", "")
    private var dialog = true
    private var alphaGradient = false

    fun setType(type: BooleanArray) = apply { this.type = type }
    fun setCancelText(text: String) = apply { cancelText = text }
    fun setSubmitText(text: String) = apply { submitText = text }
    fun setContentTextSize(size: Int) = apply { contentSize = size }
    fun setTitleSize(size: Int) = apply { titleSize = size }
    fun setTitleText(text: String) = apply { titleText = text }
    fun setOutSideCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
    fun isCyclic(cyclic: Boolean) = apply { this.cyclic = cyclic }
    fun setTitleColor(color: Int) = apply { titleColor = color }
    fun setSubmitColor(color: Int) = apply { submitColor = color }
    fun setCancelColor(color: Int) = apply { cancelColor = color }
    fun setTitleBgColor(color: Int) = apply { titleBgColor = color }
    fun setBgColor(color: Int) = apply { bgColor = color }
    fun setDate(date: Calendar) = apply { this.date = date }
    fun setRangDate(start: Calendar, end: Calendar) = apply { this.start = start; this.end = end }
    fun setLabel(vararg labels: String) = apply { labels.copyInto(this.labels) }
    fun isDialog(dialog: Boolean) = apply { this.dialog = dialog }
    fun isAlphaGradient(alphaGradient: Boolean) = apply { this.alphaGradient = alphaGradient }

    fun build(): TimePickerView {
        val dlg = Dialog(context)
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // This stub builds only year, month and day wheels, so type flags 3 to 5 are never read,
        // unlike Android-PickerView, which adds hour, minute and second wheels for them. Here
        // setRangDate bounds only the year wheel, while the library also limits months and days in
        // the first and last years.
        val year = wheel(0, start?.get(Calendar.YEAR) ?: 1900, end?.get(Calendar.YEAR) ?: 2100, date.get(Calendar.YEAR))
        val month = wheel(1, 1, 12, date.get(Calendar.MONTH) + 1)
        val day = wheel(2, 1, date.getActualMaximum(Calendar.DAY_OF_MONTH), date.get(Calendar.DAY_OF_MONTH))
        // A day wheel always ends on the last day of the month shown.
        val fitDays = NumberPicker.OnValueChangeListener { _, _, _ ->
            val c = Calendar.getInstance()
            c.set(year.value, month.value - 1, 1)
            day.maxValue = c.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        year.setOnValueChangedListener(fitDays)
        month.setOnValueChangedListener(fitDays)
        val cancel = button(cancelText, cancelColor) { dlg.dismiss() }
        val submit = button(submitText, submitColor) {
            val picked = Calendar.getInstance()
            // Hours, minutes and seconds are always zero in this stub, where the library reads
            // them from its wheels when type shows them.
            picked.set(year.value, month.value - 1, if (type[2]) day.value else 1, 0, 0, 0)
            listener.onTimeSelect(picked.time, it)
            dlg.dismiss()
        }
        val title = TextView(context)
        title.text = titleText
        title.gravity = Gravity.CENTER
        title.setTextColor(titleColor)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize.toFloat())
        // The title alone takes the title background, so buttons of the same colour stay readable.
        title.setBackgroundColor(titleBgColor)
        val bar = LinearLayout(context)
        bar.setBackgroundColor(bgColor)
        bar.addView(cancel)
        bar.addView(title, LinearLayout.LayoutParams(0, MATCH_PARENT, 1f))
        bar.addView(submit)
        val wheels = LinearLayout(context)
        wheels.gravity = Gravity.CENTER
        wheels.setBackgroundColor(bgColor)
        listOf(year, month, day).forEach { wheels.addView(it) }
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.addView(bar, MATCH_PARENT, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, context.resources.displayMetrics).toInt())
        root.addView(wheels)
        dlg.setContentView(root)
        dlg.setCanceledOnTouchOutside(cancelable)
        // Not a dialog: a sheet across the bottom of the screen.
        if (!dialog) {
            dlg.window?.setGravity(Gravity.BOTTOM)
            dlg.window?.setLayout(MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        return TimePickerView(dlg)
    }

    private fun wheel(index: Int, min: Int, max: Int, value: Int): NumberPicker {
        val picker = NumberPicker(context)
        picker.minValue = min
        picker.maxValue = max
        picker.value = value
        picker.wrapSelectorWheel = cyclic
        picker.isVerticalFadingEdgeEnabled = alphaGradient
        picker.setFormatter { "$it${labels[index]}" }
        // Below API 29 this stub ignores setContentTextSize, unlike the library, whose wheels take
        // the size on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentSize.toFloat(), context.resources.displayMetrics)
        }
        picker.visibility = if (type[index]) View.VISIBLE else View.GONE
        return picker
    }

    private fun button(text: String, color: Int, onClick: (View) -> Unit): TextView {
        val button = TextView(context)
        button.text = text
        button.setTextColor(color)
        button.gravity = Gravity.CENTER
        button.setPadding(40, 0, 40, 0)
        button.setOnClickListener(onClick)
        return button
    }
}
