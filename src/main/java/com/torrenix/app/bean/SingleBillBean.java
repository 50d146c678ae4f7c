/*
 * A Serializable bill, so it can be put into an Intent or Bundle. Its plain getters and setters do
 * no checking, and unset object fields stay null.
 */
package com.torrenix.app.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/** An edited bill, handed back to the bill list. */
public class SingleBillBean implements Serializable {
    /**
     * Stays 0 until set.
     */
    private long id;
    /**
     * BigDecimal keeps decimal amounts exact, so 0.1 plus 0.2 is exactly 0.3.
     */
    private BigDecimal billAmount;
    private String billDate;
    private String billName;
    private int billType;
    private String remarks;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public BigDecimal getBillAmount() { return billAmount; }
    public void setBillAmount(BigDecimal billAmount) { this.billAmount = billAmount; }
    public String getBillDate() { return billDate; }
    public void setBillDate(String billDate) { this.billDate = billDate; }
    public String getBillName() { return billName; }
    public void setBillName(String billName) { this.billName = billName; }
    public int getBillType() { return billType; }
    public void setBillType(int billType) { this.billType = billType; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
}
