package com.daltavo.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The remarks field of the bill screen. */
class RemarkEditText(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)
