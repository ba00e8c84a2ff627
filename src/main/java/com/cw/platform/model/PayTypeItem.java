/*
 * One payment method from the init data: a typeid, a name and a rate, with paired getters and
 * setters.
 */
package com.cw.platform.model;

/**
 * 初始化信息中的一种支付方式：typeid 对应 PayType，rate 已乘以全局汇率。
 */
public class PayTypeItem {
    private int typeId;
    private String typeName;
    /**
     * The class comment says the global exchange rate is already applied; this class only stores
     * the value.
     */
    private float rate;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }
}
