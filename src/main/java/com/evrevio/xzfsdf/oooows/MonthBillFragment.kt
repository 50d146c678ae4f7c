/*
 * Shows one month of stored bookkeeping data. The key "yyyy-MM" in currentMonth selects the
 * matching BillInfo from the list SPHelper stores under "billInfoList", and that month's daily
 * details are flattened into billItems, which MonthBillAdapter renders as day headers each
 * followed by its records. Pull-down, pull-up and a year-month picker choose a month, set the two
 * pull flags and reload through refreshBillList, which hands the month to bindMonthData, where the
 * flags pick a slide animation. Swipe-to-delete edits the stored list in place, recomputes totals
 * with BigDecimal, writes the list back and reloads. Adding or editing opens AppendBillActivity
 * with request code 100, whose result reloads the month.
 */
package com.evrevio.xzfsdf.oooows

import android.content.Intent
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.fh.wallpaper.moe.R
import com.daltavo.app.ui.AppendBillActivity
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.evrevio.xzfsdf.oooows.dgggcx.BillInfo
import com.evrevio.xzfsdf.oooows.dgggcx.HomeSection
import com.daltavo.app.ui.bean.MonthBillBean
import com.evrevio.xzfsdf.wosods.BaseFragment
import core.ad.common.runAfterAd
import core.ad.common.BannerAdLoader
import common.data.util.storage.prefs.SPHelper
import common.core.utils.ClickHelper
import common.core.utils.SettingsStore
import common.core.utils.TopBarStyler
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Every month switch, deletion or returning edit goes through refreshBillList, so the shared list
 * and the summary views are always rebuilt from storage rather than patched in memory.
 */
class MonthBillFragment : BaseFragment() {
    /**
     * Created in initData over billItems and registered with the list view; bindMonthData
     * dereferences it with !!, so that method must not run before initData has set it.
     */
    private var adapter: MonthBillAdapter? = null
    /**
     * The selected month as a "yyyy-MM" string; it is compared by string equality with
     * BillInfo.getDate(), so both must use exactly that format, and split("-") on it yields the
     * year at index 0 and the two-digit month at index 1.
     */
    var currentMonth: String = ""
    /**
     * Backing list shared with the adapter by reference: bindMonthData clears and refills this
     * same instance and then calls notifyDataSetChanged, and the delete handler indexes into it
     * with the adapter position, so the order of items must match what the adapter shows.
     */
    val billItems: MutableList<HomeSection> = ArrayList()
    /**
     * Set just before a month change so bindMonthData plays the top-down slide; every reload that
     * should not animate clears both this flag and isPullUp first.
     */
    var isPullDown: Boolean = false
    /**
     * Set by the load-more handler so bindMonthData slides the list up from the bottom of the
     * screen; it and isPullDown are never both left true by the handlers shown.
     */
    var isPullUp: Boolean = false
    private var lastMonth: String = ""
    private var nextMonth: String = ""
    override fun getLayoutId(): Int {
        return R.layout.fragment_month_bill
    }

