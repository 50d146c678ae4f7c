/*
 * A mutable holder with no logic. The getters and setters read and write the two fields directly,
 * and both fields stay null until set.
 */
package com.evrevio.xzfsdf.oooows.dgggcx;

import com.daltavo.app.ui.bean.MonthBillBean;

/** One stored month: its date ("yyyy-MM") and its bills. */
public class BillInfo {
    private String date;
    private MonthBillBean jZHomeBillBean;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public MonthBillBean getJZHomeBillBean() { return jZHomeBillBean; }
    public void setJZHomeBillBean(MonthBillBean jZHomeBillBean) { this.jZHomeBillBean = jZHomeBillBean; }
}
