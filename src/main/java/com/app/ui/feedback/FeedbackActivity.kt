/*
 * Collects a feedback message, a contact phone number and a category from the screen, checks them,
 * and hands a FeedbackRequest to FeedbackViewModel. When the view model's result stream emits a
 * message, the activity shows it and closes. initView wires every listener: the radio group writes
 * feedbackType, and submitFeedback reads it when building the request. A reused Dialog offers a
 * contact option whose button copies a fixed string to the clipboard. The state shared between
 * handlers is feedbackType, the dialog and the view cache.
 */
package com.app.ui.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer

import com.fh.wallpaper.moe.R
import com.dalnelix.shhdfc.FeedbackViewModel
import com.app.ui.base.BaseVmActivity
import com.network.bean.FeedbackRequest

import app.common.util.AppInfo
import app.common.util.DeviceInfo
import common.core.utils.SettingsStore
import app.common.util.TextCheck
import common.core.utils.ToastHelper
import common.core.utils.TopBarStyler

import org.jetbrains.anko.textColor
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackActivity : BaseVmActivity<FeedbackViewModel>() {
    /** 反馈类型，由单选组决定（1、2、3、99） **/
    private var feedbackType = 1
    /**
     * Created on the first showContactDialog call and kept for later calls.
     */
    private var dialog: Dialog? = null

    //为了防止多次获取findViewById()，存到缓存
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Looks the view up once and caches it by id. A null lookup is not stored, so later calls for
     * that id search the layout again.
     */
    fun findViewCached(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById<View>(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }

    override fun createViewModel(): FeedbackViewModel {
        return getViewModel(FeedbackViewModel::class, null, null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }


    override fun initView(savedInstanceState: Bundle?) {
        // Both flags are written as true every time this screen initializes.
        SettingsStore.put("isFirst", true)
        SettingsStore.put("isFirst5", true)
        TopBarStyler.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        TopBarStyler.setStatusBarDark(this,true)
        findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        // The iv_back listener set further down replaces this one; both paths end in finish().
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onCloseClick(it)
        }

        val ideaInput = findViewById<EditText>(R.id.et_idea)
        ideaInput.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field's current length rather than s. The toast appears on every
                // change while the text is 200 or more characters long, and the watcher itself
                // does not block further input.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastHelper.show("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        val phoneInput = findViewById<EditText>(R.id.et_phone)
        phoneInput.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {


            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {


            }
            override fun afterTextChanged(s: Editable) {
            }
        })
        // Each branch stores its type code and recolors all four buttons so that only the checked
        // one uses feedback_checked. An id outside these four leaves feedbackType and the colors
        // unchanged. Until the user changes the selection, feedbackType stays 1.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_jy -> {
                    feedbackType = 1
                    findViewById<RadioButton>(R.id.rb_jy).textColor = resources.getColor(R.color.feedback_checked);
                    findViewById<RadioButton>(R.id.rb_ts).textColor = resources.getColor(R.color.feedback_unchecked);
                    findViewById<RadioButton>(R.id.rb_gz).textColor = resources.getColor(R.color.feedback_unchecked);
                    findViewById<RadioButton>(R.id.rb_qt).textColor = resources.getColor(R.color.feedback_unchecked);
                }

                R.id.rb_ts -> {
                    feedbackType = 2
                    findViewById<RadioButton>(R.id.rb_jy).textColor = resources.getColor(R.color.feedback_unchecked);
                    findViewById<RadioButton>(R.id.rb_ts).textColor = resources.getColor(R.color.feedback_checked);
                    findViewById<RadioButton>(R.id.rb_gz).textColor = resources.getColor(R.color.feedback_unchecked);
                    findViewById<RadioButton>(R.id.rb_qt).textColor = resources.getColor(R.color.feedback_unchecked);
                }

                R.id.rb_gz -> {
                    feedbackType = 3
                    findViewById<RadioButton>(R.id.rb_jy).textColor = resources.getColor(R.color.feedback_unchecked);
                    findViewById<RadioButton>(R.id.rb_ts).textColor = resources.getColor(R.color.feedback_unchecked);
                    findViewById<RadioButton>(R.id.rb_gz).textColor = resources.getColor(R.color.feedback_checked);
                    findViewById<RadioButton>(R.id.rb_qt).textColor = resources.getColor(R.color.feedback_unchecked);
                }

                R.id.rb_qt -> {
                    feedbackType = 99
                    findViewById<RadioButton>(R.id.rb_jy).textColor = resources.getColor(R.color.feedback_unchecked);
                    findViewById<RadioButton>(R.id.rb_ts).textColor = resources.getColor(R.color.feedback_unchecked);
                    findViewById<RadioButton>(R.id.rb_gz).textColor = resources.getColor(R.color.feedback_unchecked);
                    findViewById<RadioButton>(R.id.rb_qt).textColor = resources.getColor(R.color.feedback_checked);
                }
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClick(it)
        }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            submitFeedback(it)
        }
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            onContactClick(it)
        }
    }
    private fun onBackClick(view:View){
        finish()
    }
    private fun onContactClick(view:View){
        showContactDialog()
    }
    private fun submitFeedback(view:View){
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        // The length is taken from the untrimmed text, so spaces count toward the 11 characters.
        if (phone.length != 11) {
            ToastHelper.show("请输入正确的手机号码");
            return;
        }
        // The predicate it <= ' ' strips leading and trailing spaces and control characters. For
        // example, "  slow loading  " becomes "slow loading".
        val idea = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
        if (TextCheck.isEmpty(idea)) {
            ToastHelper.show("反馈内容或者联系人不能为空");
            return;
        }
        val mobile = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
        // The emptiness test uses the trimmed text, while the length test uses the raw text again,
        // so both must hold before the request is built.
        if (TextCheck.isEmpty(mobile) || findViewById<EditText>(R.id.et_phone).text.toString().length != 11) {
            ToastHelper.show("反馈内容或者联系人不能为空");
            return;
        }

        // Content and contact are read from the fields again and trimmed here, so the request
        // carries the trimmed text rather than the raw input that was length-checked.
        var request = FeedbackRequest()
        request.setAppSource("mhbz")
        request.setAppVersion(AppInfo.getVersionName())
        request.setDeviceId(DeviceInfo.getDeviceId())
        request.setContent(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' })
        request.setContactInformation(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' })
        request.setFeedbackType(feedbackType)
        // The result does not come back from this call; it arrives through the observer registered
        // in observeViewModel.
        viewModel.sendFeedback(request)
    }

    override fun observeViewModel() {
        // Each message is delivered while the activity is at least started, is shown as a toast,
        // and then closes the activity. This code does not distinguish a success message from a
        // failure message.
        viewModel.feedbackResult().observe(this, Observer {
            showMessageAndFinish(it)
        })
    }
    private fun showMessageAndFinish(msg:String){
        ToastHelper.show(msg)
        finish()
    }

    override fun initData() {}

    fun showContactDialog() {
        // The dialog object is created only once. Each call sets the content view again and
        // attaches new listeners to the fresh views before showing it.
        if (dialog == null) dialog = Dialog(this, R.style.ContactDialog)
        dialog!!.setContentView(R.layout.dialog_feedback_contact)
        dialog!!.findViewById<View>(R.id.rl_dismiss).setOnClickListener { dismissDialog(it) }
        dialog!!.findViewById<View>(R.id.tv_copy_qq).setOnClickListener { copyQqNumber(it) }
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    private fun dismissDialog(view: View) {
        // Reached only from a button inside the dialog, so the dialog has already been created
        // when this runs.
        dialog!!.dismiss()
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun copyQqNumber(view: View) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // Places a fixed plain-text value on the primary clipboard and then confirms with a short
        // toast that uses the application context.
        val clip = ClipData.newPlainText("Label", "123456789")
        clipboard.setPrimaryClip(clip)
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

}