    /**
     * Sets the banner flag that onResume reads, shows the current month, configures the swipe list
     * and its delete action, then binds the current month with no animation because both pull
     * flags start false.
     */
    override fun initData() {
        // onResume loads the banner only while this flag is true and then clears it, so setting it
        // here means the banner is loaded once on the next resume after the view is set up.
        SettingsStore.put("isFirst3", true)
        TopBarStyler.fitTitleBar(this.requireActivity(), this.requireView().findViewById<RelativeLayout>(R.id.rl_account_top))
        val calendar: Calendar = Calendar.getInstance()
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM")
        // The current system month becomes the starting key, so a fresh view always opens on
        // today's month even if another month was shown before.
        currentMonth = sdf.format(calendar.getTime())
        // A "yyyy-MM" string splits into two parts: the year goes to tv_year and the zero-padded
        // month goes to tv_month.
        val chooseDate: Array<String?> = currentMonth.split("-").toTypedArray()
        this.requireView().findViewById<TextView>(R.id.tv_year).setText(chooseDate[0])
        this.requireView().findViewById<TextView>(R.id.tv_month).setText(
            chooseDate[1]
        )
        var lastMonth: Calendar = Calendar.getInstance()
        lastMonth.add(Calendar.MONTH, -1)
        this.lastMonth = sdf.format(lastMonth.getTime())
        val nextMonth: Calendar = Calendar.getInstance()
        nextMonth.add(Calendar.MONTH, 1)
        this.nextMonth = sdf.format(nextMonth.getTime())
        Log.d("hahah", this.lastMonth + "...." + this.nextMonth)
        val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setLayoutManager(
            layoutManager
        )
        // Each row gets exactly one right-side menu item; the left menu is left empty, so swiping
        // only reveals the delete action.
        this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setSwipeMenuCreator { leftMenu,
                                                                                                              rightMenu,
                                                                                                              position ->
            val deleteItem = SwipeMenuItem(activity)
            deleteItem.setBackgroundColor(resources.getColor(R.color.delete_red))
            deleteItem.setText("\u5220\u9664")
            deleteItem.setTextColor(resources.getColor(R.color.white))
            // dpToPx turns 67 dp into pixels with the system density, for example 67 × 3.0 + 0.5 =
            // 201.5, which truncates to 201 px.
            deleteItem.setWidth(dpToPx(67f))
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            rightMenu!!.addMenuItem(deleteItem)
        }
        // Deletion works on the stored list, not on billItems: it finds the record in storage by
        // id, subtracts its amounts from the totals, removes it, saves the whole list and reloads.
        // A header item removes a whole day, and a record item removes one entry.
        this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setOnItemMenuClickListener { menuBridge, adapterPosition ->
            menuBridge.closeMenu()
            MobclickAgent.onEvent(this.activity, "deleteBill")
            this.requireActivity().runAfterAd {
                // The position indexes the flat list, so it reaches a header when the swiped row
                // is a day and a record when it is an entry; the branch below tells them apart by
                // which getter is non-null.
                val section: HomeSection =
                    billItems.get(adapterPosition)
                // Header items are built from a DailyBillDetail and record items from a
                // UserAccountBook, so a non-null daily detail means the whole day is being
                // deleted.
                if (section.getDailyBillDetail() != null) {
                    val detail: MonthBillBean.DailyBillDetail =
                        section.getDailyBillDetail()!!
                    val detailId: Long = detail.getId()
                    val billInfoList: MutableList<BillInfo>? =
                        SPHelper.getInstance().getDataList<MutableList<BillInfo>>(
                            "billInfoList"
                        )
                    if (billInfoList != null) {
                        // isFind limits the change to the first stored entry for currentMonth and
                        // the first matching day, so a duplicate month or id in storage is left
                        // untouched.
                        var isFind: Boolean = false
                        for (billInfo in billInfoList) {
                            if (this.currentMonth.equals(billInfo.getDate()) && !isFind) {
                                val monthBill: MonthBillBean =
                                    billInfo.getJZHomeBillBean()!!
                                val billDetailList =
                                    monthBill.getDailyBillDetailList()
                                val totalIncome = monthBill.getTotalIncomeAmount()
                                val totalExpend = monthBill.getTotalExpenditureAmount()
                                for (dailyBill in billDetailList!!) {
                                    if (dailyBill.getId() == detailId && !isFind) {
                                        val incomeM = dailyBill.getIncomeAmount()
                                        val expendM = dailyBill.getExpenditureAmount()
                                        // The day's own income and expenditure are subtracted from
                                        // the month totals as decimals, so no floating-point error
                                        // builds up; for example, a month income of 500.00 minus a
                                        // day income of 120.50 is stored as 379.50. Non-numeric
                                        // text in either value would make the BigDecimal
                                        // constructor throw.
                                        val newTotalIncome: BigDecimal = BigDecimal(
                                            totalIncome
                                        )
                                        val newTotalIncome2: BigDecimal = BigDecimal(
                                            incomeM
                                        )
                                        monthBill.setTotalIncomeAmount(
                                            newTotalIncome.subtract(newTotalIncome2).toString()
                                        )
                                        val newTotalExpend: BigDecimal = BigDecimal(
                                            totalExpend
                                        )
                                        val newTotalExpend2: BigDecimal = BigDecimal(
                                            expendM
                                        )
                                        monthBill.setTotalExpenditureAmount(
                                            newTotalExpend.subtract(newTotalExpend2).toString()
                                        )
                                        // The break that follows the removal ends the iteration at
                                        // once, so the iterator never advances past a structural
                                        // change and no ConcurrentModificationException can occur.
                                        billDetailList.remove(dailyBill)
                                        isFind = true
                                        break
                                    }
                                }
                            }
                        }
                        // The stored list is saved even when no month or day matched, and the
                        // reload then shows whatever storage now holds.
                        SPHelper.getInstance().setDataList("billInfoList", billInfoList)
                        // Both flags are cleared so the reload after a deletion does not slide the
                        // list.
                        this.isPullDown = false
                        this.isPullUp = false
                        this.refreshBillList()
                    }
                } else {
                    // A record is found by three ids in turn: the month must equal currentMonth,
                    // the day must match the record's daily bill id, and the record must match its
                    // own id.
                    val billId: Long = section.getUserAccountBook()!!.getId()
                    val dailyId: Long = section.getUserAccountBook()!!.getDailyBillId()
                    val amount = section.getUserAccountBook()!!.getBillAmount()
                    val billName = section.getUserAccountBook()!!.getBillTypeName()
                    var billInfoList: MutableList<BillInfo>? =
                        SPHelper.getInstance().getDataList<MutableList<BillInfo>>(
                            "billInfoList"
                        )
                    if (billInfoList != null) {
                        var isFind: Boolean = false
                        for (billInfo in billInfoList) {
                            if (this.currentMonth.equals(billInfo.getDate()) && !isFind) {
                                val monthBill: MonthBillBean =
                                    billInfo.getJZHomeBillBean()!!
                                val billDetailList =
                                    monthBill.getDailyBillDetailList()!!
                                for (billDetail in billDetailList) {
                                    if (billDetail.getId() == dailyId && !isFind) {
                                        val billList =
                                            billDetail.getUserAccountBooks()!!
                                        for (book in billList) {
                                            if (book.getId() != billId || isFind) {
                                                continue
                                            }
                                            // The record's type name is compared with a fixed
                                            // string: on a match the amount comes off the day's
                                            // and the month's income, and otherwise off their
                                            // expenditure. A record of 30 on a day with
                                            // expenditure 80 and a month with 900 leaves 50 and
                                            // 870.
                                            if (billName.equals("\u6536\u5165")) {
                                                val incomeM = billDetail.getIncomeAmount()
                                                val newIncome: BigDecimal = BigDecimal(
                                                    incomeM
                                                )
                                                val newIncome2: BigDecimal = BigDecimal(
                                                    amount
                                                )
                                                billDetail.setIncomeAmount(
                                                    newIncome.subtract(newIncome2).toString()
                                                )
                                                val tempTotal: BigDecimal = BigDecimal(
                                                    monthBill.getTotalIncomeAmount()
                                                )
                                                val newTotalIncome: BigDecimal = BigDecimal(
                                                    amount
                                                )
                                                monthBill.setTotalIncomeAmount(
                                                    tempTotal.subtract(newTotalIncome).toString()
                                                )
                                            } else {
                                                val expendM = billDetail.getExpenditureAmount()
                                                val newIncome: BigDecimal = BigDecimal(
                                                    expendM
                                                )
                                                val newIncome2: BigDecimal = BigDecimal(
                                                    amount
                                                )
                                                billDetail.setExpenditureAmount(
                                                    newIncome.subtract(newIncome2).toString()
                                                )
                                                val tempTotal: BigDecimal = BigDecimal(
                                                    monthBill.getTotalExpenditureAmount()
                                                )
                                                val newTotalExpend: BigDecimal = BigDecimal(
                                                    amount
                                                )
                                                monthBill.setTotalExpenditureAmount(
                                                    tempTotal.subtract(newTotalExpend).toString()
                                                )
                                            }
                                            // The break directly after removing the record keeps
                                            // the iterator from being advanced over the modified
                                            // list.
                                            billList.remove(book)
                                            isFind = true
                                            break
                                        }
                                        // A day left with no records is dropped too, so the list
                                        // never shows a header with nothing under it. The break
                                        // matters because the day list was just modified while it
                                        // is being iterated.
                                        if (billList.size == 0) {
                                            billDetailList.remove(billDetail)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        SPHelper.getInstance().setDataList(
                            "billInfoList",
                            billInfoList
                        )
                        this.isPullDown = false
                        this.isPullUp = false
                        this.refreshBillList()
                    }
                }
            }
        }
        // The adapter gets the same billItems instance that bindMonthData later refills, so no
        // adapter replacement is needed when the month changes.
        adapter = MonthBillAdapter(billItems)
        this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setAdapter(
            adapter
        )
        // The first load runs with both pull flags false, so no slide animation plays on open.
        refreshBillList()
    }

    /**
     * Wires the pull gestures, item taps, the add button and the month picker. The item-tap
     * registration uses adapter?., so it depends on initData having created the adapter first.
     */
    override fun initListener() {
        this.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            // Pulling down moves to the first stored month after the current one
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The month lookup and view updates run in a lambda passed to runAfterAd, so every
                // branch inside it must end the refresh itself or through refreshBillList, or the
                // header spinner stays visible.
                this@MonthBillFragment.requireActivity().runAfterAd {
                    isPullDown = true
                    isPullUp = false
                    val billInfoList: MutableList<BillInfo>? =
                        SPHelper.getInstance().getDataList<MutableList<BillInfo>>(
                            "billInfoList"
                        )
                    if (billInfoList != null) {
                        var month: String = ""
                        var isFind: Boolean = false
                        for (billInfo in billInfoList) {
                            // Only the first later month in stored list order is taken, not
                            // necessarily the nearest one: with stored months ordered B then A,
                            // both after the current month, B is chosen even if A is closer.
                            if (!isFind && currentMonth != billInfo.getDate()) {
                                if (isMonthBefore(currentMonth, billInfo.getDate())) {
                                    month = billInfo.getDate()
                                    isFind = true
                                }
                            }
                        }
                        // An empty result means no stored month lies after the current one, so the
                        // month stays the same and only the refresh indicators are stopped.
                        if (month.length > 0) {
                            currentMonth = month
                            val chooseDate: Array<String?> =
                                currentMonth.split("-").toTypedArray()
                            requireView().findViewById<TextView>(R.id.tv_year).setText(
                                chooseDate[0]
                            )
                            requireView().findViewById<TextView>(R.id.tv_month).setText(
                                chooseDate[1]
                            )
                            refreshBillList()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                        }
                    } else {
                        // With nothing stored at all, the zero totals and the empty view are shown
                        // directly without going through refreshBillList.
                        requireView().findViewById<TextView>(R.id.tv_income).setText("0")
                        requireView().findViewById<TextView>(R.id.tv_expend).setText("0")
                        requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setVisibility(
                            View.GONE
                        )
                        requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).setVisibility(
                            View.VISIBLE
                        )
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    }
                }
            }

            // Left empty; the load-more gesture is handled by the separate listener registered
            // below.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
        // With auto load-more off, reaching the bottom of the list does not trigger the load-more
        // handler on its own; only an explicit pull-up does.
        this.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableAutoLoadMore(false)
        // Pulling up moves to the last stored month before the current one
        this.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            isPullDown = false
            isPullUp = true
            val billInfoList: MutableList<BillInfo>? =
                SPHelper.getInstance().getDataList<MutableList<BillInfo>>(
                    "billInfoList"
                )
            // month starts as currentMonth. When no earlier month exists, the same month is
            // reloaded, and the else branch below runs only if currentMonth is empty.
            var month: String = currentMonth
            if (billInfoList != null) {
                for (billInfo in billInfoList) {
                    // Every earlier month overwrites month, so the last earlier entry in stored
                    // list order wins: with stored order X (later), Y (earlier), Z (earlier),
                    // month ends as Z.
                    if (currentMonth != billInfo.getDate() && isMonthBefore(
                            billInfo.getDate(),
                            currentMonth
                        )
                    ) {
                        month = billInfo.getDate()
                    }
                }
                if (month.length > 0) {
                    currentMonth = month
                    val chooseDate: Array<String?> =
                        month.split("-").toTypedArray()
                    requireView().findViewById<TextView>(R.id.tv_year).setText(
                        chooseDate[0]
                    )
                    requireView().findViewById<TextView>(R.id.tv_month).setText(
                        chooseDate[1]
                    )
                    refreshBillList()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                }
            } else {
                // As in the pull-down handler, an absent stored list shows zeros and the empty
                // view and stops both indicators.
                requireView().findViewById<TextView>(R.id.tv_income).setText("0")
                requireView().findViewById<TextView>(R.id.tv_expend).setText("0")
                requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setVisibility(
                    View.GONE
                )
                requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).setVisibility(
                    View.VISIBLE
                )
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        }
        // Only record rows open the editor; tapping a day header does nothing because its section
        // has no UserAccountBook.
        adapter?.setOnItemClick { position: Int ->
            val section: HomeSection =
                billItems.get(position)
            if (section.getUserAccountBook() != null) {
                this.requireActivity().runAfterAd {
                    val bill: MonthBillBean.DailyBillDetail.UserAccountBook =
                        section.getUserAccountBook()!!
                    val intent: Intent = Intent(this.context, AppendBillActivity::class.java)
                    intent.putExtra("billId", bill.getId())
                    intent.putExtra("dailyBillId", bill.getDailyBillId())
                    intent.putExtra("billTypeName", bill.getBillTypeName())
                    intent.putExtra("billName", bill.getBillName())
                    // The amount is sent as a string, and isAppend 2 together with the record and
                    // daily ids tells the editor which stored record it is changing; chooseMonth
                    // passes the month being viewed.
                    intent.putExtra("billAmount", bill.getBillAmount().toString())
                    intent.putExtra("billDate", bill.getBillDate())
                    intent.putExtra("remarks", bill.getRemarks())
                    intent.putExtra("chooseMonth", this.currentMonth)
                    intent.putExtra("isAppend", 2)
                    // Request code 100 is shared with the add button, and onActivityResult reloads
                    // the month for it whatever the result code is.
                    startActivityForResult(intent, 100)
                }
            }
        }
        val appendBillIv: ImageView = this.requireView().findViewById<ImageView>(R.id.iv_append_bill)
        ClickHelper.setOnClick(appendBillIv, object : ClickHelper.OnClickCallback {
            override fun onClick() {
                this@MonthBillFragment.requireActivity().runAfterAd {
                    // Opens the editor with no extras, so no existing record is sent to it for
                    // editing.
                    this@MonthBillFragment.startActivityForResult(
                        Intent(this@MonthBillFragment.activity, AppendBillActivity::class.java),
                        100
                    )
                }
            }
        })
        ClickHelper.setOnClick(this.requireView().findViewById<LinearLayout>(R.id.ll_month_choose), object :
            ClickHelper.OnClickCallback {
            override fun onClick() {
                MobclickAgent.onEvent(this@MonthBillFragment.activity, "chooseMonth")
                this@MonthBillFragment.requireActivity().runAfterAd {
                    // currentMonth must still be a valid "yyyy-MM" string here, because toInt() on
                    // its parts throws on anything else.
                    val chooseDate: Array<String?> =
                        currentMonth.split("-").toTypedArray()
                    var startDate: Calendar = Calendar.getInstance()
                    startDate.set(1900, 0, 1)
                    var endDate: Calendar = Calendar.getInstance()
                    endDate.set(2100, 0, 1)
                    var selectedDate: Calendar = Calendar.getInstance()
                    // Calendar months are zero-based, so the month text is reduced by one, for
                    // example "07" becomes 6, and the day is fixed to the first.
                    selectedDate.set(chooseDate[0]!!.toInt(), chooseDate[1]!!.toInt() - 1, 1)
                    val pvTime = TimePickerBuilder(
                        this@MonthBillFragment.activity,
                        object : OnTimeSelectListener {
                            // The picker returns a full Date; it is formatted back to "yyyy-MM",
                            // so any day part is discarded and the result can be compared with
                            // stored dates.
                            override fun onTimeSelect(date: Date, v: View?) {
                                val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM")
                                currentMonth = sdf.format(date)
                                val chooseDate: Array<String?> =
                                    currentMonth.split("-").toTypedArray()
                                requireView().findViewById<TextView>(R.id.tv_year).setText(
                                    chooseDate[0]
                                )
                                requireView().findViewById<TextView>(R.id.tv_month).setText(
                                    chooseDate[1]
                                )
                                // Both flags are cleared so a picked month appears without a slide
                                // animation.
                                isPullDown = false
                                isPullUp = false
                                refreshBillList()
                            }
                        })
                    // In this picker the flags stand for year, month, day, hour, minute and
                    // second, so only the year and month columns are shown.
                    pvTime.setType(booleanArrayOf(true, true, false, false, false, false))
                    pvTime.setCancelText("\u53d6\u6d88")
                    pvTime.setSubmitText("\u786e\u5b9a")
                    pvTime.setContentTextSize(20)
                    pvTime.setTitleSize(20)
                    pvTime.setTitleText("\u9009\u62e9\u6708\u4efd")
                    // A tap outside the picker does not dismiss it; it closes only through its
                    // cancel or confirm buttons.
                    pvTime.setOutSideCancelable(false)
                    pvTime.isCyclic(false)
                    pvTime.setTitleColor(resources.getColor(R.color.white))
                    pvTime.setSubmitColor(resources.getColor(R.color.theme_color))
                    pvTime.setCancelColor(resources.getColor(R.color.theme_color))
                    pvTime.setTitleBgColor(resources.getColor(R.color.theme_color))
                    pvTime.setBgColor(resources.getColor(R.color.white))
                    // The picker opens on the currently shown month, and setRangDate limits
                    // scrolling to the start and end calendars built above.
                    pvTime.setDate(selectedDate)
                    pvTime.setRangDate(startDate, endDate)
                    pvTime.setLabel("\u5e74", "\u6708", "", "", "", "")
                    pvTime.isDialog(false)
                    pvTime.isAlphaGradient(false)
                    val pv = pvTime.build()
                    pv.show()
                }
            }
        })
    }

    /**
     * Reads the stored list and binds every entry whose date equals currentMonth; if several
     * match, each call clears billItems, so the last one bound is what remains. When none match,
     * the list is hidden, the empty layout is shown and both totals read 0.
     */
    fun refreshBillList() {
        var isFind: Boolean = false
        val billInfoList: List<BillInfo>? =
            SPHelper.getInstance().getDataList<MutableList<BillInfo>>("billInfoList")
        if (billInfoList != null) {
            for (billInfo in billInfoList) {
                // getDate() is the receiver here, so a stored entry with a null date would throw
                // rather than simply failing to match.
                if (billInfo.getDate().equals(this.currentMonth)) {
                    this.bindMonthData((billInfo.getJZHomeBillBean()!!))
                    isFind = true
                }
            }
        } else {
            this.requireView().findViewById<TextView>(R.id.tv_income).setText("0")
            this.requireView().findViewById<TextView>(R.id.tv_expend).setText("0")
        }
        if (!isFind) {
            this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).removeAllViews()
            this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setVisibility(
                View.GONE
            )
            this.requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).setVisibility(
                View.VISIBLE
            )
            this.requireView().findViewById<TextView>(R.id.tv_income).setText("0")
            this.requireView().findViewById<TextView>(R.id.tv_expend).setText("0")
        }
        // Both indicators are finished on every path, and the pull handlers rely on this to stop
        // their spinners after a successful month change.
        this.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        this.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
    }

