/*
 * A recharge record with status, order number, time, amount and payment type. All five are kept as
 * strings and have setters only.
 */
package com.cw.platform.model;

/**
 * 充值记录。
 */
public class Order {
    private String orderStatus;
    private String orderNum;
    /**
     * Holds the time as given, as a string; nothing here parses it.
     */
    private String dataTime;
    private String bill;
    private String payType;

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    public void setBill(String bill) {
        this.bill = bill;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
