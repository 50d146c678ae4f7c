/*
 * An Android screen for adding a schedule. The companion's start stores the Schedule in a static
 * field and then launches the activity. During view setup, initView clears any existing fragments,
 * creates the single form fragment and styles the top bar. It then calls onInitData, which shows
 * tab 0 and binds the stored schedule, or a default one, into the form. The right title button
 * calls the form's save through runAfterAd, while cancel and back both open a dialog whose action
 * finishes the activity.
 */
package com.evrevio.xzfsdf.gkdlss

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.IntRange
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import core.ad.common.runAfterAd
import common.core.utils.SettingsStore
import common.core.utils.ClickHelper
import common.core.utils.TopBarStyler
import app.schedule.alarm.AlarmScheduler
import app.schedule.core.feature.alarm.FragmentSwitcher
import app.dialog.AdDialog
import app.schedule.core.app.model.Schedule
import com.fh.wallpaper.moe.R
import com.evrevio.xzfsdf.wosods.BaseActivity
import kotlinx.android.synthetic.main.activity_add.*

class MORESHAT : BaseActivity() {
    
    
    // Hands every result to each fragment currently in the manager, so the form fragment also
    // receives results.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (this.supportFragmentManager.fragments.size > 0) {
            val iterator: Iterator<Fragment> = this.supportFragmentManager.getFragments().iterator()
            while (iterator.hasNext()) {
                iterator.next().onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    companion object {
        /**
         * Passes the schedule from start to onInitData across the launch; onDestroy resets it to
         * null.
         */
        private var schedule: Schedule? = null
        fun start(activity: Activity, type: Int, schedule: Schedule) {
            reserveIndex(type)
            MORESHAT.schedule = schedule
            activity.startActivity(Intent(activity, MORESHAT::class.java))
        }

        private fun reserveIndex(index: Int) {
        }
    }

    private var contentFragment: Fragment? = null
    private var tabIndex = 0
    private var fragmentManager: FragmentManager? = null
    private var dialog: AdDialog? = null
    // Only slot 0 exists, and initFragments fills it.
    private val fragments = arrayOfNulls<Fragment>(1)
    override fun getLayoutId(): Int = R.layout.activity_add

    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        MORESHAT.schedule = null
    }

    fun removeAllFragments() {
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in supportFragmentManager.fragments) {
            if (fragment != null) {
                transaction.detach(fragment)
                transaction.remove(fragment)
            }
        }
        // Applies the removal at once, so the manager holds no fragments before initFragments and
        // switchTab add the form.
        transaction.commitNowAllowingStateLoss()
    }

    fun onInitData() {
        tv_title.text = "添加日程"
        // This call must come first, because it sets contentFragment, which the cast below depends
        // on.
        switchTab(0)
        if (MORESHAT.schedule == null) {
            // Covers a launch that did not go through start, or one after onDestroy cleared the
            // field.
            MORESHAT.schedule = AlarmScheduler.createDefaultSchedule()
        }
        (contentFragment as ScheduleFormFragment).bindSchedule(MORESHAT.schedule!!)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView(savedInstanceState: Bundle?) {
        SettingsStore.putBoolean("isFirst3",true)
        fragmentManager = supportFragmentManager
        // Order matters: fragments are cleared, then created, and onInitData later shows slot 0.
        removeAllFragments()
        initFragments()
        TopBarStyler.fitTitleBar(this, rl_add_top)
        TopBarStyler.setStatusBarDark(this, true)
        tv_cancel.setOnClickListener(View.OnClickListener { v: View? -> showExitDialog() })
        ClickHelper.setOnClick(tv_right_title, object : ClickHelper.OnClickCallback {
            override fun onClick() {
                this@MORESHAT.runAfterAd {
                    // Only tab 0 holds a ScheduleFormFragment, so the cast is limited to it.
                    if (tabIndex == 0) {
                        (contentFragment as ScheduleFormFragment).save()
                    }
                }
            }
        })
        onInitData()
    }

    fun switchTab(@IntRange(from = 0, to = 2) index: Int) {
        // The switcher's result becomes contentFragment, which both the bind and save casts expect
        // to be the form.
        contentFragment = FragmentSwitcher.switchFragment(
            fragmentManager,
            contentFragment,
            fragments[index],
            R.id.content,
            index,
            false
        )
        tabIndex = index
    }

    fun initFragments() {
        fragments[0] = ScheduleFormFragment()
    }

    fun showExitDialog() {
        // Each call builds a new dialog and overwrites the previous reference.
        dialog = AdDialog(this)
        dialog?.callback = object : AdDialog.ActionCallback {
            override fun onAction() {
                finish()
            }
        }
        dialog?.show()
    }

    override fun initListener() {
    }
}