    /**
     * Returns true only when nowDate is strictly earlier than compareDate, both parsed as
     * "yyyy-MM"; equal months give false, and text that cannot be parsed is logged and also gives
     * false. The pull handlers pass their arguments in opposite orders to look forward or
     * backward.
     */
    fun isMonthBefore(nowDate: String, compareDate: String): Boolean {
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM")
        try {
            val date: Date = sdf.parse(nowDate)
            val dateend: Date = sdf.parse(compareDate)
            return date.before(dateend)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Rebuilds the summary and the flat list from one month's bean, then plays a slide animation
     * when one of the pull flags is set.
     */
    fun bindMonthData(bill: MonthBillBean) {
        billItems.clear()
        this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).removeAllViews()
        // A zero total, whose text reads "0.0" or "0.00", is shown as "0"; any other value is
        // shown exactly as its string form.
        var income: String = bill.getTotalIncomeAmount().toString()
        if (income == "0.0" || income == "0.00") {
            income = "0"
        }

        this.requireView().findViewById<TextView>(R.id.tv_income).setText(income)
        // The text size is chosen from the length of the raw total string, not the shortened
        // display value: "12345678.90" has 11 characters and gets 16, "1234567.8" has 9 and gets
        // 19, and shorter values get 25.
        if (bill.getTotalIncomeAmount().toString().length > 10) {
            this.requireView().findViewById<TextView>(R.id.tv_income).setTextSize(
                16.0f
            )
        } else if (bill.getTotalIncomeAmount().toString().length > 8) {
            this.requireView().findViewById<TextView>(R.id.tv_income).setTextSize(
                19.0f
            )
        } else {
            this.requireView().findViewById<TextView>(R.id.tv_income).setTextSize(
                25.0f
            )
        }
        var expend: String = bill.getTotalExpenditureAmount().toString()
        if (expend == "0.0" || expend == "0.00") {
            expend = "0"
        }

        this.requireView().findViewById<TextView>(R.id.tv_expend).setText(expend)
        if (bill.getTotalExpenditureAmount().toString().length > 10) {
            this.requireView().findViewById<TextView>(R.id.tv_expend).setTextSize(
                16.0f
            )
        } else if (bill.getTotalExpenditureAmount().toString().length > 8) {
            this.requireView().findViewById<TextView>(R.id.tv_expend).setTextSize(
                19.0f
            )
        } else {
            this.requireView().findViewById<TextView>(R.id.tv_expend).setTextSize(
                25.0f
            )
        }
        this.lastMonth = if (bill.getLastMonth().isNullOrEmpty()) "" else bill.getLastMonth()
        this.nextMonth = if (bill.getNextMonth().isNullOrEmpty()) "" else bill.getNextMonth()
        // The bean must carry a non-null daily detail list, or the !! throws; an empty list simply
        // leaves billItems empty.
        val billDetailList = bill.getDailyBillDetailList()!!
        if (billDetailList.isNotEmpty()) {
            for (dailyBill in billDetailList) {
                // Each day adds one header item followed by one item per record, so a month with
                // two days of 3 and 1 records yields 6 items in that order.
                val headerItem: HomeSection =
                    HomeSection(true, dailyBill)
                billItems.add(headerItem)
                val userAccountBookList =
                    dailyBill.getUserAccountBooks()
                if (userAccountBookList != null && userAccountBookList.size > 0) {
                    for (userAccountBook in userAccountBookList) {
                        val recordItem: HomeSection =
                            HomeSection(userAccountBook)
                        billItems.add(recordItem)
                    }
                }
            }
        }
        // The empty layout is shown instead of the list whenever no items were produced.
        if (billItems.size > 0) {
            this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setVisibility(
                View.VISIBLE
            )
            this.requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).setVisibility(
                View.GONE
            )
        } else {
            this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setVisibility(
                View.GONE
            )
            this.requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).setVisibility(
                View.VISIBLE
            )
        }
        // The adapter is notified only after billItems has been filled completely, so it never
        // renders a half-built list.
        adapter!!.notifyDataSetChanged()
        this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).measure(
            0,
            0
        )
        val height: Int = this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).getMeasuredHeight()
        var dm: DisplayMetrics = DisplayMetrics()
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm)
        // The screen height in pixels sets where the pull-up animation starts.
        val phoneHeight: Int = dm.heightPixels
        // Pull-down turns off both gestures and collapses the header and footer to zero height
        // while the list slides in from 1000 px above; the listener restores all four settings,
        // with heights of 100, when the slide ends.
        if (isPullDown) {
            this.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
            this.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
            this.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setHeaderHeight(0f)
            this.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setFooterHeight(0f)
            val mShowAction: TranslateAnimation = TranslateAnimation(0f, 0f, -1000f, 0f)
            mShowAction.setDuration(400)
            mShowAction.setFillEnabled(true)
            mShowAction.setFillAfter(true)
            mShowAction.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(true)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setHeaderHeight(100f)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setFooterHeight(100f)
                }

                override fun onAnimationRepeat(arg0: Animation) {
                }

                override fun onAnimationStart(arg0: Animation) {
                }
            })
            this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setAnimation(
                mShowAction
            )
            // The animation is started at once, and scrollToPosition(0) shows the new month from
            // its first day.
            mShowAction.startNow()
            this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).scrollToPosition(
                0
            )
        }
        // Pull-up starts the list 300 px above the bottom edge, so on a 2340 px tall screen it
        // slides up from 2040 px. Only the gestures are disabled here, and the header and footer
        // heights are left unchanged.
        if (isPullUp) {
            this.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
            this.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
            val mShowAction: TranslateAnimation =
                TranslateAnimation(0f, 0f, (phoneHeight - 300).toFloat(), 0f)
            mShowAction.setDuration(400)
            mShowAction.setFillEnabled(true)
            mShowAction.setFillAfter(true)
            mShowAction.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(arg0: Animation) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(true)
                }

                override fun onAnimationRepeat(arg0: Animation) {
                }

                override fun onAnimationStart(arg0: Animation) {
                }
            })
            this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setAnimation(
                mShowAction
            )
            mShowAction.startNow()
            this.requireView().findViewById<SwipeRecyclerView>(R.id.rv_month_bill).scrollToPosition(
                0
            )
        }
    }

    /**
     * The banner is loaded into fl_bill only on a resume that sees the flag set by initData;
     * clearing the flag first means later resumes do not load it again.
     */
    override fun onResume() {
        super.onResume()
        val isFirst: Boolean = SettingsStore.getBoolean("isFirst3")
        if (isFirst) {
            SettingsStore.put("isFirst3", false)
            BannerAdLoader.loadBanner(this.requireActivity(),
                this.requireView().findViewById<FrameLayout>(R.id.fl_bill)
            )
        }
    }

    /**
     * Request code 100 covers both adding and editing, so either screen returning reloads the
     * current month without animation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                this.isPullDown = false
                this.isPullUp = false
                this.refreshBillList()
            }

            else -> {}
        }
    }

    /**
     * Converts density-independent pixels using the system display density and rounds to the
     * nearest pixel: adding 0.5 before truncating turns 40.6 into 41 instead of 40.
     */
    fun dpToPx(dp: Float): Int {
        return (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f).toInt()
    }
}
