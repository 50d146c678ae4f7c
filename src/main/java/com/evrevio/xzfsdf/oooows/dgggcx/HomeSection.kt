package com.evrevio.xzfsdf.oooows.dgggcx

import com.daltavo.app.ui.bean.MonthBillBean.DailyBillDetail
import com.daltavo.app.ui.bean.MonthBillBean.DailyBillDetail.UserAccountBook

/** One row of the month list: a day header or one of its bills. */
class HomeSection private constructor(
    val isHeader: Boolean,
    private val dailyBillDetail: DailyBillDetail?,
    private val userAccountBook: UserAccountBook?
) {
    constructor(isHeader: Boolean, dailyBillDetail: DailyBillDetail) : this(isHeader, dailyBillDetail, null)

    constructor(userAccountBook: UserAccountBook) : this(false, null, userAccountBook)

    fun getDailyBillDetail(): DailyBillDetail? = dailyBillDetail

    fun getUserAccountBook(): UserAccountBook? = userAccountBook
}
