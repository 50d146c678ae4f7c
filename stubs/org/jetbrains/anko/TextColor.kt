// Stands in for Anko's TextView.textColor property (org.jetbrains.anko, no longer served).
package org.jetbrains.anko

import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
