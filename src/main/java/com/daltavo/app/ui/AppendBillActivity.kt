/*
 * Drives a screen for adding or editing one bill entry. The user picks expense or income, chooses
 * a category from a radio grid, types an amount on an on-screen keypad that allows one addition or
 * subtraction, and sets a date and remarks. The current choice lives in fields: billType is 1 for
 * income and 2 for expense, and billName, billDate and checkedRadioId hold the rest. initView
 * fills those fields from intent extras when isAppend is 2, and the listeners update them
 * afterwards. The amount exists only as the tv_amount text, which appendDigit, appendDecimalPoint,
 * calculateAmount and the companion handlers parse and rewrite. saveBillToBean folds the entry
 * into a MonthBillBean, while the save key hands the activity itself to AppendBillSave.
 */
package com.daltavo.app.ui

import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.fh.wallpaper.moe.R
import com.umeng.analytics.MobclickAgent
import com.daltavo.app.ui.bean.MonthBillBean
import com.daltavo.app.ui.widget.GridRadioGroup
import com.daltavo.app.ui.widget.RemarkEditText
import com.evrevio.xzfsdf.wosods.BaseActivity
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import common.core.utils.SettingsStore
import common.core.utils.ClickHelper
import common.core.utils.TopBarStyler
import core.ad.common.runAfterAd
import com.torrenix.app.ui.AppendBillSave
import common.widget.util.keyboard.observer.KeyboardObserver
import com.bigkoo.pickerview.builder.TimePickerBuilder

class AppendBillActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_append_bill
    }

    /**
     * Pixel height of the display, read in initView. It is used only as a scroll offset: half of
     * it is scrolled for categories placed low in the expense grid.
     */
    private var screenHeight = 0
    /**
     * Category label of the selected radio button. It is reset to "" by the tab handlers and when
     * a checked id matches no case. saveBillToBean dereferences it with !!, so it must not be null
     * there.
     */
    private var billName: String? = null
    /**
     * Written as yyyy-MM-dd for today, by the date picker and by the tab handlers. In edit mode it
     * instead holds whatever the billDate extra contained. saveBillToBean splits it on '-' and
     * reads parts 1 and 2, so it needs at least three parts.
     */
    private var billDate: String? = null
    /**
     * Set only in edit mode, to the date the entry had when the screen opened. Later date picks
     * change billDate but never this field, and it stays null when adding.
     */
    private var originalBillDate: String? = null
    /**
     * 1 means income and 2 means expense. The default of 2 matches the expense tab that initView
     * selects first.
     */
    private var billType = 2
    /**
     * Id of the radio button last checked in either group, or -1 when none has been checked.
     * onIncomeClick uses it to uncheck the old choice.
     */
    private var checkedRadioId = -1
    /**
     * Read from the isAppend extra. Only the value 2 switches on edit behaviour; any other value
     * is treated as adding a new bill.
     */
    private var appendMode = 1;
    /**
     * Read from the billId extra, 0 when absent. Exposed only through getBillId.
     */
    private var billId : Long = 0L
    private var chooseMonth: String? = null

    /**
     * Read from the dailyBillId extra in edit mode only, otherwise 0.
     */
    private var dailyBillId : Long = 0

    /**
     * Cleared by the first digit or dot key. In edit mode that first key wipes the prefilled
     * amount instead of appending to it. The clear, plus and minus keys leave this flag alone, so
     * after them the next digit still wipes the field.
     */
    private var firstInput = true

    /**
     * Sets the default state first: expense tab, info panel hidden, today's date. In edit mode it
     * then overwrites that state from the extras, selects the stored category and reveals the info
     * panel.
     */
    override fun initView(savedInstanceState : Bundle?) {
        SettingsStore.put("isFirst", true)
        SettingsStore.put("isFirst3", true)
        TopBarStyler.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_title))

        // 初始化键盘
        KeyboardObserver.watchKeyboard(this, true, object :
            KeyboardObserver.KeyboardListener {
            // Acts only while the info panel is visible. While the soft keyboard is up it hides
            // ll_bottom and shows the remark cursor; when the keyboard goes away it reverses both.
            override fun onVisibilityChanged(isVisible: Boolean) {
                if(findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility == View.VISIBLE) {
                    if (isVisible) {
                        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                        findViewById<RemarkEditText>(R.id.et_remarks).isCursorVisible = true
                    } else {
                        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                        findViewById<RemarkEditText>(R.id.et_remarks).isCursorVisible = false
                    }
                }
            }
        })
        // Screen height must be known before the edit branch below, because the delayed scrolls
        // there read screenHeight.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        screenHeight = dm.heightPixels
        // The expense tab is the default: its underline is visible, its label bold and its grid
        // shown, while the income grid is GONE.
        findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
        findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_expend).setTypeface(Typeface.DEFAULT_BOLD)
        findViewById<TextView>(R.id.tv_income).setTypeface(Typeface.DEFAULT)
        findViewById<GridRadioGroup>(R.id.mrg_expend).visibility = View.VISIBLE
        findViewById<GridRadioGroup>(R.id.mrg_income).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE
        // Both the label and billDate use yyyy-MM-dd, the same pattern used by the date picker and
        // by isDateBefore.
        val cal = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        findViewById<TextView>(R.id.tv_time).setText(dateFormat.format(cal.time))
        billDate = dateFormat.format(cal.time)
        appendMode = intent.getIntExtra("isAppend", 1)
        billId = intent.getLongExtra("billId", 0)
        intent.getLongExtra("billDateId", 0)
        // Edit mode. The amount, date, remarks and category come from extras, and the other type's
        // tab is hidden so the bill's type cannot be switched.
        if(appendMode == 2) {// 账单编辑
            val targetMonth = intent.getStringExtra("chooseMonth");
            if(targetMonth != null) {
                this.setChooseMonth(targetMonth)
            }
            billName = intent.getStringExtra("billName");
            findViewById<TextView>(R.id.tv_amount).setText(intent.getStringExtra("billAmount"))
            billDate = intent.getStringExtra("billDate")
            this.originalBillDate = billDate
            findViewById<TextView>(R.id.tv_time).setText(billDate)
            findViewById<RemarkEditText>(R.id.et_remarks).setText(intent.getStringExtra("remarks"))
            // billTypeName is dereferenced with !!, so edit mode requires this extra. Any value
            // containing 支出 is treated as an expense; everything else takes the income branch.
            val billTypeName = intent.getStringExtra("billTypeName")
            this.dailyBillId = intent.getLongExtra("dailyBillId", 0)
            if(billTypeName!!.contains("支出")) {// 支出
                billType = 2;
                // Hiding ll_income removes the way to reach onIncomeClick, so the expense bill
                // stays an expense.
                findViewById<LinearLayout>(R.id.ll_income).visibility = View.GONE
                findViewById<View>(R.id.view_expend).visibility = View.GONE
                findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_expend).setTypeface(Typeface.DEFAULT_BOLD)
                findViewById<TextView>(R.id.tv_income).setTypeface(Typeface.DEFAULT)
                findViewById<GridRadioGroup>(R.id.mrg_expend).visibility = View.VISIBLE
                findViewById<GridRadioGroup>(R.id.mrg_income).visibility = View.GONE
                // rb_foodt is kept when billName matches no case, for example when it is null or
                // an unknown label.
                var checkedId = R.id.rb_foodt;
                // Maps the stored label back to its radio id. Categories placed low in the grid
                // also scroll the ScrollView, either to the bottom via postScrollToBottom or down
                // by half a screen.
                when(billName) {
                    "零食" -> checkedId = R.id.rb_snack
                    "学习" -> {postScrollToBottom();checkedId = R.id.rb_studyt}// 学习
                    "餐饮" -> checkedId = R.id.rb_foodt // 餐饮
                    "交通" -> checkedId = R.id.rb_traffic// 交通
                    "办公" -> {postScrollToBottom();checkedId = R.id.rb_office} // 办公
                    "其他" -> {postScrollToBottom();checkedId = R.id.rb_other}// 其他
                    "礼金" -> {postScrollToBottom();checkedId = R.id.rb_other_1}// 礼金
                    "服饰" -> checkedId = R.id.rb_cloth
                    "孩子" -> checkedId = R.id.rb_kid
                    "娱乐" -> checkedId = R.id.rb_play
                    "长辈" -> checkedId = R.id.rb_older
                    "住房" -> checkedId = R.id.rb_house // 住房
                    "捐赠" -> {postScrollToBottom(); checkedId = R.id.rb_donation}// 捐赠
                    "居家" -> checkedId = R.id.rb_liveoff
                    "通讯" -> checkedId = R.id.rb_connection
                    "宠物" -> {postScrollToBottom(); checkedId = R.id.rb_pet} // 宠物
                    "礼物" -> {postScrollToBottom(); checkedId = R.id.rb_gift3}// 礼物
                    "亲友" -> {postScrollToBottom(); checkedId = R.id.rb_friend} // 亲友
                    "书籍" -> {
                        postScrollToBottom();
                        checkedId = R.id.rb_books
                    }// 书籍
                    "美容" -> checkedId = R.id.rb_beuty
                    "数码"-> {
                        checkedId = R.id.rb_digtal
                        // The 300 ms delay lets the layout settle before scrolling. scrollBy(0,
                        // screenHeight / 2) is relative, so on a 2000 px screen it moves 1000 px
                        // down from the current position.
                        findViewById<ScrollView>(R.id.scroll).postDelayed({
                            findViewById<ScrollView>(R.id.scroll).scrollBy(0, screenHeight / 2)
                        }, 300)
                    }
                    "汽车"-> {
                        postScrollToBottom()
                        checkedId = R.id.rb_car
                    }
                    "运动"->checkedId = R.id.rb_taike
                    "医疗"-> {
                        postScrollToBottom()
                        checkedId = R.id.rb_treatment
                    }
                    "快递"-> {postScrollToBottom();checkedId = R.id.rb_express}
                    "日用"-> {checkedId = R.id.rb_daily}
                    "水果"-> checkedId = R.id.rb_fruit
                    "蔬菜"-> checkedId = R.id.rb_vgt
                    "购物"-> checkedId = R.id.rb_mall
                    "维修"-> {postScrollToBottom();checkedId = R.id.rb_repair} // 维修
                    "旅行"-> {
                        checkedId = R.id.rb_travel
                        findViewById<ScrollView>(R.id.scroll).postDelayed({
                            findViewById<ScrollView>(R.id.scroll).scrollBy(0, screenHeight / 2)
                        }, 300)
                    }
                    "烟酒" -> {
                        checkedId = R.id.rb_smoke
                        findViewById<ScrollView>(R.id.scroll).postDelayed({
                            findViewById<ScrollView>(R.id.scroll).scrollBy(0, screenHeight / 2)
                        }, 300)
                    }
                    "社交"->{
                        checkedId = R.id.rb_socialt
                        findViewById<ScrollView>(R.id.scroll).postDelayed({
                            findViewById<ScrollView>(R.id.scroll).scrollBy(0, screenHeight / 2)
                        }, 300)
                    }
                }
                // Checking the button and writing mCheckedId keep the grid's own record in step
                // with checkedRadioId. The tab handlers later compare both against -1.
                findViewById<RadioButton>(checkedId).isChecked = true
                checkedRadioId = checkedId
                findViewById<GridRadioGroup>(R.id.mrg_expend).mCheckedId = checkedId
            } else { // 收入
                billType = 1;
                findViewById<LinearLayout>(R.id.ll_expend).visibility = View.GONE
                findViewById<View>(R.id.view_expend).visibility = View.INVISIBLE
                findViewById<View>(R.id.view_income).visibility = View.GONE
                findViewById<TextView>(R.id.tv_expend).setTypeface(Typeface.DEFAULT)
                findViewById<TextView>(R.id.tv_income).setTypeface(Typeface.DEFAULT_BOLD)
                findViewById<GridRadioGroup>(R.id.mrg_expend).visibility = View.GONE
                findViewById<GridRadioGroup>(R.id.mrg_income).visibility = View.VISIBLE
                // rb_salary is both the default and the first case, so an unknown income label
                // still shows salary as selected.
                var checkedId = R.id.rb_salary
                when (billName) {
                    "工资" -> checkedId = R.id.rb_salary
                    "理财" -> checkedId = R.id.rb_income2
                    "兼职" -> checkedId = R.id.rb_part_job
                    "礼金" -> checkedId = R.id.rb_gift
                    "其他" -> checkedId = R.id.rb_other_income
                }
                findViewById<RadioButton>(checkedId).isChecked = true
                checkedRadioId = checkedId
                findViewById<GridRadioGroup>(R.id.mrg_income).mCheckedId = checkedId
            }
            // Revealed only after the category is selected, because in add mode the info panel
            // stays hidden until a category is chosen.
            findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
        }
    }

    /**
     * Wires every control to a handler. Most clicks are forwarded to companion functions that
     * receive the activity explicitly.
     */
    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
                onBackClick(this, it)
        }
        findViewById<LinearLayout>(R.id.ll_expend).setOnClickListener {
                onExpendClick(this, it)
        }
        findViewById<LinearLayout>(R.id.ll_income).setOnClickListener {
                onIncomeClick(this, it)
       }
        // Expense category listener. It records the id, forces billType to 2, sets billName from
        // the id and shows the info panel. Lower rows also scroll, either to the bottom or to an
        // absolute offset of half the screen height.
        findViewById<GridRadioGroup>(R.id.mrg_expend).setOnCheckedChangeListener(object :
            GridRadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: GridRadioGroup?, checkedId: Int) {
                // Sends a Umeng analytics event named expendType on every change.
                MobclickAgent.onEvent(this@AppendBillActivity, "expendType")
                checkedRadioId = checkedId;
                billType=2
                when (checkedId) {
                    R.id.rb_snack -> setBillName("零食")
                    R.id.rb_foodt -> setBillName("餐饮") // 餐饮
                    R.id.rb_traffic -> setBillName("交通")
                    R.id.rb_office -> {setBillName("办公");postScrollToBottom()} // 办公
                    R.id.rb_other -> {setBillName("其他");postScrollToBottom()}
                    R.id.rb_other_1 -> {setBillName("礼金");postScrollToBottom()}// 礼金
                    R.id.rb_cloth -> setBillName("服饰")
                    R.id.rb_kid -> setBillName("孩子")
                    R.id.rb_play -> setBillName("娱乐")
                    R.id.rb_older -> setBillName("长辈")
                    R.id.rb_house -> setBillName("住房") // 住房
                    R.id.rb_donation -> {setBillName("捐赠");postScrollToBottom()}// 捐赠
                    R.id.rb_liveoff -> setBillName("居家")
                    R.id.rb_connection -> setBillName("通讯")
                    R.id.rb_pet -> {setBillName("宠物");postScrollToBottom()} // 宠物
                    R.id.rb_gift3 -> {setBillName("礼物");postScrollToBottom()}// 礼物
                    R.id.rb_friend -> {setBillName("亲友");postScrollToBottom()} // 亲友
                    R.id.rb_books -> {setBillName("书籍");findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight / 2)}// 书籍
                    R.id.rb_beuty -> setBillName("美容")
                    R.id.rb_digtal -> {setBillName("数码");findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight / 2)}// 数码
                    R.id.rb_car -> {setBillName("汽车");findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight / 2)}// 汽车
                    R.id.rb_studyt -> {setBillName("学习");findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight / 2)}// 学习
                    R.id.rb_taike -> setBillName("运动")
                    R.id.rb_treatment -> {setBillName("医疗");findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight / 2)}// 医疗
                    R.id.rb_express -> {setBillName("快递");postScrollToBottom()}
                    R.id.rb_daily -> setBillName("日用")
                    R.id.rb_fruit -> setBillName("水果")
                    R.id.rb_vgt -> setBillName("蔬菜")
                    R.id.rb_mall -> setBillName("购物")
                    R.id.rb_repair -> {setBillName("维修");postScrollToBottom()} // 维修
                    R.id.rb_travel -> {setBillName("旅行");findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight / 2)}// 旅行
                    R.id.rb_smoke -> {setBillName("烟酒");findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight / 2)}// 烟酒
                    R.id.rb_socialt -> {setBillName("社交");findViewById<ScrollView>(R.id.scroll).scrollTo(0,screenHeight / 2)}// 社交
                    else -> setBillName("")
                }
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
            }

        })
        // Income counterpart of the listener above. It forces billType to 1 and sets billName
        // directly, with no scrolling.
        findViewById<GridRadioGroup>(R.id.mrg_income).setOnCheckedChangeListener(object :
            GridRadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: GridRadioGroup?, checkedId: Int) {
                MobclickAgent.onEvent(this@AppendBillActivity, "incomeType")
                checkedRadioId = checkedId;
                billType=1
                billName = when (checkedId) {
                    R.id.rb_part_job -> "兼职"
                    R.id.rb_income2 -> "理财"
                    R.id.rb_gift -> "礼金"
                    R.id.rb_salary -> "工资"
                    R.id.rb_other_income -> "其他"
                    else -> ""
                }
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
            }
        })
        // Tapping the date label opens the year-month-day picker.
        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_time), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                showDatePicker()
            }
        })
        // Each digit key goes through its companion handler, which applies the edit-mode
        // first-input rule before calling appendDigit.
        findViewById<TextView>(R.id.tv_0).setOnClickListener {
                onDigit0Click(this, it)
        }

        findViewById<TextView>(R.id.tv_1).setOnClickListener {
            onDigit1Click(this, it)
        }
        findViewById<TextView>(R.id.tv_2).setOnClickListener {
            onDigit2Click(this, it)
        }
        findViewById<TextView>(R.id.tv_3).setOnClickListener {
            onDigit3Click(this, it)
        }
        findViewById<TextView>(R.id.tv_4).setOnClickListener {
            onDigit4Click(this, it)
        }
        findViewById<TextView>(R.id.tv_5).setOnClickListener {
            onDigit5Click(this, it)
        }
        findViewById<TextView>(R.id.tv_6).setOnClickListener {
            onDigit6Click(this, it)
        }
        findViewById<TextView>(R.id.tv_7).setOnClickListener {
            onDigit7Click(this, it)
        }
        findViewById<TextView>(R.id.tv_8).setOnClickListener {
            onDigit8Click(this, it)
        }
        findViewById<TextView>(R.id.tv_9).setOnClickListener {
            onDigit9Click(this, it)
        }
        // 小数点
        findViewById<TextView>(R.id.tv_dot).setOnClickListener {
            // The dot key goes through onDotClick, which may reset the field to 0 before calling
            // appendDecimalPoint.
            onDotClick(this, it)
        }
        // 加号
        findViewById<TextView>(R.id.tv_plus).setOnClickListener {
            // The plus and minus keys first collapse any pending expression with calculateAmount,
            // then append their sign and relabel the finish key to =.
            onPlusClick(this, it)
        }
        // 减号
        findViewById<TextView>(R.id.tv_minus).setOnClickListener {
            onMinusClick(this, it)
        }
        // 完成
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            // The finish key always goes to onSaveClick, whatever its current label.
            onSaveClick(this, it)
        }
        // The backspace area removes the last character and falls back to 0 when nothing remains.
        findViewById<RelativeLayout>(R.id.rl_clear).setOnClickListener {
            onClearClick(this, it)
        }
    }

    /**
     * Builds a picker limited to year, month and day. Its initial selection is the current moment,
     * not billDate. A confirmed pick rewrites both the label and billDate in yyyy-MM-dd.
     */
    private fun showDatePicker() {
        val startDate = Calendar.getInstance()
        // Calendar months are zero-based, so month index 0 is January. Both range bounds are the
        // first day of a year.
        startDate.set(1900,0, 1)

        val endDate = Calendar.getInstance()
        endDate.set(2100,0, 1)
        val datePicker = TimePickerBuilder(
            this
        ) { date, v -> //选中事件回调
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            // Uses the same pattern as initView, which keeps billDate splittable into year, month
            // and day in saveBillToBean.
            findViewById<TextView>(R.id.tv_time).setText(dateFormat.format(date))
            billDate = dateFormat.format(date);
            MobclickAgent.onEvent(this, "appendBillDate")
        }
            .setType(booleanArrayOf(true, true, true, false, false, false)) // 只显示年月日
            .setCancelText("取消") //取消按钮文字
            .setSubmitText("确定") //确认按钮文字
            .setContentTextSize(20) //滚轮文字大小
            .setTitleSize(20) //标题文字大小
            .setTitleText("选择日期") //标题文字
            .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(false) //是否循环滚动
            .setTitleColor(resources.getColor(R.color.white)) //标题文字颜色
            .setSubmitColor(resources.getColor(R.color.theme_color)) //确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.theme_color)) //取消按钮文字颜色
            .setTitleBgColor(resources.getColor(R.color.theme_color)) //标题背景颜色
            .setBgColor(resources.getColor(R.color.white)) //滚轮背景颜色
            .setDate(Calendar.getInstance())
            .setRangDate(startDate, endDate) //起始终止年月日设定
            .setLabel("年", "月", "日", "", "", "")
            .isDialog(false) //是否显示为对话框样式
            .isAlphaGradient(false) //是否显示透明度渐变效果
            .build()
        // Every call builds a fresh picker and shows it. setOutSideCancelable(false) means a tap
        // outside does not dismiss it.
        datePicker.show()
    }

    /**
     *
     * 简单的算法，两个数相加减
     */
    fun calculateAmount() {
        // 计算总金额
        val amount = findViewById<TextView>(R.id.tv_amount).text.toString()
        // Evaluates the single expression in tv_amount and writes the result with two decimals. A
        // leading '-' is split off so it is not taken for the operator. Example: "-3+5" gives
        // tempStr "3+5", parts "3" and "5", and -3 + 5 = 2, shown as 2.00. When no operator
        // follows the optional sign, the total stays 0.0 and the field becomes 0.00. For that
        // reason onPlusClick and onMinusClick call this only when a sign is present.
        var firstChar = ""
        if (amount.length > 0) {
            firstChar = amount.substring(0, 1)
        }
        var bigTotalAmount = 0.0
        // Negative first operand. The sign is re-attached to strs[0], and an empty part becomes
        // -0.0.
        if (firstChar == "-") {
            val tempStr = amount.substring(1, amount.length)
            // Empty parts count as zero. For example "-7+" splits into "7" and "", giving -7 + 0 =
            // -7.00.
            if (tempStr.contains("+")) {
                val strs = tempStr.split("+")
                val bigAmount = java.math.BigDecimal(
                    if (strs[0] == "") "-0.0" else "-" + strs[0]
                )
                val bigAmount2 =
                    java.math.BigDecimal(if (strs[1] == "") "0.0" else strs[1])
                bigTotalAmount = bigAmount.add(bigAmount2).toDouble()
            }
            // Subtraction after a negative first operand. For example "-3-2" gives tempStr "3-2",
            // so -3 - 2 = -5.00.
            if (tempStr.contains("-")) {
                val strs = tempStr.split("-")
                val bigAmount = java.math.BigDecimal(
                    if (strs[0] == "") "-0.0" else "-" + strs[0]
                )
                val bigAmount2 =
                    if (strs[1] == "") java.math.BigDecimal(0.0) else java.math.BigDecimal(strs[1])
                bigTotalAmount = bigAmount.subtract(bigAmount2).toDouble()
            }
        } else {
            // Positive first operand. "12-" splits into "12" and "", giving 12 - 0 = 12.00, and
            // "1.5+2.25" gives 3.75.
            if (amount.contains("+")) {
                val strs = amount.split("+")
                val bigAmount =
                    java.math.BigDecimal(if (strs[0] == "") "0.0" else strs[0])
                val bigAmount2 =
                    java.math.BigDecimal(if (strs[1] == "") "0.0" else strs[1])
                bigTotalAmount = bigAmount.add(bigAmount2).toDouble()
            }
            if (amount.contains("-")) {
                val strs = amount.split("-")
                val bigAmount =
                    java.math.BigDecimal(if (strs[0] == "") "0.0" else strs[0])
                val bigAmount2 =
                    if (strs[1] == "") java.math.BigDecimal(0.0) else java.math.BigDecimal(strs[1])
                bigTotalAmount = bigAmount.subtract(bigAmount2).toDouble()
            }
        }
        // The result passes through a double before HALF_UP rounding at scale 2. That is why "7"
        // comes back as 7.00.
        val retAmount =
            java.math.BigDecimal(bigTotalAmount).setScale(2, java.math.BigDecimal.ROUND_HALF_UP)
        findViewById<TextView>(R.id.tv_amount).setText("" + retAmount)
    }

    /**
     * Posting to the ScrollView defers fullScroll until the current message is done. Grid and
     * panel visibility changes made in the same callback are handled first.
     */
    fun postScrollToBottom() {
        findViewById<ScrollView>(R.id.scroll).post {
            scrollToBottom(this)
        }
    }

    /**
     * 某个数字的点击处理方法
     * 一个数拥有整数部分 可否带负号，可否有多个小数点，只能有两位小数
     * 两个数相加减 类如 12+20
     */
    fun appendDigit(number: String) {
        // Appends one digit while enforcing the entry rules. Each operand may have at most 8
        // digits before a decimal point and at most 2 after it. A second operand that is only a
        // leading 0 is replaced rather than extended. A lone 0 in the field is treated as empty,
        // so pressing 7 on 0 gives 7.
        var amount = findViewById<TextView>(R.id.tv_amount).text.toString()
        if(amount == "0") {
            amount = "";
        }
        var firstChar = ""
        if (amount.length >= 1) {
            firstChar = amount.substring(0, 1)
        }
        // Leading '-': the rest is checked as either an expression with + or -, or a single
        // negative number.
        if (firstChar == "-") {
            val unsignedAmount = amount.substring(1, amount.length)
            if (unsignedAmount.contains("+")) {
                val strs = unsignedAmount.split("+")
                // Second operand already has a decimal point, so only the fraction length matters.
                // "-1+2.5" accepts one more digit, but "-1+2.55" rejects any further digit.
                if (strs[1].contains(".")) {
                    val pointParts = strs[1].split(".")
                    if (pointParts[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text = "-" + unsignedAmount + number
                    }
                } else {
                    var secondNum = strs[1]
                    if (secondNum.length >= 1) {
                        val leadingDigit = secondNum.substring(0, 1)
                        // A second operand of exactly 0 gets a non-zero digit in place of the
                        // zero, and a further 0 is ignored. With number 4, "-1+0" becomes "-1+4".
                        if (leadingDigit == "0") { // 为0的情况
                            if (number != "0") {
                                // The 8-digit limit is on the second operand's string length
                                // before the append. A length of 8 blocks the key.
                                if (strs[1].length < 8) { // 只能输入8个数
                                    val trimmedAmount = unsignedAmount.substring(0, unsignedAmount.length - 1)
                                    findViewById<TextView>(R.id.tv_amount).text =
                                        "-" + trimmedAmount + number
                                }
                            }
                        } else { // 不为0
                            if (strs[1].length < 8) { // 只能输入8个数
                                findViewById<TextView>(R.id.tv_amount).text = "-" + unsignedAmount + number
                            }
                        }
                    } else {
                        if (strs[1].length < 8) { // 只能输入8个数
                            findViewById<TextView>(R.id.tv_amount).text = "-" + unsignedAmount + number
                        }
                    }
                }
            } else if (unsignedAmount.contains("-")) {
                val strs = unsignedAmount.split("-")
                if (strs[1].contains(".")) {
                    val pointParts = strs[1].split(".")
                    if (pointParts[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text = "-" + unsignedAmount + number
                    }
                } else {
                    val secondNum = strs[1]
                    if (secondNum.length >= 1) {
                        val leadingDigit = secondNum.substring(0, 1)
                        if (leadingDigit == "0") { // 为0的情况
                            if (number != "0") {
                                if (strs[1].length < 8) { // 只能输入8个数
                                    val trimmedAmount = unsignedAmount.substring(0, unsignedAmount.length - 1)
                                    findViewById<TextView>(R.id.tv_amount).text =
                                        "-" + trimmedAmount + number
                                }
                            }
                        } else { // 不为0
                            if (strs[1].length < 8) { // 只能输入8个数
                                findViewById<TextView>(R.id.tv_amount).text = "-" + unsignedAmount + number
                            }
                        }
                    } else {
                        if (strs[1].length < 8) { // 只能输入8个数
                            findViewById<TextView>(R.id.tv_amount).text = "-" + unsignedAmount + number
                        }
                    }
                }
            } else {
                // Single negative number. Digits after the point are capped at two. Before the
                // point the length limit is checked, but there is no leading-zero replacement.
                if (unsignedAmount.contains(".")) {
                    val pointParts = unsignedAmount.split(".")
                    if (pointParts[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text = "-" + unsignedAmount + number
                    }
                } else {
                    if (unsignedAmount.length < 8) { // 只能输入8个数
                        findViewById<TextView>(R.id.tv_amount).text = "-" + unsignedAmount + number
                    }
                }
            }
        } else {
            // No leading sign and the field contains a point. The point may belong to either
            // operand, so the second operand is inspected separately.
            if (amount.contains(".")) { // 有小数点
                if (amount.contains("+")) { // 在加法的第二个金额上
                    val strs = amount.split("+")
                    if (strs[1].contains(".")) {
                        val pointParts = strs[1].split(".")
                        if (pointParts[1].length < 2) {
                            findViewById<TextView>(R.id.tv_amount).text = amount + number
                        }
                    } else {
                        var secondNum = strs[1]
                        if (secondNum.length >= 1) {
                            val leadingDigit = secondNum.substring(0, 1)
                            if (leadingDigit == "0") { // 为0的情况
                                if (number != "0") {
                                    if (strs[1].length < 8) { // 只能输入8个数
                                        val trimmedAmount = amount.substring(0, amount.length - 1)
                                        findViewById<TextView>(R.id.tv_amount).text =
                                            trimmedAmount + number
                                    }
                                }
                            } else { // 不为0
                                if (strs[1].length < 8) { // 只能输入8个数
                                    findViewById<TextView>(R.id.tv_amount).text = amount + number
                                }
                            }
                        } else {
                            if (strs[1].length < 8) { // 只能输入8个数
                                findViewById<TextView>(R.id.tv_amount).text = amount + number
                            }
                        }
                    }
                } else if (amount.contains("-")) { // 减法
                    val strs = amount.split("-")
                    if (strs[1].contains(".")) {
                        val pointParts = strs[1].split(".")
                        if (pointParts[1].length < 2) {
                            findViewById<TextView>(R.id.tv_amount).text = amount + number
                        }
                    } else {
                        var secondNum = strs[1]
                        if (secondNum.length >= 1) {
                            val leadingDigit = secondNum.substring(0, 1)
                            if (leadingDigit == "0") { // 为0的情况
                                if (number != "0") {
                                    if (strs[1].length < 8) { // 只能输入8个数
                                        val trimmedAmount = amount.substring(0, amount.length - 1)
                                        findViewById<TextView>(R.id.tv_amount).text =
                                            trimmedAmount + number
                                    }
                                }
                            } else { // 不为0
                                if (strs[1].length < 8) { // 只能输入8个数
                                    findViewById<TextView>(R.id.tv_amount).text = amount + number
                                }
                            }
                        } else {
                            if (strs[1].length < 8) { // 只能输入8个数
                                findViewById<TextView>(R.id.tv_amount).text = amount + number
                            }
                        }
                    }
                } else {
                    // Plain decimal such as "3.4". One more digit gives "3.45", and after that the
                    // key does nothing.
                    val strs = amount.split(".")
                    if (strs[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text = amount + number
                    }
                }
            } else { // 没有小数点 可以添加小数点加发 加号，减号
                if (amount.contains("+")) { // 加法
                    val strs = amount.split("+")
                    val secondNum = strs[1]
                    if (secondNum.length >= 1) {
                        val leadingDigit = secondNum.substring(0, 1)
                        if (leadingDigit == "0") { // 为0的情况
                            if (number != "0") {
                                if (strs[1].length < 8) { // 只能输入8个数
                                    val trimmedAmount = amount.substring(0, amount.length - 1)
                                    findViewById<TextView>(R.id.tv_amount).text = trimmedAmount + number
                                }
                            }
                        } else { // 不为0
                            if (strs[1].length < 8) { // 只能输入8个数
                                findViewById<TextView>(R.id.tv_amount).text = amount + number
                            }
                        }
                    } else {
                        if (strs[1].length < 8) { // 只能输入8个数
                            findViewById<TextView>(R.id.tv_amount).text = amount + number
                        }
                    }
                } else if (amount.contains("-")) { // 减法
                    val strs = amount.split("-")
                    val secondNum = strs[1]
                    if (secondNum.length >= 1) {
                        val leadingDigit = secondNum.substring(0, 1)
                        if (leadingDigit == "0") { // 为0的情况
                            if (number != "0") {
                                if (strs[1].length < 8) { // 只能输入8个数
                                    val trimmedAmount = amount.substring(0, amount.length - 1)
                                    findViewById<TextView>(R.id.tv_amount).text = trimmedAmount + number
                                }
                            }
                        } else { // 不为0
                            if (strs[1].length < 8) { // 只能输入8个数
                                findViewById<TextView>(R.id.tv_amount).text = amount + number
                            }
                        }
                    } else {
                        if (strs[1].length < 8) { // 只能输入8个数
                            findViewById<TextView>(R.id.tv_amount).text = amount + number
                        }
                    }
                } else { // 数
                    // Plain integer with at most 7 digits before the append. "12345678" stays
                    // unchanged when 9 is pressed.
                    if (amount.length < 8) { // 只能输入8个数
                        findViewById<TextView>(R.id.tv_amount).text = amount + number
                    }
                }
            }
        }

        // Long expressions get a smaller font. More than 19 characters, such as two full operands
        // with decimals, switch the size from 18 to 15.
        if (findViewById<TextView>(R.id.tv_amount).text.length > 19) {
            findViewById<TextView>(R.id.tv_amount).setTextSize(15f)
        } else {
            findViewById<TextView>(R.id.tv_amount).setTextSize(18f)
        }
    }

    /**
     * Adds a decimal point to the operand being typed, at most once per operand. A lone 0 becomes
     * "0.", and an empty second operand gets "0." so the text never ends in an operator directly
     * followed by a point.
     */
    fun appendDecimalPoint() {
        val amount = findViewById<TextView>(R.id.tv_amount).text.toString()
        if(amount == "0") {
            findViewById<TextView>(R.id.tv_amount).text = "0."
        } else {
            // A point already exists. Only an expression whose last operand has no point yet can
            // take another one. A plain "1.5" falls through both branches and is left unchanged.
            if(amount.contains(".")) {// 已有小数点，只能在第二个数上添加
                if(amount.contains("+")) {
                    val strs = amount.split("+")
                    if(!strs[strs.size-1].contains("."))  {
                        if(strs[strs.size-1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = amount + "0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = amount + "."
                        }
                    }
                } else if(amount.contains("-")) {
                    val strs = amount.split("-")
                    if(!strs[strs.size-1].contains("."))  {
                        if(strs[strs.size-1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = amount + "0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = amount + "."
                        }
                    }
                }
            } else { // 可以以下小数点
                // No point yet. For "12+" the split gives "12" and "", so the text becomes
                // "12+0.". For "-5" the split on '-' gives "" and "5", so it becomes "-5.".
                if(amount.contains("+")) {
                    val strs = amount.split("+")
                    if(!strs[strs.size-1].contains("."))  {
                        if(strs[strs.size-1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = amount + "0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = amount + "."
                        }
                    }
                } else if(amount.contains("-")) {
                    val strs = amount.split("-")
                    if(!strs[strs.size-1].contains("."))  {
                        if(strs[strs.size-1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = amount + "0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = amount + "."
                        }
                    }
                } else {
                    // Plain integer such as 12 becomes 12.; this branch also covers an empty
                    // field.
                    findViewById<TextView>(R.id.tv_amount).text = amount + "."
                }
            }
        }
    }

    /**
     * 字符串转为date
     */
    fun parseDate(dateStr: String?, formatStr: String?): Date? {
        // A null pattern falls back to a full timestamp pattern with milliseconds. A parse failure
        // is swallowed and null is returned. saveBillToBean then applies !!, so an unparsable
        // billDate throws there.
        var format = formatStr
        if (format == null) {
            format = "yyyy-MM-dd HH:mm:ss.SSS"
        }
        val sdf: DateFormat = SimpleDateFormat(format)
        try {
            return sdf.parse(dateStr)
        } catch (e: ParseException) {
        }
        return null
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 gives indexes 0
     * to 6, matching a list that starts with Sunday (星期日). Any negative index falls back to 0.
     */
    fun getWeekDay(date: Date): String {
        val weekDays = arrayListOf("星期日","星期一","星期二","星期三","星期四","星期五","星期六")
        val cal: Calendar = Calendar.getInstance()
        cal.time = date
        val weekIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDays[if(weekIndex < 0) 0 else weekIndex]
    }

    /**
     * 比较两个日期的早晚，nowDate 日期在compareDate前面返回true
     */
    fun isDateBefore(nowDate: String, compareDate: String): Boolean {
        // Parses both strings as yyyy-MM-dd and returns true only when the first is strictly
        // earlier. Equal dates give false, and a ParseException propagates to the caller.
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.parse(nowDate).before(format.parse(compareDate))
    }

    /**
     * 比较两个日期的早晚，nowDate 日期在compareDate前面返回true
     */
    fun isMonthBefore(nowDate: String, compareDate: String): Boolean {
        // Parses both strings with this same pattern and returns true only when the first is
        // strictly earlier than the second.
        val format = SimpleDateFormat("yyyy-mm")
        return format.parse(nowDate).before(format.parse(compareDate))
    }

    /**
     * Adds the amount now in tv_amount to the bean's month total for the current type. It then
     * files the entry under its day group, creating and inserting a new group when no group
     * matches. The amount text must be a single plain number, because the BigDecimal constructor
     * throws NumberFormatException on text such as "3+4".
     */
    fun saveBillToBean(bean: MonthBillBean) {
        // Month totals are kept as decimal strings. The bean's current total must itself parse as
        // a BigDecimal.
        if(billType == 1) { //收入
            bean.totalIncomeAmount =
                java.math.BigDecimal(bean.totalIncomeAmount)
                    .add(java.math.BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
        } else {
            bean.totalExpenditureAmount =
                java.math.BigDecimal(bean.totalExpenditureAmount)
                    .add(java.math.BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
        }
        // 解析日期如：11月12日 -- 11
        val billDateStr = "${billDate?.split("-")!![1]}月${billDate?.split("-")!![2]}日"
        // 根据日期获取星期几
        val date = parseDate(billDate, "yyyy-MM-dd")
        Calendar.getInstance().time = date
        // Derives the weekday label from billDate. A new day group stores it as weekFlag.
        val weekDay = getWeekDay(date!!)
        var hasSameDate = false // 判读是否有相同日期的数据
        // A null list becomes a new empty list. forEach then does nothing, hasSameDate stays
        // false, and the branch below attaches the new list to the bean.
        val dayList = if( bean.dailyBillDetailList == null) ArrayList<MonthBillBean.DailyBillDetail>() else bean.dailyBillDetailList
        // Day groups match on the "MM月dd日" label built from billDate, so the year is not compared.
        // Every matching group receives its own copy of the entry and its own total update.
        dayList.forEach { billDetail ->
            if(billDateStr == billDetail.billDate) {
                hasSameDate = true
               // 本日总金额
                if(billType == 1) { //收入
                    billDetail.incomeAmount = java.math.BigDecimal(billDetail.incomeAmount).add(java.math.BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
                } else { //支出
                    billDetail.expenditureAmount = java.math.BigDecimal(billDetail.expenditureAmount).add(java.math.BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
                }
                // The new entry's id is the list size plus one before adding. A day with 2 entries
                // gives the third one id 3.
                val billList = if(billDetail.userAccountBooks == null) ArrayList<MonthBillBean.DailyBillDetail.UserAccountBook>() else billDetail.userAccountBooks
                val userAccountBook = MonthBillBean.DailyBillDetail.UserAccountBook()
                userAccountBook.remarks = findViewById<RemarkEditText>(R.id.et_remarks).text.toString()
                userAccountBook.billType = billType
                userAccountBook.billName = billName!!
                userAccountBook.id = billList.size.toLong()+1
                userAccountBook.dailyBillId = billDetail.id
                if(billType == 1) {
                    userAccountBook.billTypeName = "收入"
                } else {
                    userAccountBook.billTypeName = "支出"
                }
                userAccountBook.billDate = billDate!!
                userAccountBook.billAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
                billList.add(userAccountBook)
                billDetail.userAccountBooks = billList

                // Reassigning the list also covers the case where the bean's own list was null.
                bean.dailyBillDetailList = dayList
            }
        }
        // No group has this day yet. A new group is created with this entry as its only item, and
        // its id is the number of existing groups plus one.
        if(!hasSameDate) { // 没有相同的日期数据
            val detailBean = MonthBillBean.DailyBillDetail()
            if(billType == 1) { //收入
                detailBean.incomeAmount = java.math.BigDecimal(detailBean.incomeAmount).add(java.math.BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
            } else {
                detailBean.expenditureAmount = java.math.BigDecimal(detailBean.expenditureAmount).add(java.math.BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
            }
            detailBean.billDate = billDateStr
            detailBean.weekFlag = weekDay
            detailBean.id=dayList.size.toLong()+1
            val billList = if (detailBean.userAccountBooks == null) ArrayList<MonthBillBean.DailyBillDetail.UserAccountBook>() else detailBean.userAccountBooks
            val userAccountBook = MonthBillBean.DailyBillDetail.UserAccountBook()
            userAccountBook.remarks = findViewById<RemarkEditText>(R.id.et_remarks).text.toString()
            userAccountBook.billType = billType
            userAccountBook.billName = billName!!
            if(billType == 1) {
                userAccountBook.billTypeName = "收入"
            } else {
                userAccountBook.billTypeName = "支出"
            }
            userAccountBook.billDate = billDate!!
            userAccountBook.id = billList.size.toLong()+1
            userAccountBook.dailyBillId = detailBean.id
            userAccountBook.billAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
            billList.add(userAccountBook)
            detailBean.userAccountBooks = billList
            // Groups are kept newest first. pos counts leading groups whose first entry is later
            // than billDate and stops at the first one that is not. With existing groups dated the
            // 20th, 15th and 5th, a bill on the 10th is inserted at index 2.
            if(dayList.size > 0) {
                var pos = 0 // 判断插入位置，日期晚的在最前面
                for(index in 0..(dayList.size-1)) {
                    // Each existing group's date comes from its first entry's yyyy-MM-dd billDate.
                    // The group must therefore have at least one entry.
                    val dayDate = dayList[index].userAccountBooks!![0].billDate
                    if(isDateBefore(billDate!!, dayDate)) {
                        pos += 1
                    } else {
                        break
                    }
                }
                dayList.add(pos, detailBean)
            } else {
                dayList.add(detailBean)
            }
            bean.dailyBillDetailList = dayList
        }
    }

    /**
     * Returns the billId extra, 0 when it was absent.
     */
    fun getBillId(): Long {
        return this.billId
    }

    /**
     * Returns 2 in edit mode; any other value means add mode.
     */
    fun getAppendMode(): Int {
        return this.appendMode
    }

    fun setCheckedRadioId(checkedId: Int) {
        this.checkedRadioId = checkedId
    }

    fun getBillName(): String? {
        return this.billName
    }

    fun setBillName(name: String?) {
        this.billName = name
    }

    fun setBillDate(date: String?) {
        this.billDate = date
    }

    fun setBillType(billType: Int) {
        this.billType = billType
    }

    fun getBillDate(): String? {
        return this.billDate
    }

    /**
     * Returns null in add mode. In edit mode it returns the date the bill had when the screen
     * opened, even after a new date has been picked.
     */
    fun getOriginalBillDate(): String? {
        return this.originalBillDate
    }

    fun getBillType(): Int {
        return this.billType
    }

    fun getScreenHeight(): Int {
        return this.screenHeight
    }

    /**
     * Called only from the edit branch of initView, and only when the chooseMonth extra exists.
     */
    private fun setChooseMonth(month: String?) {
        chooseMonth = month;
    }

    fun getChooseMonth(): String? {
        return chooseMonth
    }

    /**
     * Returns 0 outside edit mode.
     */
    fun getDailyBillId(): Long {
        return this.dailyBillId
    }

    companion object {
        @JvmStatic
        fun onExpendClick(activity: AppendBillActivity, view: View) {
            MobclickAgent.onEvent(activity, "expend")
            // Both tab handlers pass an empty block to runAfterAd, so the switch itself never
            // waits on that call.
            activity.runAfterAd {}
            if(activity.appendMode != 2) {
                activity.billType = 2
                // Unchecks the remembered radio and sets both groups' mCheckedId to -1. This only
                // happens when the income group reports a selection.
                if (activity.findViewById<GridRadioGroup>(R.id.mrg_income).mCheckedId != -1) {
                    activity.findViewById<RadioButton>(activity.checkedRadioId).isChecked = false
                    activity.findViewById<GridRadioGroup>(R.id.mrg_income).mCheckedId = -1
                    activity.findViewById<GridRadioGroup>(R.id.mrg_expend).mCheckedId = -1
                }
                activity.findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE
                activity.billName = ""
                activity.findViewById<RemarkEditText>(R.id.et_remarks).setText("")
                activity.findViewById<TextView>(R.id.tv_amount).setText("0")
                val cal = Calendar.getInstance()
                val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                activity.findViewById<TextView>(R.id.tv_time).setText(dateFormat.format(cal.time))
                activity.billDate = dateFormat.format(cal.time)
            }
            // Tab visuals are applied in both modes. The underline of the inactive tab is
            // INVISIBLE rather than GONE, so the tab row keeps its size.
            activity.findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
            activity.findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
            activity.findViewById<TextView>(R.id.tv_expend).setTypeface(Typeface.DEFAULT_BOLD)
            activity.findViewById<TextView>(R.id.tv_income).setTypeface(Typeface.DEFAULT)
            activity.findViewById<GridRadioGroup>(R.id.mrg_expend).visibility = View.VISIBLE
            activity.findViewById<GridRadioGroup>(R.id.mrg_income).visibility = View.GONE
        }

        @JvmStatic
        fun onIncomeClick(activity: AppendBillActivity, view: View) {
            MobclickAgent.onEvent(activity, "income")
            activity.runAfterAd {}
            if(activity.appendMode != 2) {
                activity.billType=1
                if (activity.checkedRadioId != -1) {
                    activity.findViewById<RadioButton>(activity.checkedRadioId).isChecked = false
                    activity.findViewById<GridRadioGroup>(R.id.mrg_income).mCheckedId = -1
                    activity.findViewById<GridRadioGroup>(R.id.mrg_expend).mCheckedId = -1
                }
                activity.billName = ""
                activity.findViewById<RemarkEditText>(R.id.et_remarks).setText("")
                activity.findViewById<TextView>(R.id.tv_amount).setText("0")
                val cal = Calendar.getInstance()
                val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                activity.findViewById<TextView>(R.id.tv_time).setText(dateFormat.format(cal.time))
                activity.billDate = dateFormat.format(cal.time);
                activity.findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE
            }
            activity.findViewById<View>(R.id.view_expend).visibility = View.INVISIBLE
            activity.findViewById<View>(R.id.view_income).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_expend).setTypeface(Typeface.DEFAULT)
            activity.findViewById<TextView>(R.id.tv_income).setTypeface(Typeface.DEFAULT_BOLD)
            activity.findViewById<GridRadioGroup>(R.id.mrg_expend).visibility = View.GONE
            activity.findViewById<GridRadioGroup>(R.id.mrg_income).visibility = View.VISIBLE
        }

        @JvmStatic
        fun onBackClick(activity: AppendBillActivity, view: View) {
            activity.finish()
        }

        @JvmStatic
        fun onClearClick(activity: AppendBillActivity, view: View) {
            // Backspace. A lone 0 stays 0. Otherwise the last character is dropped, and an empty
            // result becomes 0, so "-" or "7" end up as 0.
            var totalAmount = activity.findViewById<TextView>(R.id.tv_amount).text.toString()
            if (totalAmount.length == 1 && totalAmount == "0") {
                activity.findViewById<TextView>(R.id.tv_amount).setText("0")
            } else {
                val shortenedAmount = totalAmount.substring(0, activity.findViewById<TextView>(R.id.tv_amount).text.toString().length - 1)
                if (shortenedAmount.isEmpty()) {
                    activity.findViewById<TextView>(R.id.tv_amount).setText("0")
                } else {
                    activity.findViewById<TextView>(R.id.tv_amount).setText(shortenedAmount)
                }
            }
            // This check reads the text left after the deletion, past a leading sign.
            totalAmount = activity.findViewById<TextView>(R.id.tv_amount).text.toString().removePrefix("-")
            // With no operator left after an optional leading sign, the finish key goes back to
            // 完成. For example, "12+" shortened to "12" restores it.
            if (!(totalAmount.contains("+") || totalAmount.contains("-"))) {
                activity.findViewById<TextView>(R.id.tv_finish).setText("完成")
            }
            // Same font rule as appendDigit: more than 19 characters switches the size from 18 to
            // 15.
            if (activity.findViewById<TextView>(R.id.tv_amount).text.length > 19) {
                activity.findViewById<TextView>(R.id.tv_amount).setTextSize(15f)
            } else {
                activity.findViewById<TextView>(R.id.tv_amount).setTextSize(18f)
            }
        }

        @JvmStatic
        fun onPlusClick(activity: AppendBillActivity, view: View) {
            // The text must be non-empty, because the last character is read with substring(length
            // - 1).
            var amount = activity.findViewById<TextView>(R.id.tv_amount).text.toString()
            // 判读最后一个是什么符号
            val lastChar = amount.substring(amount.length - 1, amount.length)
            // A trailing '-' is swapped for '+' and a trailing '+' is left as is. The expression
            // therefore never gets two operators in a row.
            if (lastChar == "-") {
                var withoutOperator = amount.substring(0, amount.length - 1)
                activity.findViewById<TextView>(R.id.tv_amount).setText("$withoutOperator+")
            } else if (lastChar == "+") {
            } else {
                // A leading '-' is a sign, not an operator, so only the rest of the text decides
                // whether there is a pending expression.
                val firstChar = if (amount.length >= 1) {
                    amount.substring(0, 1)
                } else {
                    ""
                }
                if (firstChar == "-") {
                    val tempStr = amount.substring(1, amount.length)
                    if (tempStr.contains("-") || tempStr.contains("+")) {
                        // 先计算总金额
                        activity.calculateAmount()
                    }
                } else {
                    if (amount.contains("-") || amount.contains("+")) {
                        // 先计算总金额
                        activity.calculateAmount()
                    }
                }
                // Re-reads the field because calculateAmount may have rewritten it. "3+4" becomes
                // "7.00" and then "7.00+".
                amount = activity.findViewById<TextView>(R.id.tv_amount).text.toString()
                activity.findViewById<TextView>(R.id.tv_amount).setText("$amount+")
            }
            // The finish key shows = whenever an operator has been added. onClearClick restores 完成
            // once no operator remains.
            activity.findViewById<TextView>(R.id.tv_finish).setText("=")
        }

        @JvmStatic
        fun onMinusClick(activity: AppendBillActivity, view: View) {
            // Mirror of onPlusClick. A trailing '+' is swapped for '-', a trailing '-' is left
            // unchanged, and any pending expression is evaluated before the new '-' is appended.
            var amount = activity.findViewById<TextView>(R.id.tv_amount).text.toString()
            // 判读最后一个是什么符号
            val lastChar = amount.substring(amount.length - 1, amount.length)
            if (lastChar == "+") {
                var withoutOperator = amount.substring(0, amount.length - 1)
                activity.findViewById<TextView>(R.id.tv_amount).setText("$withoutOperator-")
            } else if (lastChar == "-") {
            } else {
                val firstChar = if (amount.length >= 1) {
                    amount.substring(0, 1)
                } else {
                    ""
                }
                if (firstChar == "-") {
                    val tempStr = amount.substring(1, amount.length)
                    if (tempStr.contains("-") || tempStr.contains("+")) {
                        // 先计算总金额
                        activity.calculateAmount()
                    }
                } else {
                    if (amount.contains("-") || amount.contains("+")) {
                        // 先计算总金额
                        activity.calculateAmount()
                    }
                }
                amount = activity.findViewById<TextView>(R.id.tv_amount).text.toString()
                activity.findViewById<TextView>(R.id.tv_amount).setText("$amount-")
            }
            activity.findViewById<TextView>(R.id.tv_finish).setText("=")
        }

        @JvmStatic
        fun onSaveClick(activity: AppendBillActivity, view: View) {
           // Saving is handed to AppendBillSave, constructed with this activity and invoked inside
           // the block given to runAfterAd. What it reads from the activity is defined there.
           activity.runAfterAd {
               AppendBillSave(activity)()
           }
        }

        /**
         * All ten digit handlers follow the same pattern. In edit mode the first key press empties
         * the prefilled amount before appending, so typing replaces the old value. Later presses,
         * and all presses in add mode, append directly.
         */
        @JvmStatic
        fun onDigit1Click(activity: AppendBillActivity, view: View) {
            // 编辑状态下第一次输入时清空原金额
            if(activity.appendMode == 2) {
                if(activity.firstInput) {
                    activity.firstInput = false;
                    activity.findViewById<TextView>(R.id.tv_amount).text = ""
                    activity.appendDigit("1")
                } else {
                    activity.appendDigit("1")
                }
            } else {
                activity.appendDigit("1")
            }
        }

        @JvmStatic
        fun onDigit2Click(activity: AppendBillActivity, view: View) {
            // 编辑状态下第一次输入时清空原金额
            if(activity.appendMode == 2) {
                if(activity.firstInput) {
                    activity.firstInput = false;
                    activity.findViewById<TextView>(R.id.tv_amount).text = ""
                    activity.appendDigit("2")
                } else {
                    activity.appendDigit("2")
                }
            } else {
                activity.appendDigit("2")
            }
        }

        @JvmStatic
        fun onDigit3Click(activity: AppendBillActivity, view: View) {
            if(activity.appendMode == 2) {
                if(activity.firstInput) {
                    activity.firstInput = false;
                    activity.findViewById<TextView>(R.id.tv_amount).text = ""
                    activity.appendDigit("3")
                } else {
                    activity.appendDigit("3")
                }
            } else {
                activity.appendDigit("3")
            }
        }

        @JvmStatic
        fun onDigit4Click(activity: AppendBillActivity, view: View) {
            // 编辑状态下第一次输入时清空原金额
            if(activity.appendMode == 2) {
                if(activity.firstInput) {
                    activity.firstInput = false;
                    activity.findViewById<TextView>(R.id.tv_amount).text = ""
                    activity.appendDigit("4")
                } else {
                    activity.appendDigit("4")
                }
            } else {
                activity.appendDigit("4")
            }
        }

        @JvmStatic
        fun onDigit5Click(activity: AppendBillActivity, view: View) {
            if(activity.appendMode == 2) {
                if(activity.firstInput) {
                    activity.firstInput = false;
                    activity.findViewById<TextView>(R.id.tv_amount).text = ""
                    activity.appendDigit("5")
                } else {
                    activity.appendDigit("5")
                }
            } else {
                activity.appendDigit("5")
            }
        }

        @JvmStatic
        fun onDigit6Click(activity: AppendBillActivity, view: View) {
            if(activity.appendMode == 2) {
                if(activity.firstInput) {
                    activity.firstInput = false;
                    activity.findViewById<TextView>(R.id.tv_amount).text = ""
                    activity.appendDigit("6")
                } else {
                    activity.appendDigit("6")
                }
            } else {
                activity.appendDigit("6")
            }
        }

        @JvmStatic
        fun onDigit7Click(activity: AppendBillActivity, view: View) {
            if(activity.appendMode == 2) {
                if(activity.firstInput) {
                    activity.firstInput = false;
                    activity.findViewById<TextView>(R.id.tv_amount).text = ""
                    activity.appendDigit("7")
                } else {
                    activity.appendDigit("7")
                }
            } else {
                activity.appendDigit("7")
            }
        }

        @JvmStatic
        fun onDigit8Click(activity: AppendBillActivity, view: View) {
            if(activity.appendMode == 2) {
                if(activity.firstInput) {
                    activity.firstInput = false;
                    activity.findViewById<TextView>(R.id.tv_amount).text = ""
                    activity.appendDigit("8")
                } else {
                    activity.appendDigit("8")
                }
            } else {
                activity.appendDigit("8")
            }
        }

        @JvmStatic
        fun onDigit9Click(activity: AppendBillActivity, view: View) {
            if(activity.appendMode == 2) {
                if(activity.firstInput) {
                    activity.firstInput = false;
                    activity.findViewById<TextView>(R.id.tv_amount).text = ""
                    activity.appendDigit("9")
                } else {
                    activity.appendDigit("9")
                }
            } else {
                activity.appendDigit("9")
            }
        }

        @JvmStatic
        fun onDigit0Click(activity: AppendBillActivity, view: View) {
            // 编辑状态下第一次输入时清空原金额
            if(activity.appendMode == 2) {
                if(activity.firstInput) {
                    activity.firstInput = false;
                    activity.findViewById<TextView>(R.id.tv_amount).text = ""
                    activity.appendDigit("0")
                } else {
                    activity.appendDigit("0")
                }
            } else {
                activity.appendDigit("0")
            }

        }

        @JvmStatic
        fun onDotClick(activity: AppendBillActivity, view: View) {
            // 编辑状态下第一次输入时把原金额置为0
            if(activity.appendMode == 2) {
                // In edit mode the first press sets the field to 0 instead of emptying it.
                // appendDecimalPoint then produces 0. and not a bare point.
                if(activity.firstInput) {
                    activity.firstInput = false;
                    activity.findViewById<TextView>(R.id.tv_amount).text = "0"
                    activity.appendDecimalPoint()
                } else {
                    activity.appendDecimalPoint()
                }
            } else {
                activity.appendDecimalPoint()
            }
        }

        /**
         * Scrolls the category ScrollView to its end. postScrollToBottom posts this call to run
         * after pending layout work.
         */
        @JvmStatic
        fun scrollToBottom(activity: AppendBillActivity) {
            activity.findViewById<ScrollView>(R.id.scroll).fullScroll(ScrollView.FOCUS_DOWN)
        }
    }
}
