package app.base.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.fh.wallpaper.moe.R

/**
 * A dialog built from getLayoutId(), dimmed by getDimAmount(), whose content plays the enter
 * animator when shown and the exit animator before it is dismissed. ownerContext is the context
 * it was built with.
 */
abstract class BaseDialog(val ownerContext: Context) : Dialog(ownerContext, R.style.CustomDialog) {

    abstract fun getEnterAnimator(): AnimatorSet?

    abstract fun getExitAnimator(): AnimatorSet?

    abstract fun getDimAmount(): Float

    abstract fun getLayoutId(): Int

    abstract fun bindViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.setDimAmount(getDimAmount())
        bindViews()
    }

    override fun onStart() {
        super.onStart()
        getEnterAnimator()?.apply {
            setTarget(findViewById<View>(android.R.id.content))
            start()
        }
    }

    override fun dismiss() {
        val animator = getExitAnimator()
        if (animator == null) {
            super.dismiss()
            return
        }
        animator.setTarget(findViewById<View>(android.R.id.content))
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                dismissNow()
            }
        })
        animator.start()
    }

    private fun dismissNow() {
        super.dismiss()
    }
}
