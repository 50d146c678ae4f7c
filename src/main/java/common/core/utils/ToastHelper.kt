/*
 * Shows a short toast with the application context, so it needs no activity.
 */
package common.core.utils

import android.widget.Toast
import com.app.core.App

object ToastHelper {
    fun show(msg: String) {
        Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show()
    }
}
