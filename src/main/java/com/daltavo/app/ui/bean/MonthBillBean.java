/*
 * Holds one month of bills, nested as month, then day, then bill, with a getter and a setter per
 * field. Amounts are kept as strings. The month and day totals start at "0", so an object whose
 * totals were never set still reads as zero rather than null. Lists and labels stay null until
 * set.
 */
package com.daltavo.app.ui.bean;

import java.util.List;

/** One month of bills: its totals, its days (newest first) and the months either side. */
public class MonthBillBean {
    /**
     * The defaults keep these totals non-null, but a setter can still store null.
     */
    private String totalIncomeAmount = "0";
    private String totalExpenditureAmount = "0";
    /**
     * Labels of the neighbouring months. This class does not fix their format.
     */
    private String lastMonth;
    private String nextMonth;
    /**
     * The days of the month, null until set.
     */
    private List<DailyBillDetail> dailyBillDetailList;

    public String getTotalIncomeAmount() { return totalIncomeAmount; }
    public void setTotalIncomeAmount(String totalIncomeAmount) { this.totalIncomeAmount = totalIncomeAmount; }
    public String getTotalExpenditureAmount() { return totalExpenditureAmount; }
    public void setTotalExpenditureAmount(String totalExpenditureAmount) { this.totalExpenditureAmount = totalExpenditureAmount; }
    public String getLastMonth() { return lastMonth; }
    public void setLastMonth(String lastMonth) { this.lastMonth = lastMonth; }
    public String getNextMonth() { return nextMonth; }
    public void setNextMonth(String nextMonth) { this.nextMonth = nextMonth; }
    public List<DailyBillDetail> getDailyBillDetailList() { return dailyBillDetailList; }
    public void setDailyBillDetailList(List<DailyBillDetail> dailyBillDetailList) { this.dailyBillDetailList = dailyBillDetailList; }

    /** One day: its label ("MM月dd日"), weekday, day totals and bills. */
    public static class DailyBillDetail {
        private long id;
        private String billDate;
        private String weekFlag;
        /**
         * Day totals also default to "0", so a day whose totals were never set reads as zero.
         */
        private String incomeAmount = "0";
        private String expenditureAmount = "0";
        /**
         * The day's bills. This is null until set, so check it before iterating.
         */
        private List<UserAccountBook> userAccountBooks;

        public long getId() { return id; }
        public void setId(long id) { this.id = id; }
        public String getBillDate() { return billDate; }
        public void setBillDate(String billDate) { this.billDate = billDate; }
        public String getWeekFlag() { return weekFlag; }
        public void setWeekFlag(String weekFlag) { this.weekFlag = weekFlag; }
        public String getIncomeAmount() { return incomeAmount; }
        public void setIncomeAmount(String incomeAmount) { this.incomeAmount = incomeAmount; }
        public String getExpenditureAmount() { return expenditureAmount; }
        public void setExpenditureAmount(String expenditureAmount) { this.expenditureAmount = expenditureAmount; }
        public List<UserAccountBook> getUserAccountBooks() { return userAccountBooks; }
        public void setUserAccountBooks(List<UserAccountBook> userAccountBooks) { this.userAccountBooks = userAccountBooks; }

        /** One bill. */
        public static class UserAccountBook {
            /**
             * dailyBillId is a plain long, and this class enforces no link to any DailyBillDetail
             * id.
             */
            private long id;
            private long dailyBillId;
            private String billName;
            /**
             * billType is a numeric code and billTypeName its text. Nothing here checks that the
             * two agree.
             */
            private int billType;
            private String billTypeName;
            /**
             * Each bill keeps its own date string, separate from the day's billDate label.
             */
            private String billDate;
            /**
             * The amount is kept as text and never parsed or checked here, so any string is
             * accepted.
             */
            private String billAmount;
            private String remarks;

            public long getId() { return id; }
            public void setId(long id) { this.id = id; }
            public long getDailyBillId() { return dailyBillId; }
            public void setDailyBillId(long dailyBillId) { this.dailyBillId = dailyBillId; }
            public String getBillName() { return billName; }
            public void setBillName(String billName) { this.billName = billName; }
            public int getBillType() { return billType; }
            public void setBillType(int billType) { this.billType = billType; }
            public String getBillTypeName() { return billTypeName; }
            public void setBillTypeName(String billTypeName) { this.billTypeName = billTypeName; }
            public String getBillDate() { return billDate; }
            public void setBillDate(String billDate) { this.billDate = billDate; }
            public String getBillAmount() { return billAmount; }
            public void setBillAmount(String billAmount) { this.billAmount = billAmount; }
            public String getRemarks() { return remarks; }
            public void setRemarks(String remarks) { this.remarks = remarks; }
        }
    }
}
