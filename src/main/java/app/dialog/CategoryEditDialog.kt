/*
 * A centered dialog that the user cannot cancel, used to rename a CategorySettingBean. onCreate
 * inflates the layout, then bindViews wires the name input, the character counter and both
 * buttons, and showCustomAd loads a banner. As the user types, spaces are stripped and a count out
 * of 10 is shown. Confirm trims the name, stores it in the bean and passes the bean to
 * listener.onSave, or shows a toast if the name is empty.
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
import app.ui.main.category.bean.CategorySettingBean
import core.ad.common.BannerAdLoader

/**
 * The activity argument must not be null, because the !! throws before the dialog is created.
 */
class CategoryEditDialog(activity: Activity?, categorySetting: CategorySettingBean): Dialog(activity!!, R.style.CustomDialog) {
    private var timer: Timer? = null
    private var activity: Activity? = activity
    private var categorySetting: CategorySettingBean = categorySetting

    private var nicknameInput: EditText? = null
    private var counterView: TextView? = null
    var listener: ActionCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_category)
        setCanceledOnTouchOutside(false)

        // With both flags off, the back key and outside taps do nothing, so only the two buttons
        // close the dialog.
        setCancelable(false)
        window!!.attributes.gravity = Gravity.CENTER

        bindViews()
        showCustomAd()
    }

    fun bindViews() {
        // 绑定输入框
        nicknameInput = findViewById(R.id.custom_category_input_nickname)
        counterView = findViewById(R.id.custom_category_input_count)

        // 点击事件
        findViewById<View>(R.id.custom_category_cancel).setOnClickListener(ClickHandler())
        findViewById<View>(R.id.custom_category_confirm).setOnClickListener(ClickHandler())

        // 自定义输入框处理输入字符变化
        nicknameInput?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Calling setText here fires this watcher again, but the new text has no spaces, so
            // the second pass stops. For example, typing a space at index 3 of "abc" gives "abc "
            // with start 3, which becomes "abc" with the caret at 3.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().contains(" ")) {
                    // 去掉输入中的空格
                    val parts: List<String> = s?.toString()?.split(" ")!!
                    val buffer = StringBuffer()
                    for (text in parts) {
                        buffer.append(text)
                    }
                    nicknameInput?.setText(buffer.toString())
                    nicknameInput?.setSelection(start)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // The counter reads the current length, so "cats" shows "4/10".
                counterView?.text = "${nicknameInput?.text.toString().length}/10"
            }
        })

        // Loading the saved name runs the watcher, so its spaces are removed and the counter is
        // filled in.
        nicknameInput?.setText(categorySetting.name)
    }

    inner class ClickHandler: View.OnClickListener{
        override fun onClick(v: View) {
            when(v.id){
                R.id.custom_category_cancel ->{
                    timer?.cancel()
                    timer = null
                    dismiss()
                }
                R.id.custom_category_confirm ->{
                    var name = findViewById<EditText>(R.id.custom_category_input_nickname).text.toString().trim()
                    // Trimming makes a name of only whitespace count as empty.
                    if (!TextUtils.isEmpty(name)) {
                        // If no listener is set, the bean keeps its old name, yet the dialog still
                        // closes.
                        if (listener != null) {
                            categorySetting.name = name
                            listener!!.onSave(categorySetting)
                        }
                        timer?.cancel()
                        timer = null
                        dismiss()
                    } else {
                        ToastHelper.show(
                            "请输入类别"
                        )
                    }
                }
            }
        }
    }

    public interface ActionCallback {
        fun onSave(categorySetting : CategorySettingBean)
    }

    fun showCustomAd(){
        // A non-null timer marks the banner as already requested, so this method loads it at most
        // once per timer.
        if(timer == null){
            timer = Timer()
		    val fyCustomCategory = findViewById<FrameLayout>(R.id.fy_custom_category)
		    BannerAdLoader.loadBanner(activity as Activity, fyCustomCategory)
		}
    }
}
