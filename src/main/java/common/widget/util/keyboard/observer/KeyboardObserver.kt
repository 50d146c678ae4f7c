package common.widget.util.keyboard.observer

import android.app.Activity
import android.graphics.Rect

/** Watches the soft keyboard of an activity. */
object KeyboardObserver {
    interface KeyboardListener {
        fun onVisibilityChanged(isVisible: Boolean)
    }

    /**
     * The keyboard counts as shown while the visible frame leaves over a quarter of the root
     * uncovered. With onlyChanges the listener hears of changes only, else of every layout pass.
     */
    fun watchKeyboard(activity: Activity, onlyChanges: Boolean, listener: KeyboardListener) {
        val root = activity.window.decorView
        var shown = false
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            root.getWindowVisibleDisplayFrame(frame)
            val visible = root.height - frame.bottom > root.height / 4
            if (!onlyChanges || visible != shown) {
                shown = visible
                listener.onVisibilityChanged(visible)
            }
        }
    }
}
