/*
 * Exercises the bill tab end to end: adding, editing, browsing months, swipe deletion and the
 * amount keypad's input rules. Bills persist through SPHelper under "billInfoList" as one BillInfo
 * per month, keyed like monthKey. Tests check both that stored model and the page's text and rows.
 * The tab starts the editor for a result; tests build the editor from that recorded intent, drive
 * it, hand a result back to main with receiveResult, then idle so the page reloads. Native
 * graphics and real draw traversals are on, so swipe-menu scrollers, pull-to-refresh and view
 * animations advance as the clock moves.
 */
package com.evrevio.xzfsdf.oooows

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltavo.app.ui.AppendBillActivity
import com.evrevio.xzfsdf.MORESHAF
import com.evrevio.xzfsdf.oooows.dgggcx.BillInfo
import com.fh.wallpaper.moe.R
import com.torrenix.app.bean.SingleBillBean
import com.yanzhenjie.recyclerview.SwipeMenuLayout
import common.data.util.storage.prefs.SPHelper
import org.junit.After
import org.junit.Before
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BillJobsTest {
    /**
     * Set by openBillTab, which every helper reading page() needs to have run first.
     */
    private lateinit var main: MORESHAF
    /**
     * Captured once per test. All default bill dates fall in this month.
     */
    private val now: Calendar = Calendar.getInstance()
    private val year = now.get(Calendar.YEAR)
    /**
     * Calendar.MONTH counts from 0, so 1 is added. Month 3 then formats as "03" in monthKey and in
     * the day labels.
     */
    private val month = now.get(Calendar.MONTH) + 1
    private val monthKey = "%d-%02d".format(year, month)

    /** Frames are drawn, so view animations and menu scrollers run as on a phone. */
    @Before
    fun setUp() {
        ShadowView.setUseRealDrawTraversals(true)
    }

    @After
    fun tearDown() {
        // The draw flag is static, so it is reset here to keep it from leaking into later test
        // classes.
        ShadowView.setUseRealDrawTraversals(false)
        stopKoin()
    }

    /**
     * idleFor moves the clock on by a second, so timed animations and scrolls finish, not just the
     * tasks already queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * requireView throws if the bill fragment has no view yet.
     */
    private fun page() = main.supportFragmentManager.fragments.first { it is MonthBillFragment }.requireView()

    private fun text(id: Int) = page().findViewById<TextView>(id).text.toString()

    private fun openBillTab() {
        main = Robolectric.buildActivity(MORESHAF::class.java).setup().get()
        main.findViewById<View>(R.id.ll_four).performClick()
        idle()
    }

    /**
     * Returns null when nothing was ever saved, which the zero-amount test relies on.
     */
    private fun stored(): List<BillInfo>? = SPHelper.getInstance().getDataList<MutableList<BillInfo>>("billInfoList")

    /**
     * Lists the view and all its descendants, each parent before its children.
     */
    private fun tree(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { tree(view.getChildAt(it)) } else emptyList()

    private inline fun <reified T : View> all(view: View): List<T> = tree(view).filterIsInstance<T>()

    private fun rv() = page().findViewById<RecyclerView>(R.id.rv_month_bill)

    private fun row(position: Int) = rv().findViewHolderForAdapterPosition(position)!!.itemView

    private fun rowText(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()

    /**
     * Clicks the ids in order without idling between them.
     */
    private fun tap(activity: Activity, vararg ids: Int) = ids.forEach { activity.findViewById<View>(it).performClick() }

    /** The editor that the bill tab just started, as Android would start it. */
    private fun editor(): Pair<Intent, AppendBillActivity> {
        // Reading the started intent removes it. The same intent is later passed to receiveResult
        // so that main matches the result to its request.
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        return intent to Robolectric.buildActivity(AppendBillActivity::class.java, intent).setup().get()
    }

    /**
     * Subtracting months lets Calendar roll the year back. The destructuring expects the dialog's
     * pickers in tree order: year, month, day. The month picker is 1-based, hence the +1.
     */
    private fun pickDate(editor: Activity, day: Int, monthsBack: Int = 0) {
        val c = Calendar.getInstance()
        c.add(Calendar.MONTH, -monthsBack)
        tap(editor, R.id.tv_time)
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        val (y, m, d) = all<NumberPicker>(dialog)
        y.value = c.get(Calendar.YEAR)
        m.value = c.get(Calendar.MONTH) + 1
        d.value = day
        // The confirm button is found by its label text.
        all<TextView>(dialog).first { it.text == "确定" }.performClick()
    }

    /**
     * Salary is on the income side, so the income grid is opened before picking it. The result is
     * handed back as canceled, and the page still reloads from storage on return.
     */
    private fun addBill(category: Int, keys: IntArray, day: Int, monthsBack: Int = 0, remarks: String = "") {
        page().findViewById<View>(R.id.iv_append_bill).performClick()
        val (intent, editor) = editor()
        if (category == R.id.rb_salary) tap(editor, R.id.ll_income)
        tap(editor, category)
        pickDate(editor, day, monthsBack)
        editor.findViewById<EditText>(R.id.et_remarks).setText(remarks)
        tap(editor, *keys, R.id.tv_finish)
        assertTrue(editor.isFinishing)
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null)
        idle()
    }

    /**
     * Sends a down at the first step and moves at the rest, 20 ms apart, then an up one step
     * later. With the default steps and x from 300 to 20, x runs 300, 286, 160, 20, and the events
     * fall at t, t+20, t+40, t+60, with the up at t+100.
     */
    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float, steps: List<Float> = listOf(0f, 0.05f, 0.5f, 1f)) {
        val t = SystemClock.uptimeMillis()
        steps.forEachIndexed { i, f ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, fromX + (toX - fromX) * f, fromY + (toY - fromY) * f, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + (steps.size + 1) * 20, MotionEvent.ACTION_UP, toX, toY, 0))
        idle()
    }

    /** The refresh kernel needs a finger's many small moves to pass its trigger height: a pull moves in tenths. */
    private fun pull(down: Boolean) {
        val refresh = page().findViewById<View>(R.id.refresh)
        // Starting and ending 5 px inside the edges keeps the touch on the view.
        val (top, bottom) = 5f to refresh.height - 5f
        // Steps 0, 0.05, then 0.1 up to 1.0 give twelve touch points. Pulling up moves to the
        // previous month and pulling down comes back.
        drag(refresh, 100f, if (down) top else bottom, 100f, if (down) bottom else top, listOf(0f, 0.05f) + (1..10).map { it / 10f })
    }

    private fun swipeDelete(position: Int) {
        // Each bill row is a SwipeMenuLayout, which exposes whether its right menu is open.
        val row = row(position) as SwipeMenuLayout
        // A menu closed by the last delete was taken off the list before it could slide shut, so
        // the list spends the first swipe closing it; the user swipes again.
        repeat(2) { if (!row.isRightMenuOpen) drag(rv(), 300f, row.top + 10f, 20f, row.top + 10f) }
        assertTrue(row.isRightMenuOpen)
        // Clicks the delete label's parent when that parent holds the click listener, otherwise
        // the label itself.
        all<TextView>(row).first { it.text == "删除" }.let { (it.parent as View).takeIf { p -> p.hasOnClickListeners() } ?: it }.performClick()
        idle()
    }

    @Test
    fun addSavesTheBillUnderItsMonthAndTheTabShowsIt() {
        openBillTab()
        page().findViewById<View>(R.id.iv_append_bill).performClick()
        val (intent, editor) = editor()
        // A new bill opens on the expense grid. Switching to income hides that grid.
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.mrg_expend).visibility)
        tap(editor, R.id.ll_income)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.mrg_income).visibility)
        assertEquals(View.GONE, editor.findViewById<View>(R.id.mrg_expend).visibility)
        // Picking a category is what reveals the date, remarks and keypad panel.
        tap(editor, R.id.ll_expend, R.id.rb_foodt)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.ll_append_bill_info).visibility)
        pickDate(editor, 3)
        assertEquals("$monthKey-03", editor.findViewById<TextView>(R.id.tv_time).text.toString())
        editor.findViewById<EditText>(R.id.et_remarks).setText("午饭")
        // The keys type "12.5" before finish saves the bill.
        tap(editor, R.id.tv_1, R.id.tv_2, R.id.tv_dot, R.id.tv_5, R.id.tv_finish)
        assertTrue(editor.isFinishing)

        val entry = stored()!!.single()
        assertEquals(monthKey, entry.date)
        val bean = entry.getJZHomeBillBean()
        assertEquals("12.5", bean.totalExpenditureAmount)
        val day = bean.dailyBillDetailList.single()
        // The day label uses the zero-padded month and day, such as "03月03日" in month 3.
        assertEquals("%02d月03日".format(month), day.billDate)
        val bill = day.userAccountBooks.single()
        assertEquals(listOf("餐饮", "12.5", "$monthKey-03", "午饭", "支出"),
            listOf(bill.billName, bill.billAmount, bill.billDate, bill.remarks, bill.billTypeName))

        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("12.5", text(R.id.tv_expend))
        assertEquals("0", text(R.id.tv_income))
        assertTrue(rowText(0, R.id.tv_day_date).startsWith("%02d月03日".format(month)))
        // Row 0 is the day header and row 1 the bill. Expenses show with a minus sign.
        assertEquals(listOf("餐饮", "午饭", "-12.5"), listOf(R.id.tv_bill_name, R.id.tv_bill_remarks, R.id.tv_bill_amount).map { rowText(1, it) })
    }

    @Test
    fun editChangesTheAmountAndTotalsAndReturnsTheBill() {
        openBillTab()
        addBill(R.id.rb_salary, intArrayOf(R.id.tv_1, R.id.tv_0, R.id.tv_0), 2)
        addBill(R.id.rb_traffic, intArrayOf(R.id.tv_2, R.id.tv_0), 2, remarks = "地铁")
        (row(2).findViewById<View>(R.id.tv_bill_name).parent as View).performClick()
        val (intent, editor) = editor()
        // isAppend 2 puts the editor into edit mode, with the bill's category, amount, date and
        // remarks filled in.
        assertEquals(2, intent.getIntExtra("isAppend", 0))
        assertTrue(editor.findViewById<RadioButton>(R.id.rb_traffic).isChecked)
        assertEquals("20", editor.findViewById<TextView>(R.id.tv_amount).text.toString())
        assertEquals("$monthKey-02", editor.findViewById<TextView>(R.id.tv_time).text.toString())
        assertEquals("地铁", editor.findViewById<EditText>(R.id.et_remarks).text.toString())
        // Typing replaces the loaded 20 rather than appending to it, which gives 35.
        tap(editor, R.id.tv_3, R.id.tv_5, R.id.tv_finish)

        // An edit returns result code 100, with the changed bill as the "singleBillBean" extra.
        assertEquals(100, shadowOf(editor).resultCode)
        val result = shadowOf(editor).resultIntent
        assertEquals("35", (result.getSerializableExtra("singleBillBean") as SingleBillBean).billAmount.toPlainString())
        val bean = stored()!!.single().getJZHomeBillBean()
        // Only the expense total changes. The salary keeps the income at 100.
        assertEquals(listOf("35", "100"), listOf(bean.totalExpenditureAmount, bean.totalIncomeAmount))
        assertEquals("35", bean.dailyBillDetailList.single().expenditureAmount)
        shadowOf(main).receiveResult(intent, 100, result)
        idle()
        assertEquals("35", text(R.id.tv_expend))
        assertEquals("-35", rowText(2, R.id.tv_bill_amount))
    }

    @Test
    fun browsePullsBetweenStoredMonthsAndPicksAnEmptyMonth() {
        openBillTab()
        // Last month gets income 8 on day 4, and this month gets expense 6.
        addBill(R.id.rb_salary, intArrayOf(R.id.tv_8), 4, monthsBack = 1)
        addBill(R.id.rb_snack, intArrayOf(R.id.tv_6), 4)
        assertEquals("6", text(R.id.tv_expend))
        val last = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }

        pull(down = false)
        assertEquals("%02d".format(last.get(Calendar.MONTH) + 1), text(R.id.tv_month))
        assertEquals(listOf("8", "0"), listOf(text(R.id.tv_income), text(R.id.tv_expend)))
        pull(down = true)
        assertEquals("%02d".format(month), text(R.id.tv_month))
        assertEquals("6", text(R.id.tv_expend))

        page().findViewById<View>(R.id.ll_month_choose).performClick()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        val (y, m, d) = all<NumberPicker>(dialog)
        // The month chooser hides the day picker.
        assertEquals(View.GONE, d.visibility)
        // This month has no stored bills, so the page shows its empty state with zero totals.
        y.value = 2001
        m.value = 2
        all<TextView>(dialog).first { it.text == "确定" }.performClick()
        idle()
        assertEquals(listOf("2001", "02"), listOf(text(R.id.tv_year), text(R.id.tv_month)))
        assertEquals(View.VISIBLE, page().findViewById<View>(R.id.ll_month_no_bill).visibility)
        assertEquals(listOf("0", "0"), listOf(text(R.id.tv_income), text(R.id.tv_expend)))
    }

    @Test
    fun deleteRemovesRecordsAndDaysAndTheirAmounts() {
        openBillTab()
        addBill(R.id.rb_foodt, intArrayOf(R.id.tv_1, R.id.tv_0), 1)
        addBill(R.id.rb_traffic, intArrayOf(R.id.tv_5), 1)
        addBill(R.id.rb_salary, intArrayOf(R.id.tv_9), 2)
        // Rows: day 2, 工资, day 1, 餐饮, 交通
        swipeDelete(4)
        var bean = stored()!!.single().getJZHomeBillBean()
        assertEquals("10", bean.totalExpenditureAmount)
        assertEquals(listOf("餐饮"), bean.dailyBillDetailList[1].userAccountBooks.map { it.billName })
        assertEquals("10", text(R.id.tv_expend))

        // Swiping a day header deletes that whole day, here day 2 with its salary, so income falls
        // to 0.
        swipeDelete(0)
        bean = stored()!!.single().getJZHomeBillBean()
        assertEquals("0", bean.totalIncomeAmount)
        assertEquals(1, bean.dailyBillDetailList.size)
        assertEquals("0", text(R.id.tv_income))

        // Deleting the last bill of day 1 also drops the now-empty day, leaving the month with no
        // days.
        swipeDelete(1)
        assertTrue(stored()!!.single().getJZHomeBillBean().dailyBillDetailList.isEmpty())
        assertEquals(View.VISIBLE, page().findViewById<View>(R.id.ll_month_no_bill).visibility)
        assertEquals("0", text(R.id.tv_expend))
    }

    @Test
    fun editingTheDateMovesTheBillAndDropsTheEmptyDay() {
        openBillTab()
        addBill(R.id.rb_foodt, intArrayOf(R.id.tv_7), 1)
        (row(1).findViewById<View>(R.id.tv_bill_name).parent as View).performClick()
        val (_, editor) = editor()
        // Moving the only bill from day 1 to day 9 drops day 1, so exactly one day remains.
        pickDate(editor, 9)
        tap(editor, R.id.tv_finish)
        val day = stored()!!.single().getJZHomeBillBean().dailyBillDetailList.single()
        assertEquals("%02d月09日".format(month), day.billDate)
        assertEquals("$monthKey-09", day.userAccountBooks.single().billDate)
        assertEquals("7", day.expenditureAmount)
    }

    @Test
    fun keypadKeepsEightDigitsTwoDecimalsAndOneOperator() {
        openBillTab()
        page().findViewById<View>(R.id.iv_append_bill).performClick()
        val editor = editor().second
        val amount = editor.findViewById<TextView>(R.id.tv_amount)
        val finish = editor.findViewById<TextView>(R.id.tv_finish)
        // The ninth digit is ignored, so at most eight integer digits are kept.
        tap(editor, R.id.rb_foodt, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9)
        assertEquals("12345678", amount.text.toString())
        // Only two decimals are kept, so the third 9 is ignored.
        tap(editor, R.id.tv_dot, R.id.tv_9, R.id.tv_9, R.id.tv_9)
        assertEquals("12345678.99", amount.text.toString())
        // Three clears remove "9", "9" and ".". An operator then starts an expression, and finish
        // turns into "=".
        tap(editor, R.id.rl_clear, R.id.rl_clear, R.id.rl_clear, R.id.tv_plus, R.id.tv_2)
        assertEquals("12345678+2", amount.text.toString())
        assertEquals("=", finish.text.toString())
        // A second operator first evaluates 12345678+2 to 12345680.00 and then appends itself.
        tap(editor, R.id.tv_minus)
        assertEquals("12345680.00-", amount.text.toString())
        // Here finish only evaluates 12345680.00-1 to 12345679.00 and switches back to the done
        // label, without saving.
        tap(editor, R.id.tv_1, R.id.tv_finish)
        assertEquals("12345679.00", amount.text.toString())
        assertEquals("完成", finish.text.toString())
        assertFalse(editor.isFinishing)
        // Clearing a trailing operator leaves no pending expression, so the next finish saves the
        // bill.
        tap(editor, R.id.tv_plus, R.id.rl_clear)
        assertEquals("完成", finish.text.toString())
        tap(editor, R.id.tv_finish)
        assertEquals("12345679.00", amount.text.toString())
        assertTrue(editor.isFinishing)
    }

    @Test
    fun zeroAmountIsRefusedAndNothingIsSaved() {
        openBillTab()
        page().findViewById<View>(R.id.iv_append_bill).performClick()
        val editor = editor().second
        // A zero amount is refused with a toast. The editor stays open and nothing is saved.
        tap(editor, R.id.rb_foodt, R.id.tv_0, R.id.tv_finish)
        assertEquals("输入金额必须大于0~", ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)
        assertNull(stored())
    }
}
