/*
 * Shows a non-cancellable, centered dialog with a banner ad where the user types a category name;
 * confirm passes the trimmed name to listener. The text watcher strips spaces as the user types
 * and updates a length counter. The timer field only records that the banner was requested, and
 * each button path that closes the dialog cancels and clears it.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.fh.wallpaper.moe.R
import java.util.Timer
import common.core.utils.ToastHelper
import core.ad.common.BannerAdLoader

class CustomCategoryDialog(private val activity: Activity) : Dialog(activity, R.style.CustomDialog) {
    private var countText: TextView? = null
    private var editText: EditText? = null
    /**
     * Set by loadBanner and set back to null whenever a button closes the dialog.
     */
    private var timer: Timer? = null

    var listener: OnSaveListener? = null

    interface OnSaveListener {
        fun save(nickname: String)
    }

    inner class ActionClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.custom_category_cancel -> {
                    timer?.cancel()
                    timer = null
                    dismiss()
                }
                R.id.custom_category_confirm -> {
                    // This is the same view held in editText. Trimming makes input of only spaces
                    // count as empty, which shows a toast and keeps the dialog open.
                    val nickname = findViewById<EditText>(R.id.custom_category_input_nickname).text.toString().trim()
                    if (!TextUtils.isEmpty(nickname)) {
                        if (listener != null) {
                            listener!!.save(nickname)
                        }
                        timer?.cancel()
                        timer = null
                        dismiss()
                    } else {
                        ToastHelper.show("请输入类别")
                    }
                }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_category)
        setCanceledOnTouchOutside(false)
        // With back presses and outside touches disabled, the two buttons are the only ways to
        // close the dialog.
        setCancelable(false)
        window!!.attributes.gravity = Gravity.CENTER
        bindViews()
        loadBanner()
    }
    private fun loadBanner() {
        // A non-null timer means the banner was already requested, so repeat calls do nothing.
        if (timer == null) {
            timer = Timer()
            BannerAdLoader.loadBanner(activity, findViewById<FrameLayout>(R.id.fy_custom_category))
        }
    }
    private fun bindViews() {
        editText = findViewById(R.id.custom_category_input_nickname)
        countText = findViewById(R.id.custom_category_input_count)
        findViewById<View>(R.id.custom_category_cancel).setOnClickListener(ActionClickListener())
        findViewById<View>(R.id.custom_category_confirm).setOnClickListener(ActionClickListener())
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Spaces are not allowed in the category name: strip them out
                if (s.toString().contains(" ")) {
                    val parts: List<String> = s?.toString()!!.split(" ")
                    val sb = StringBuffer()
                    for (i in 0 until parts.size) {
                        sb.append(parts[i])
                    }
                    editText?.setText(sb.toString())
                    editText?.setSelection(start)
                }
            }
            override fun afterTextChanged(s: Editable?) {
                // Counts characters after spaces are stripped. The 10 is only displayed here;
                // nothing in this code enforces it.
                countText?.text = "${editText?.text.toString().length}/10"
            }
        })
    }

}
