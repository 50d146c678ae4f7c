// Stands in for SmartRefreshLayout (its obfuscated members): hands each one on to the served
// refresh-layout-kernel 3.0.0-alpha (the earlier releases are built on the old support library),
// giving it a plain header and footer, as the kernel brings none.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import u12e8u12e8u122au122c.u12dau122cu12dau12e8u12e8u12e8.u12e8u12dau12e8u12dau12dau122au12e8.u12e8u12dau12e8u12dau12dau122au12e8.u12dau12e8u12dau12dau12dau12dau12e8u12e8u12dau12da_2
import u12e8u12e8u122au122c.u12dau122cu12dau12e8u12e8u12e8.u12e8u12dau12e8u12dau12dau122au12e8.u12e8u12dau12e8u12dau12dau122au12e8.u12e8u12dau12e8u12dau12dau122au12e8.u12dau12dau12dau12dau122c_2
import com.scwang.smart.refresh.layout.SmartRefreshLayout as Kernel

class SmartRefreshLayout(context: Context, attrs: AttributeSet? = null) : Kernel(context, attrs), u12dau12dau12dau12dau122c_2 {
    /** A blank header or footer of the kernel's default height. */
    private class Edge(context: Context) : SimpleComponent(context, null, 0), RefreshHeader, RefreshFooter

    companion object {
        init {
            setDefaultRefreshHeaderCreator { context, _ -> Edge(context) }
            setDefaultRefreshFooterCreator { context, _ -> Edge(context) }
        }
    }

    /** setOnRefreshLoadMoreListener */
    fun ሪሬየየሬዚሬየሬ(listener: u12dau12e8u12dau12dau12dau12dau12e8u12e8u12dau12da_2) {
        setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) = listener.ዚዚሬየሪዚዚሪየሪ(this@SmartRefreshLayout)

            override fun onLoadMore(refreshLayout: RefreshLayout) = listener.የየሪሬ(this@SmartRefreshLayout)
        })
    }

    /** setOnLoadMoreListener */
    fun ሪሬየዚ(listener: (u12dau12dau12dau12dau122c_2) -> Unit) {
        setOnLoadMoreListener { listener(this) }
    }

    /** setEnableAutoLoadMore */
    fun የዚየዚዚሪየ(enabled: Boolean) {
        setEnableAutoLoadMore(enabled)
    }

    /** setEnableRefresh */
    fun ዚሪሬዚሪሪሬየ(enabled: Boolean) {
        setEnableRefresh(enabled)
    }

    /** setEnableLoadMore */
    fun የየሪየሪየሬ(enabled: Boolean) {
        setEnableLoadMore(enabled)
    }

    /** setHeaderHeight (dp) */
    fun ሬዚሪሪሬዚሬ(height: Float) {
        setHeaderHeight(height)
    }

    /** setFooterHeight (dp) */
    fun ሬዚሬየየሬ(height: Float) {
        setFooterHeight(height)
    }

    /** finishRefresh */
    fun የሪሪየሪሪዚሬ() {
        finishRefresh()
    }

    /** finishLoadMore */
    fun ሪየሬሬሪ() {
        finishLoadMore()
    }
}
