/*
 * A payment point with code, name and price; only the price can be read back, through getAmount.
 */
package com.cw.platform.model;

/**
 * MyCard 支付点（面值）。
 */
public class Billing {
    private String code;
    private String name;
    private int price; // 面值

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * The only getter here; it returns the stored price.
     */
    public int getAmount() {
        return price;
    }
}
