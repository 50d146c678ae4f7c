// Stands in for SmartRefreshLayout (its obfuscated members): the served refresh-layout-kernel
// 2.0.5 is built on the old support library, so this plain layout does the work itself. Pulling
// the content down past the header height refreshes, pulling it up at its end loads more.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ScrollingView
import u12e8u12e8u122au122c.u12dau122cu12dau12e8u12e8u12e8.u12e8u12dau12e8u12dau12dau122au12e8.u12e8u12dau12e8u12dau12dau122au12e8.u12dau12e8u12dau12dau12dau12dau12e8u12e8u12dau12da_2
import u12e8u12e8u122au122c.u12dau122cu12dau12e8u12e8u12e8.u12e8u12dau12e8u12dau12dau122au12e8.u12e8u12dau12e8u12dau12dau122au12e8.u12e8u12dau12e8u12dau12dau122au12e8.u12dau12dau12dau12dau122c_2

class SmartRefreshLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), u12dau12dau12dau12dau122c_2 {
    private var refreshListener: ((u12dau12dau12dau12dau122c_2) -> Unit)? = null
    private var loadMoreListener: ((u12dau12dau12dau12dau122c_2) -> Unit)? = null
    private var enableRefresh = true
    private var enableLoadMore = true
    private var autoLoadMore = true
    private var headerHeight = 100f
    private var footerHeight = 60f
    private var refreshing = false
    private var loading = false
    private var downY = 0f
    private var direction = 0
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /** setOnRefreshLoadMoreListener */
    fun ሪሬየየሬዚሬየሬ(listener: u12dau12e8u12dau12dau12dau12dau12e8u12e8u12dau12da_2) {
        refreshListener = listener::ዚዚሬየሪዚዚሪየሪ
        loadMoreListener = listener::የየሪሬ
    }

    /** setOnLoadMoreListener */
    fun ሪሬየዚ(listener: (u12dau12dau12dau12dau122c_2) -> Unit) {
        loadMoreListener = listener
    }

    /** setEnableAutoLoadMore: load more on any pull up at the end, not only past the footer height. */
    fun የዚየዚዚሪየ(enabled: Boolean) {
        autoLoadMore = enabled
    }

    /** setEnableRefresh */
    fun ዚሪሬዚሪሪሬየ(enabled: Boolean) {
        enableRefresh = enabled
    }

    /** setEnableLoadMore */
    fun የየሪየሪየሬ(enabled: Boolean) {
        enableLoadMore = enabled
    }

    /** setHeaderHeight (dp) */
    fun ሬዚሪሪሬዚሬ(height: Float) {
        headerHeight = height
    }

    /** setFooterHeight (dp) */
    fun ሬዚሬየየሬ(height: Float) {
        footerHeight = height
    }

    /** finishRefresh */
    fun የሪሪየሪሪዚሬ() {
        refreshing = false
    }

    /** finishLoadMore */
    fun ሪየሬሬሪ() {
        loading = false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                direction = 0
            }
            MotionEvent.ACTION_MOVE -> direction = pullDirection(ev.y - downY)
        }
        return direction != 0
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val content = getChildAt(0)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                direction = 0
            }
            MotionEvent.ACTION_MOVE -> {
                if (direction == 0) direction = pullDirection(ev.y - downY)
                val offset = (ev.y - downY) / 2
                if (direction != 0) content?.translationY = if (direction > 0) offset.coerceAtLeast(0f) else offset.coerceAtMost(0f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (direction != 0 && content != null) {
                val pulled = content.translationY / resources.displayMetrics.density
                content.animate().translationY(0f).setDuration(300).start()
                val up = ev.actionMasked == MotionEvent.ACTION_UP
                if (up && direction > 0 && pulled >= headerHeight) {
                    refreshing = true
                    refreshListener?.invoke(this)
                } else if (up && direction < 0 && (autoLoadMore || -pulled >= footerHeight)) {
                    loading = true
                    loadMoreListener?.invoke(this)
                }
                direction = 0
            }
        }
        return true
    }

    private fun pullDirection(dy: Float): Int = when {
        dy > touchSlop && enableRefresh && !refreshing && !canScroll(this, -1) -> 1
        dy < -touchSlop && enableLoadMore && !loading && !canScroll(this, 1) -> -1
        else -> 0
    }

    /** Whether the content (the first scrolling view inside it, if any) can still scroll that way. */
    private fun canScroll(view: View, direction: Int): Boolean = view.canScrollVertically(direction) ||
        view is ViewGroup && view !is ScrollingView && (0 until view.childCount).any {
            view.getChildAt(it).visibility == View.VISIBLE && canScroll(view.getChildAt(it), direction)
        }
}
