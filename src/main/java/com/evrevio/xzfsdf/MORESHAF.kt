/*
 * Hosts a bottom bar of four tabs, each backed by a fragment placed in R.id.frame_main. initView
 * creates the home fragment, adds it as the selected tab, then wires each tab layout to its click
 * handler. Each handler returns early when its tab is already selected. Otherwise one transaction
 * hides every fragment created so far, resetTabStates turns all tabs off, and the chosen fragment
 * is added on first use or shown again before the commit. The layouts' isSelected flags are the
 * only record of the current tab, and the back button needs two presses within two seconds to
 * finish.
 */
package com.evrevio.xzfsdf

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.fh.wallpaper.moe.R
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.app.ui.schedule.ScheduleFragment
import com.evrevio.xzfsdf.oooows.MonthBillFragment
import com.app.wallpaper.home.WallpaperHomeFragment
import com.evrevio.xzfsdf.tyghfd.PictureFragment
import com.evrevio.xzfsdf.wosods.BaseActivity

class MORESHAF : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }
    /**
     * Tab fragments are created lazily on first selection and kept in these fields, so a tab's
     * fragment is reused on later visits instead of rebuilt.
     */
    private var firstTabFragment: WallpaperHomeFragment? = null
    private var secondTabFragment: PictureFragment? = null
    private var thirdTabFragment: ScheduleFragment? = null
    private var fourthTabFragment: MonthBillFragment? = null

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show it.
     */
    private var lastBackPressTime: Long = 0




    /**
     * Keyed by view id, so each tab view is looked up with findViewById only once, as long as that
     * lookup succeeds.
     */
    private val cachedViews = mutableMapOf<Int, View?>()
    val handler:Handler = Handler()


    private fun <T : View> getCachedView(id: Int): T? {
        return cachedViews.getOrPut(id) {
            // When the view is not found, this return leaves getCachedView with null before
            // getOrPut stores anything, so the lookup is tried again on the next call.
            findViewById<T>(id)?: return null
        } as T?
    }

    fun clearViewCache() {
    }






    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // 不保存Fragment状态
    }
    /**
     * The home fragment must exist before initDefaultTab, which adds it using a non-null
     * assertion.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // 初始化第一个Fragment

        if (firstTabFragment == null) {
            firstTabFragment = WallpaperHomeFragment()
        }

        initDefaultTab()
        setupClickListeners()
    }


    /**
     * 初始化默认选中的Tab
     */
    private fun initDefaultTab() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        // Added without hiding anything, because no other tab fragment has been created at this
        // point.
        supportFragmentManager.beginTransaction().add(R.id.frame_main, firstTabFragment!!)
            .commit()
        // 设置第一个Tab为选中状态
        getCachedView<TextView>(R.id.tv_one)!!.setTextColor(resources.getColor(R.color.tab_selected))
        getCachedView<ImageView>(R.id.iv_one)!!.setImageResource(R.mipmap.tab_home_on)
        // Marking ll_one selected here makes onFirstTabClick ignore a tap on the home tab right
        // after start.
        getCachedView<LinearLayout>(R.id.ll_one)!!.isSelected = true


    }

    /**
     * 设置底部导航点击监听
     */
    private fun setupClickListeners() {
        // The handlers never read their View argument; the lambdas only pass the click on.
        getCachedView<LinearLayout>(R.id.ll_one)!!.setOnClickListener { onFirstTabClick(it) }
        getCachedView<LinearLayout>(R.id.ll_two)!!.setOnClickListener { onSecondTabClick(it) }
        getCachedView<LinearLayout>(R.id.ll_three)!!.setOnClickListener { onThirdTabClick(it) }
        getCachedView<LinearLayout>(R.id.ll_four)!!.setOnClickListener { onFourthTabClick(it) }
    }

    /**
     * 第一个Tab点击事件
     */
    fun onFirstTabClick(view: View) {
        // The layout's isSelected flag serves as the current-tab state, so tapping the active tab
        // builds no transaction and changes nothing.
        if (getCachedView<LinearLayout>(R.id.ll_one)!!.isSelected) {
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        // Hiding every created fragment first, then adding or showing one in the same transaction,
        // leaves only the chosen fragment visible after the commit.
        hideAllFragments(transaction)
        // All tabs are reset before this tab's colour, icon and flag are set, so the previously
        // active tab goes back to its off look.
        resetTabStates()
        // Of the four tabs, only this one reports an analytics event.
        MobclickAgent.onEvent(this, "home")
        ImmersionBar.with(this).statusBarDarkFont(true).init()

        // The first visit adds a new fragment to frame_main; later visits only show the kept
        // instance, so its state survives tab switches.
        if (firstTabFragment == null) {
            firstTabFragment = WallpaperHomeFragment()
            transaction.add(R.id.frame_main, firstTabFragment!!)
        } else {
            transaction.show(firstTabFragment!!)
        }
        getCachedView<TextView>(R.id.tv_one)!!.setTextColor(resources.getColor(R.color.tab_selected))
        getCachedView<ImageView>(R.id.iv_one)!!.setImageResource(R.mipmap.tab_home_on)
        getCachedView<LinearLayout>(R.id.ll_one)!!.isSelected = true
        // Commit comes last so that the hide, add and show steps take effect together as one
        // change.
        transaction.commit()
    }

    /**
     * 第二个Tab点击事件
     */
    fun onSecondTabClick(view: View) {
        // Same flow as onFirstTabClick, with PictureFragment and the picture icons, but without an
        // analytics event.
        if (getCachedView<LinearLayout>(R.id.ll_two)!!.isSelected) {
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabStates()
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        if (secondTabFragment == null) {
            secondTabFragment = PictureFragment()
            transaction.add(R.id.frame_main, secondTabFragment!!)
        } else {
            transaction.show(secondTabFragment!!)
        }

        getCachedView<TextView>(R.id.tv_two)!!.setTextColor(resources.getColor(R.color.tab_selected))
        getCachedView<ImageView>(R.id.iv_two)!!.setImageResource(R.mipmap.tab_picture_on)
        getCachedView<LinearLayout>(R.id.ll_two)!!.isSelected = true
        transaction.commit()
    }

    /**
     * 第三个Tab点击事件
     */
    fun onThirdTabClick(view: View) {
        // Same flow as the other tabs, creating ScheduleFragment on first use.
        if (getCachedView<LinearLayout>(R.id.ll_three)!!.isSelected) {
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabStates()
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        if (thirdTabFragment == null) {
            thirdTabFragment = ScheduleFragment()

            transaction.add(R.id.frame_main, thirdTabFragment!!)
        } else {
            transaction.show(thirdTabFragment!!)
        }
        getCachedView<TextView>(R.id.tv_three)!!.setTextColor(resources.getColor(R.color.tab_selected))
        getCachedView<ImageView>(R.id.iv_three)!!.setImageResource(R.mipmap.tab_schedule_on)
        getCachedView<LinearLayout>(R.id.ll_three)!!.isSelected = true
        transaction.commit()
    }

    /**
     * 第四个Tab点击事件
     */
    fun onFourthTabClick(view: View) {
        // Same flow as the other tabs, creating MonthBillFragment on first use.
        if (getCachedView<LinearLayout>(R.id.ll_four)!!.isSelected) {
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabStates()
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        if (fourthTabFragment == null) {
            fourthTabFragment = MonthBillFragment()

            transaction.add(R.id.frame_main, fourthTabFragment!!)
        } else {
            transaction.show(fourthTabFragment!!)
        }
        getCachedView<TextView>(R.id.tv_four)!!.setTextColor(resources.getColor(R.color.tab_selected))
        getCachedView<ImageView>(R.id.iv_four)!!.setImageResource(R.mipmap.tab_bill_on)
        getCachedView<LinearLayout>(R.id.ll_four)!!.isSelected = true
        transaction.commit()
    }

    /**
     * 隐藏所有Fragment
     */
    private fun hideAllFragments(transaction: FragmentTransaction) {
        // Fragments not yet created are skipped, so tabs never opened are never touched.
        firstTabFragment?.let { transaction.hide(it) }
        secondTabFragment?.let { transaction.hide(it) }
        thirdTabFragment?.let { transaction.hide(it) }
        fourthTabFragment?.let { transaction.hide(it) }
    }

    /**
     * 重置所有Tab的选中状态
     */
    private fun resetTabStates() {
        // 重置选中状态
        getCachedView<LinearLayout>(R.id.ll_one)!!.isSelected = false
        // All four tabs are cleared, not only the previous one, because nothing records which tab
        // was active.
        getCachedView<LinearLayout>(R.id.ll_two)!!.isSelected = false
        getCachedView<LinearLayout>(R.id.ll_three)!!.isSelected = false
        getCachedView<LinearLayout>(R.id.ll_four)!!.isSelected = false

        // 重置文字颜色
        getCachedView<TextView>(R.id.tv_one)!!.setTextColor(resources.getColor(R.color.tab_normal))
        getCachedView<TextView>(R.id.tv_two)!!.setTextColor(resources.getColor(R.color.tab_normal))
        getCachedView<TextView>(R.id.tv_three)!!.setTextColor(resources.getColor(R.color.tab_normal))
        getCachedView<TextView>(R.id.tv_four)!!.setTextColor(resources.getColor(R.color.tab_normal))

        // 重置图标为未选中状态
        getCachedView<ImageView>(R.id.iv_one)!!.setImageResource(R.mipmap.tab_home_off)
        getCachedView<ImageView>(R.id.iv_two)!!.setImageResource(R.mipmap.tab_picture_off)
        getCachedView<ImageView>(R.id.iv_three)!!.setImageResource(R.mipmap.tab_schedule_off)
        getCachedView<ImageView>(R.id.iv_four)!!.setImageResource(R.mipmap.tab_bill_off)
    }

    /**
     * 处理返回键
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {

        val currentTime = System.currentTimeMillis()
        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 gives
        // 1500, not over 2000, and finishes; a press at 12500 instead gives 2500, so it shows the
        // toast again and restarts the window.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            // A second press within two seconds of the toast finishes the activity directly,
            // without calling the superclass back handling.
            finish()
        }
    }

}
