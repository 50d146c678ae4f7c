/*
 * Checks the four-tab main activity MORESHAF: which page fragment is visible, each tab's colour
 * and icon, that page fragments are made once and reused, and the double back press to exit. Each
 * test sets up the shared controller, and tearDown takes it through pause, stop and destroy before
 * stopping Koin. Tab clicks only queue fragment transactions, so each click is followed by
 * executePendingTransactions before any check.
 */
package com.evrevio.xzfsdf

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.app.ui.schedule.ScheduleFragment
import com.app.wallpaper.home.WallpaperHomeFragment
import com.evrevio.xzfsdf.oooows.MonthBillFragment
import com.evrevio.xzfsdf.tyghfd.PictureFragment
import com.fh.wallpaper.moe.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    /**
     * Created with the instance but not started. Each test calls setup, which tearDown's pause
     * relies on.
     */
    private val controller = Robolectric.buildActivity(MORESHAF::class.java)

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        stopKoin()
    }

    /**
     * single fails unless exactly one fragment is visible, so hidden pages are checked too.
     */
    private fun visibleFragment(activity: MORESHAF) =
        activity.supportFragmentManager.fragments.single { it.isVisible }

    /**
     * Counts the page fragments created so far, which shows whether a page is reused or made
     * again.
     */
    private fun pages(activity: MORESHAF) = activity.supportFragmentManager.fragments.count {
        it is WallpaperHomeFragment || it is PictureFragment || it is ScheduleFragment || it is MonthBillFragment
    }

    /**
     * Every tab label must carry the selected or normal colour. Only the selected tab's icon is
     * checked, by the resource it was created from.
     */
    private fun assertSelected(activity: MORESHAF, tab: Int, icon: Int) {
        val tabs = listOf(R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four)
        tabs.forEachIndexed { i, id ->
            val colour = if (i == tab) R.color.tab_selected else R.color.tab_normal
            assertEquals(ContextCompat.getColor(activity, colour), activity.findViewById<TextView>(id).currentTextColor)
        }
        val iv = listOf(R.id.iv_one, R.id.iv_two, R.id.iv_three, R.id.iv_four)[tab]
        assertEquals(icon, shadowOf(activity.findViewById<ImageView>(iv).drawable).createdFromResId)
    }

    @Test
    fun eachTabShowsItsPageAndHighlightsItself() {
        val activity = controller.setup().get()
        assertTrue(visibleFragment(activity) is WallpaperHomeFragment)
        assertSelected(activity, 0, R.mipmap.tab_home_on)

        val pages = listOf(
            Triple(R.id.ll_two, PictureFragment::class.java, R.mipmap.tab_picture_on),
            Triple(R.id.ll_three, ScheduleFragment::class.java, R.mipmap.tab_schedule_on),
            Triple(R.id.ll_four, MonthBillFragment::class.java, R.mipmap.tab_bill_on)
        )
        // Indexes 0 to 2 here match tabs 1 to 3, hence i + 1.
        pages.forEachIndexed { i, (tab, page, icon) ->
            activity.findViewById<android.view.View>(tab).performClick()
            activity.supportFragmentManager.executePendingTransactions()
            assertEquals(page, visibleFragment(activity).javaClass)
            assertSelected(activity, i + 1, icon)
        }
        activity.findViewById<android.view.View>(R.id.ll_one).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(visibleFragment(activity) is WallpaperHomeFragment)
        // Returning to the home tab reuses its fragment, so visiting all tabs leaves four pages
        // and not five.
        assertEquals(4, pages(activity))
    }

    @Test
    fun tappingTheCurrentTabDoesNothing() {
        val activity = controller.setup().get()
        activity.findViewById<android.view.View>(R.id.ll_three).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        val shown = visibleFragment(activity)
        activity.findViewById<android.view.View>(R.id.ll_three).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        // Two pages, home and schedule: the second tap on the current tab made no new fragment and
        // kept the same one visible.
        assertEquals(2, pages(activity))
        assertTrue(shown === visibleFragment(activity))
    }

    @Test
    fun backTwiceWithinTwoSecondsCloses() {
        val activity = controller.setup().get()
        // The first back press only shows the exit hint, and the second one, made without moving
        // the clock, finishes the activity.
        activity.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
