/*
 * Keeps one RadioButton checked across nested rows. After inflation it walks every descendant
 * layout. When a button checks itself, the previously checked button is unchecked by its id and
 * the new id is reported.
 */
package com.daltavo.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton

/** A radio group whose buttons sit in rows (nested layouts): one button checked at a time. */
class GridRadioGroup(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var mCheckedId = -1
    private var listener: OnCheckedChangeListener? = null

    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: GridRadioGroup?, checkedId: Int)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This runs after inflation, so the XML children exist. Buttons added later are not
        // watched.
        watch(this)
    }

    private fun watch(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is RadioButton) {
                child.setOnCheckedChangeListener { button, isChecked -> if (isChecked) check(button.id) }
            } else if (child is ViewGroup) {
                watch(child)
            }
        }
    }

    private fun check(id: Int) {
        // Re-checking the current button does nothing and fires no callback. Unchecking the old
        // button calls its listener with isChecked false, which check never sees.
        if (id == mCheckedId) return
        if (mCheckedId != -1) findViewById<RadioButton>(mCheckedId)?.isChecked = false
        mCheckedId = id
        listener?.onCheckedChanged(this, id)
    }
}
