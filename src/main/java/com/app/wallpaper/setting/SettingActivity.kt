/*
 * Settings screen with a back button, a feedback entry and four agreement rows. Each agreement row
 * opens a web page whose address is stored in the settings under that row's key, titled with the
 * row's own text.
 */
package com.app.wallpaper.setting

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.app.ui.feedback.FeedbackActivity
import com.evrevio.xzfsdf.wosods.BaseActivity
import com.fh.wallpaper.moe.R
import common.core.utils.SettingsStore
import common.core.utils.TopBarStyler
import common.web.ui.launcher.WebPageLauncher
import navigation.core.launch.internal.Router

class SettingActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initView(savedInstanceState: Bundle?) {
        TopBarStyler.fitTitleBar(this, findViewById(R.id.rl_setting_top))
        TopBarStyler.setStatusBarDark(this, true)
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_setting_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_feedback).setOnClickListener {
            Router.start(this, FeedbackActivity::class.java)
        }
        openAgreement(R.id.tv_privacy, "privacy_agreement")
        openAgreement(R.id.tv_user_agreement, "user_agreement")
        openAgreement(R.id.tv_sdk_list, "sdk_list_agreement")
        openAgreement(R.id.tv_detailed_list, "detailed_list_agreement")
    }

    private fun openAgreement(viewId: Int, key: String) {
        val row = findViewById<TextView>(viewId)
        // The address is read when the row is tapped, so a value stored after the screen opened is
        // still used.
        row.setOnClickListener { WebPageLauncher.open(this, SettingsStore.getString(key), row.text.toString()) }
    }
}
