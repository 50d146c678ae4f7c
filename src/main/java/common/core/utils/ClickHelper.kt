package common.core.utils

import android.view.View

/** Binds a click on any view to a callback. */
object ClickHelper {
    interface OnClickCallback {
        fun onClick()
    }

    fun setOnClick(view: View, callback: OnClickCallback) {
        view.setOnClickListener { callback.onClick() }
    }
}
