/*
 * Runs when the owning activity's finish control is pressed: it reads the amount, date, name, type
 * and remarks from that activity and writes them into the month-grouped bill list stored through
 * SPHelper under "billInfoList". While the finish label reads "=", a press only asks the activity
 * to evaluate the amount. Otherwise, in append mode the bill is merged into its month entry, or a
 * new month entry is inserted in order. In edit mode the bill is found by month, daily id and bill
 * id, then either updated in place with its day and month totals adjusted, or removed and re-added
 * under its new month. Both paths write the whole list back and close the activity; the edit path
 * also returns the edited bill as the activity result.
 */
package com.torrenix.app.ui

import android.widget.TextView
import com.fh.wallpaper.moe.R
import com.umeng.analytics.MobclickAgent
import com.daltavo.app.ui.AppendBillActivity
import com.evrevio.xzfsdf.oooows.dgggcx.BillInfo
import com.daltavo.app.ui.bean.MonthBillBean
import com.torrenix.app.bean.SingleBillBean
import com.daltavo.app.ui.widget.RemarkEditText
import common.data.util.storage.prefs.SPHelper
import common.core.utils.ToastHelper
import java.math.BigDecimal
import java.util.ArrayList

/**
 * Holds the activity it acts on and reads all its input from that activity's views and getters, so
 * it must be invoked while those views exist.
 */
