// Stands in for Android-PickerView's built time picker, which is not served: shows the dialog
// that TimePickerBuilder built.
package com.bigkoo.pickerview.view

import android.app.Dialog

class TimePickerView(private val dialog: Dialog) {
    fun show() = dialog.show()
}
