/*
 * Shows a modal, centred dialog that loads a banner ad into a container and offers three buttons,
 * each of which closes it. `onCreate` applies the layout and window settings, then
 * `setupListeners` wires the buttons and calls `showAd`. The `timer` field is shared state:
 * `showAd` loads only while it is null, and the buttons and `onDetachedFromWindow` cancel and
 * clear it. Only the `didnotknow` button notifies `callback` before dismissing.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.fh.wallpaper.moe.R
import java.util.Timer
import core.ad.common.BannerAdLoader

/**
 * `activity` must be non-null when the dialog is constructed, because the superclass call forces
 * it with `!!`.
 */
class AdDialog(private var activity: Activity?)  : Dialog(activity!!, R.style.MessageDialogTheme) {
    var callback : ActionCallback? = null
    // Only used as a guard so the banner is loaded once until the dialog is dismissed
    private var timer: Timer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ad)
        setCanceledOnTouchOutside(false)
        // With both switches off, neither an outside touch nor the back key closes the dialog, so
        // the buttons' `dismiss` calls close it.
        setCancelable(false)
        window!!.attributes.gravity = Gravity.CENTER
        setupListeners()
    }

    fun setupListeners() {
        findViewById<View>(R.id.closeIv).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.skipTv).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.didnotknow).setOnClickListener(ButtonClickListener())

        // `showAd` runs only after the layout exists, since it looks up `fl_container`.
        showAd()
    }

    fun showAd() {
        // On the first call `timer` is null, so a `Timer` is created and the banner loads. A
        // second call before dismissal finds it set and skips.
        if (timer == null) {
            timer = Timer()
            if (activity != null) {
                val container = findViewById<FrameLayout>(R.id.fl_container)
                BannerAdLoader.loadBanner(activity!!,container)
            }

        }
    }


    // However the dialog goes (its buttons, dismiss, or its activity's end), the timer's thread ends.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
        // With `timer` cleared, a later `showAd` passes its guard again.
        timer = null
    }

    interface ActionCallback {
        fun onAction()
    }

    inner class ButtonClickListener: View.OnClickListener {
        override fun onClick(v: View) {
            // A view with any other id falls through and does nothing.
            when (v.id) {
                R.id.closeIv -> {
                    if (timer != null) {
                        timer!!.cancel()
                    }
                    timer = null
                    dismiss()
                }
                R.id.skipTv -> {
                    if (timer != null) {
                        timer!!.cancel()
                    }
                    timer = null
                    dismiss()
                }
                R.id.didnotknow -> {
                    // A null `callback` is skipped, and the dialog is dismissed either way.
                    callback?.onAction()
                    if (timer != null) {
                        timer!!.cancel()
                    }
                    timer = null
                    dismiss()
                }
            }
        }

    }

}
