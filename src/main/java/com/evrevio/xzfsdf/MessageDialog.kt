/*
 * A dialog fragment that inflates a single message layout and fills its text from messageResId,
 * falling back to a default string. Views are looked up once, cached by id, and the cache is
 * emptied when the view is destroyed.
 */
package com.evrevio.xzfsdf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.fh.wallpaper.moe.R

class MessageDialog : DialogFragment() {

    private val viewCache = mutableMapOf<Int, View>()

    var messageResId:Int? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 未设置消息时使用默认文案
        findCachedView<TextView>(R.id.tvMessage)!!.text = getString(messageResId?: R.string.dialog_default_message)
    }

    private fun <T : View> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) {
            // A missing view makes the whole function return null without caching anything, so a
            // later call looks the view up again.
            view?.findViewById<T>(id) ?: return null
        } as T?
    }

    private fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy; clearing keeps a recreated view from
        // reusing them.
        clearViewCache()
    }

}
