/*
 * An SMS billing point, an integer amount in yuan, with a single getter and setter.
 */
package com.cw.platform.model;

/**
 * 短信计费点（元）。
 */
public class MsgBillList {
    private int billPoint;

    public int getBillPoint() {
        return billPoint;
    }

    public void setBillPoint(int billPoint) {
        this.billPoint = billPoint;
    }
}
