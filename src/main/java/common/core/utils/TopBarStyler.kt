package common.core.utils

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/** Lays a screen's top bar under the status bar and picks the status bar's font colour. */
object TopBarStyler {
    fun fitTitleBar(activity: Activity, view: View) {
        ImmersionBar.with(activity).titleBar(view).init()
    }

    fun setStatusBarDark(activity: Activity, dark: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()
    }
}
