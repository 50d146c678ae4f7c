// Stand-in for the Umeng analytics SDK: once started it keeps the events it is sent, in memory.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    val events = mutableListOf<String>()
    private var started = false

    fun init(context: Context) {
        started = true
    }

    @JvmStatic
    fun onEvent(context: Context?, eventId: String) {
        if (started) {
            events.add(eventId)
        }
    }
}
