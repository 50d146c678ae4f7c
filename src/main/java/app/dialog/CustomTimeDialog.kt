/*
 * Shows a bottom-anchored dialog where the user picks a time unit (minutes, hours or days) and an
 * amount, then reports the choice through PickerCallback. onCreate inflates the layout and calls
 * initViews, which binds the views, preselects the unit given by type and sets the picker range.
 * Changing the radio selection runs configure, which moves the selected flag and bold style to the
 * new unit, applies its range and resets the amount to 1. Pressing set maps whichever button has
 * isSelected true to a 1/2/3 code for setValue. callback should be assigned before either button
 * is pressed.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.fh.wallpaper.moe.R
import com.shawnlin.numberpicker.NumberPicker

/**
 * type picks the starting unit and defaultValue the starting amount; a type other than 1, 2 or 3
 * leaves no unit selected and the picker range unset.
 */
class CustomTimeDialog(activity: Activity, val type: Int, val defaultValue: Int) :
    Dialog(activity, R.style.CustomDialog) {

    var radioGroup: RadioGroup? = null

    var minutesButton: RadioButton? = null
    var hourButton: RadioButton? = null
    var dayButton: RadioButton? = null
    var picker: NumberPicker? = null

    var callback: PickerCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_time)
        // Together with setCancelable(false), this means only the cancel and set buttons close the
        // dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // The window exists once content is set, so the dialog fills the screen width at the
        // bottom with height fitted to its content.
        window!!.attributes.apply {
            gravity = Gravity.BOTTOM
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        initViews()
    }

    /**
     * Needs initViews to have run, since it uses picker. The amount always resets to 1, so
     * switching from days at 200 to minutes gives 1 of 59, not a clamped 59.
     */
    fun configure(minutesSelected:Boolean,hourSelected:Boolean,daySelected:Boolean
                          ,minutesStyle:Int,hourStyle:Int,dayStyle:Int,maxValue:Int){
        findViewById<RadioButton>(R.id.custom_date_minutes).isSelected = minutesSelected
        findViewById<RadioButton>(R.id.custom_date_hour).isSelected = hourSelected
        findViewById<RadioButton>(R.id.custom_date_day).isSelected = daySelected
        findViewById<RadioButton>(R.id.custom_date_minutes).setTypeface(null,minutesStyle)
        findViewById<RadioButton>(R.id.custom_date_hour).setTypeface(null,hourStyle)
        findViewById<RadioButton>(R.id.custom_date_day).setTypeface(null,dayStyle)
        picker!!.maxValue = maxValue
        picker!!.minValue = 1
        picker!!.value = 1
    }

    /**
     * Must run after setContentView, otherwise findViewById finds no views.
     */
    fun initViews() {
        radioGroup = findViewById(R.id.custom_types_group)
        minutesButton = findViewById(R.id.custom_date_minutes)

        hourButton = findViewById(R.id.custom_date_hour)
        dayButton = findViewById(R.id.custom_date_day)

        picker = findViewById(R.id.custom_time_picker)
        // Both buttons share one listener type, which tells them apart by view id.
        findViewById<View>(R.id.custom_cancel).setOnClickListener(ActionClickListener())
        findViewById<View>(R.id.custom_set).setOnClickListener(ActionClickListener())
        // type: 1 = minutes, 2 = hours, 3 = days
        when (type) {
            1 -> {
                // isSelected is what the set button reads later; isChecked only updates the
                // RadioGroup.
                minutesButton!!.isSelected = true
                minutesButton!!.isChecked= true
                minutesButton!!.setTypeface(null, Typeface.BOLD)
                hourButton!!.setTypeface(null, Typeface.NORMAL)
                dayButton!!.setTypeface(null, Typeface.NORMAL)
                picker!!.maxValue = 59
                picker!!.minValue = 1
                picker!!.value = defaultValue
            }
            2 -> {
                hourButton!!.isSelected = true
                hourButton!!.isChecked= true
                minutesButton!!.setTypeface(null, Typeface.NORMAL)
                hourButton!!.setTypeface(null, Typeface.BOLD)
                dayButton!!.setTypeface(null, Typeface.NORMAL)
                picker!!.maxValue = 23
                picker!!.minValue = 1
                picker!!.value = defaultValue
            }
            3 -> {
                dayButton!!.isSelected = true
                dayButton!!.isChecked= true
                minutesButton!!.setTypeface(null, Typeface.NORMAL)
                hourButton!!.setTypeface(null, Typeface.NORMAL)
                dayButton!!.setTypeface(null, Typeface.BOLD)
                picker!!.maxValue = 365
                picker!!.minValue = 1
                picker!!.value = defaultValue
            }
        }
        // The listener is attached after the initial check, so preselecting a unit does not call
        // configure and defaultValue is kept instead of being reset to 1.
        radioGroup!!.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.custom_date_minutes ->{
                    configure(true, false, false,
                        Typeface.BOLD, Typeface.NORMAL, Typeface.NORMAL, 59
                    )
                }
                R.id.custom_date_hour ->{
                    configure(
                        false, true, false,
                        Typeface.NORMAL, Typeface.BOLD, Typeface.NORMAL, 23
                    )
                }
                R.id.custom_date_day ->{
                    configure(
                        false, false, true,
                        Typeface.NORMAL, Typeface.NORMAL, Typeface.BOLD, 365
                    )
                }
                else -> {

                }
            }
        }
    }

    inner class ActionClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                // Unlike set, this path requires callback to be non-null.
                R.id.custom_cancel -> {
                    callback!!.cancel()
                    dismiss()
                }
                R.id.custom_set -> {
                    // With no callback, set only dismisses. If no button is marked selected,
                    // nothing is reported.
                    callback?.let {
                        if (findViewById<RadioButton>(R.id.custom_date_minutes).isSelected) {
                            it.setValue(
                                1,
                                picker!!.value
                            )
                        } else if (findViewById<RadioButton>(R.id.custom_date_hour).isSelected) {
                            it.setValue(
                                2,
                                picker!!.value
                            )
                        } else if (findViewById<RadioButton>(R.id.custom_date_day).isSelected) {
                            it.setValue(
                                3,
                                picker!!.value
                            )
                        }
                    }
                    dismiss()
                }
            }
        }
    }

    /**
     * setValue receives the same 1/2/3 unit codes as the constructor's type, plus the picker's
     * current amount.
     */
    interface PickerCallback {
        fun cancel()
        fun setValue(type: Int, value: Int)
    }
}
