/*
 * Holder for one BUY_HISTORY row. It has setters only, so code outside the class cannot read the
 * values back through it; amount is kept as text, not a number.
 */
package com.brilanex.app.vo;

/**
 * BUY_HISTORY 한 행.
 */
public class BuyHistory {

    private Integer bidx;
    private String pid;
    private String oid;
    private String amount;
    private String reg_date;

    public void setBidx(Integer bidx) {
        this.bidx = bidx;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }
}