class AppendBillSave(private val owner: AppendBillActivity) : () -> Unit {
    override fun invoke() {
        // The "=" label marks a pending expression: this press only evaluates it and relabels the
        // control, and nothing is saved until the next press.
        if (owner.findViewById<TextView>(R.id.tv_finish).text == "=") {
            owner.calculateAmount()
            owner.findViewById<TextView>(R.id.tv_finish).text = "完成"
        } else {
            MobclickAgent.onEvent(owner, "appendBill")
            // The amount text is rejected when it equals exactly "0", "0.0", "0.00" or "0.", or
            // contains a minus sign; any other text goes on to be saved.
            if (owner.findViewById<TextView>(R.id.tv_amount).text != "0"
                && owner.findViewById<TextView>(R.id.tv_amount).text != "0.0"
                && owner.findViewById<TextView>(R.id.tv_amount).text != "0.00"
                && owner.findViewById<TextView>(R.id.tv_amount).text != "0."
                && !owner.findViewById<TextView>(R.id.tv_amount).text.contains("-")
            ) {
                // The code treats a null result as "no months stored yet".
                var billInfoList: MutableList<BillInfo>? =
                    SPHelper.getInstance().getDataList("billInfoList")
                // A null bill date throws here, before anything is written.
                val date = owner.getBillDate()!!
                // The first seven characters become the month key, e.g. "2024-05-17" gives
                // "2024-05"; a date shorter than seven characters throws
                // StringIndexOutOfBoundsException.
                val month = date.substring(0, 7)
                // Mode 1 adds a new bill; any other mode edits the bill that matches the
                // activity's daily and bill ids.
                if (owner.getAppendMode() == 1) {

                    if (billInfoList != null) {
                        billInfoList = billInfoList as MutableList<BillInfo>
                    } else {
                        billInfoList = ArrayList<BillInfo>()
                    }
                    // Stays null unless some stored entry's date equals month, and that null is
                    // how the code below decides to create a new month entry.
                    var bean: MonthBillBean? = null
                    for (billInfo in billInfoList) {
                        if (billInfo.getDate() == month) {
                            // The loop has no break, so every entry whose date equals month is
                            // handed to owner.saveBillToBean.
                            bean = billInfo.getJZHomeBillBean()


                            // A stored entry without a month bean throws here.
                            owner.saveBillToBean(bean!!)

                        }
                    }
                    // No month matched, so a fresh BillInfo and MonthBillBean are built for month
                    // and filled by the activity before insertion.
                    if (bean == null) {
                        val newBillInfo = BillInfo()
                        newBillInfo.setDate(month)
                        val billBean = MonthBillBean()


                        owner.saveBillToBean(billBean)

                        newBillInfo.setJZHomeBillBean(billBean)
                        // The new entry goes before the first stored entry for which
                        // isMonthBefore(month, entryDate) is true, or is appended if none is. E.g.
                        // with three entries where the check first succeeds at index 1, add(1, …)
                        // places it there and the old index 1 and 2 entries shift to 2 and 3.
                        if (billInfoList.size > 0) {
                            var isBefore = false
                            var position = 0
                            for (billInfo in billInfoList) {
                                if (owner.isMonthBefore(month, billInfo.getDate())) {
                                    isBefore = true
                                    break
                                }
                                position++
                            }
                            if (isBefore) {
                                billInfoList.add(position, newBillInfo)
                            } else {
                                billInfoList.add(newBillInfo)
                            }
                        } else {
                            billInfoList.add(newBillInfo)
                        }
                    }
                    // The whole list is written back under the same key, replacing what was
                    // stored.
                    SPHelper.getInstance().setDataList("billInfoList", billInfoList)
                    owner.finish()
                } else {

                    //最终将数据保存到这个集合当中
                    if (billInfoList != null) {
                        // Set only when the bill was taken out of its old day; the code after the
                        // loops then re-adds it under month.
                        var billRemoved = false
                        //循环所有保存到数据，先判断是不是同一个月，如果是，循环当前集合看有没有当前日期的数据，如果有，对比id，id相同的时候编辑
                        var isEdit = false
                        // Edits are applied to this second copy read from storage, not to billInfoList.
                        // billInfoList only has to be non-null.
                        val monthBillList: MutableList<BillInfo>? =
                            SPHelper.getInstance().getDataList("billInfoList")
                        // If this second read returns null, nothing is saved and the activity
                        // stays open.
                        if (monthBillList != null) {

                            for (billInfo in monthBillList) {

                                // This is a substring test on the chosen-month string, not an
                                // equality test; a null chosen month throws.
                                if (owner.getChooseMonth()!!.contains(billInfo.getDate())) {
                                    if (!isEdit) {
                                        val monthBill: MonthBillBean =
                                            billInfo.getJZHomeBillBean()!!
                                        val dailyDetails: MutableList<MonthBillBean.DailyBillDetail> =
                                            monthBill.getDailyBillDetailList()!!
                                        for (eachDay in dailyDetails) {
                                            // Days are matched by the activity's daily bill id,
                                            // and bills inside a day by its bill id.
                                            if (eachDay.getId() == owner.getDailyBillId() && !isEdit) {
                                                val bills: MutableList<MonthBillBean.DailyBillDetail.UserAccountBook> =
                                                    eachDay.getUserAccountBooks()!!

                                                for (eachBill in bills) {
                                                    if (eachBill.getId() == owner.getBillId() && !isEdit) {
                                                        // When getOriginalBillDate() contains the current bill
                                                        // date, the bill is updated in place. Otherwise it
                                                        // is removed from its old day here and re-added
                                                        // under month further down.
                                                        if (owner.getOriginalBillDate()!!
                                                                .contains(owner.getBillDate()!!)
                                                        ) {
                                                            // Parsing through BigDecimal normalises the typed
                                                            // text, e.g. "0012" becomes "12"; text that is not a
                                                            // number throws NumberFormatException.
                                                            val newAmount = BigDecimal(
                                                                owner.findViewById<TextView>(
                                                                    R.id.tv_amount
                                                                ).text.toString()
                                                            )
                                                                .toString()

                                                            // Only the type name "收入" adjusts income; every
                                                            // other name adjusts expenditure.
                                                            if (eachBill.getBillTypeName() == "收入") {
                                                                // Each total is moved by the difference between the
                                                                // new and old amounts, e.g. day income "100", old
                                                                // bill "30", new "45" gives 100 − 30 + 45 = "115".
                                                                eachDay.setIncomeAmount(
                                                                    (BigDecimal(eachDay.getIncomeAmount())
                                                                        .subtract(
                                                                            BigDecimal(
                                                                                eachBill.getBillAmount()
                                                                            )
                                                                        )).add(BigDecimal(newAmount))
                                                                        .toString()
                                                                )
                                                                // The month total gets the same old-to-new
                                                                // difference, so it stays equal to the sum of its
                                                                // days.
                                                                monthBill.setTotalIncomeAmount(
                                                                    (BigDecimal(
                                                                        monthBill.getTotalIncomeAmount()
                                                                    ).subtract(
                                                                        BigDecimal(
                                                                            eachBill.getBillAmount()
                                                                        )
                                                                    ))
                                                                        .add(BigDecimal(newAmount))
                                                                        .toString()
                                                                )
                                                            } else {
                                                                // Expenditure case: same delta arithmetic, e.g. day
                                                                // spend "80", old "20", new "5" gives "65".
                                                                eachDay.setExpenditureAmount(
                                                                    BigDecimal(eachDay.getExpenditureAmount()).subtract(
                                                                        BigDecimal(eachBill.getBillAmount())
                                                                    )
                                                                        .add(BigDecimal(newAmount))
                                                                        .toString()
                                                                )
                                                                // Month expenditure gets the same delta as the day.
                                                                monthBill.setTotalExpenditureAmount(
                                                                    BigDecimal(
                                                                        monthBill.getTotalExpenditureAmount()
                                                                    )
                                                                        .subtract(
                                                                            BigDecimal(
                                                                                eachBill.getBillAmount()
                                                                            )
                                                                        )
                                                                        .add(
                                                                            BigDecimal(
                                                                                newAmount
                                                                            )
                                                                        )
                                                                        .toString()
                                                                )


                                                            }

                                                            // The stored amount may be overwritten only after
                                                            // both totals above have subtracted the old amount;
                                                            // doing it first would subtract the new value and
                                                            // leave the totals wrong.
                                                            eachBill.setBillAmount(
                                                                BigDecimal(
                                                                    owner.findViewById<TextView>(
                                                                        R.id.tv_amount
                                                                    ).text.toString()
                                                                )
                                                                    .toString()
                                                            )


                                                            // The explicit String cast throws if the bill date
                                                            // is null.
                                                            eachBill.setBillDate(owner.getBillDate() as String)
                                                            eachBill.setBillName(owner.getBillName().toString())
                                                            eachBill.setBillType(owner.getBillType())
                                                            eachBill.setRemarks(
                                                                owner.findViewById<RemarkEditText>(
                                                                    R.id.et_remarks
                                                                ).text.toString()
                                                            )
                                                            // Marks the edit as done, so no other bill with the
                                                            // same id is touched.
                                                            isEdit = true

                                                        } else {
                                                            //删除该条数据成功，对当前月份的数据进行判断，如果这个月份下所有的账单都没有了，那么这个月也删掉
                                                            //删除的时候得把对应天数的收入金额和支出金额以及该月的金额都减掉，否则会出问题
                                                            if (eachBill.getBillTypeName() == "收入") {
                                                                // The removed bill's amount is subtracted with no
                                                                // replacement, e.g. day income "100" minus "30"
                                                                // gives "70"; the bill is re-added later under month
                                                                // by saveBillToBean.
                                                                eachDay.setIncomeAmount(
                                                                    BigDecimal(eachDay.getIncomeAmount()).subtract(
                                                                        BigDecimal(eachBill.getBillAmount())
                                                                    )
                                                                        .toString()
                                                                )
                                                                // The month total is reduced by the same amount,
                                                                // matching the day.
                                                                monthBill.setTotalIncomeAmount(
                                                                    BigDecimal(
                                                                        monthBill.getTotalIncomeAmount()
                                                                    )
                                                                        .subtract(
                                                                            BigDecimal(
                                                                                eachBill.getBillAmount()
                                                                            )
                                                                        )
                                                                        .toString()
                                                                )
                                                            } else {
                                                                // Expenditure case of the removal, taking the old
                                                                // amount off the day.
                                                                eachDay.setExpenditureAmount(
                                                                    BigDecimal(eachDay.getExpenditureAmount()).subtract(
                                                                        BigDecimal(eachBill.getBillAmount())
                                                                    )
                                                                        .toString()
                                                                )
                                                                // Month expenditure is reduced by the same amount.
                                                                monthBill.setTotalExpenditureAmount(
                                                                    BigDecimal(
                                                                        monthBill.getTotalExpenditureAmount()
                                                                    )
                                                                        .subtract(
                                                                            BigDecimal(
                                                                                eachBill.getBillAmount()
                                                                            )
                                                                        )
                                                                        .toString()
                                                                )
                                                            }
                                                            // Removal changes the list being iterated, which is
                                                            // why the loop is left by the break below rather
                                                            // than continuing.
                                                            bills.remove(eachBill)
                                                            // A day with no bills left is dropped from its
                                                            // month; its totals go with it.
                                                            if (bills.size == 0) {
                                                                dailyDetails.remove(
                                                                    eachDay
                                                                )
                                                            }
                                                            billRemoved = true
                                                            isEdit = true
                                                        }
                                                        // Reached by both branches, so at most one bill per
                                                        // day is handled and no further iteration happens
                                                        // over a list that may have just been modified.
                                                        break
                                                    }
                                                }
                                                // billRemoved means the bill was removed. Leave the day
                                                // loop before its iterator advances past the removed
                                                // day.
                                                if (billRemoved) {
                                                    isEdit = true
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                            }


                            // The removed bill is placed under month the same way as in append
                            // mode: into the existing month entry if one matches, otherwise into a
                            // new entry inserted in order.
                            if (billRemoved) {
                                var targetMonthBill: MonthBillBean? = null
                                for (billInfo in monthBillList) {
                                    if (billInfo.getDate() == month) {
                                        targetMonthBill = billInfo.getJZHomeBillBean()

                                        // As in the append path there is no break, so every entry
                                        // whose date equals month receives the bill.
                                        owner.saveBillToBean(targetMonthBill!!)


                                    }
                                }
                                // No matching month, so a new entry is created for the bill's new
                                // month.
                                if (targetMonthBill == null) {
                                    val newBillInfo = BillInfo()
                                    newBillInfo.setDate(month)

                                    val billBean = MonthBillBean()


                                    owner.saveBillToBean(billBean)

                                    newBillInfo.setJZHomeBillBean(billBean)
                                    // Uses the same ordered insert as append mode: before the
                                    // first entry for which isMonthBefore(month, entryDate) is
                                    // true, otherwise at the end.
                                    if (monthBillList.size > 0) {
                                        var isBefore = false
                                        var position = 0
                                        for (billInfo in monthBillList) {
                                            if (owner.isMonthBefore(
                                                    month,
                                                    billInfo.getDate()
                                                )
                                            ) {
                                                isBefore = true
                                                break
                                            }
                                            position++
                                        }
                                        if (isBefore) {
                                            monthBillList.add(position, newBillInfo)
                                        } else {
                                            monthBillList.add(newBillInfo)
                                        }
                                    } else {
                                        monthBillList.add(newBillInfo)
                                    }
                                }


                            }


                            //最后一步，删除空的集合
                            for (bean in monthBillList) {
                                // Months with a null daily list are kept. The first month with an
                                // empty daily list is removed and the loop then stops, because
                                // continuing after the removal would iterate a modified list; a
                                // missing month bean throws here.
                                if (bean.getJZHomeBillBean()!!.dailyBillDetailList == null) {
                                    continue
                                }

                                if (bean.getJZHomeBillBean()!!.dailyBillDetailList!!.size <= 0) {
                                    monthBillList.remove(bean)
                                    break
                                }
                            }

                            // The edited list is written back under the same key, replacing the
                            // stored copy.
                            SPHelper.getInstance().setDataList(
                                "billInfoList",
                                monthBillList
                            )
                            // The result bean is rebuilt from the current screen values, not
                            // copied from the stored bill, so its amount is the newly parsed
                            // BigDecimal.
                            val editedBill = SingleBillBean()

                            editedBill.setBillAmount(
                                BigDecimal(
                                    owner.findViewById<TextView>(R.id.tv_amount).text.toString()
                                )
                            )

                            editedBill.setBillDate(owner.getBillDate())
                            editedBill.setBillName(owner.getBillName())
                            editedBill.setBillType(owner.getBillType())
                            editedBill.setRemarks(
                                owner.findViewById<RemarkEditText>(R.id.et_remarks).text.toString()
                            )
                            // The bill id is carried over so the receiver can match the result to
                            // the bill it opened.
                            editedBill.setId(owner.getBillId())

                            ToastHelper.show("修改成功")
                            // The result travels in the activity's own launch intent under
                            // "singleBillBean", with result code 100.
                            owner.intent.putExtra(
                                "singleBillBean",
                                editedBill
                            )
                            owner.setResult(100, owner.intent)
                            owner.finish()
                            // Ends here so nothing else runs after the activity has been told to
                            // finish.
                            return
                        }
                    }
                }
            } else {
                // Shown for every amount the check above rejects, and nothing is saved.
                ToastHelper.show("输入金额必须大于0~")
            }
        }

    }
}
