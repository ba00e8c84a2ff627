/*
 * A partner payment platform with an id and a display name; only the name can be read back.
 */
package com.cw.platform.model;

/**
 * MyCard 合作支付平台。
 */
public class Cooperation {
    /**
     * Has a setter but no getter, so the id stays inside the object.
     */
    private String cooperationId;
    private String cooperationName;

    public void setCooperationId(String cooperationId) {
        this.cooperationId = cooperationId;
    }

    public String getCooperationName() {
        return cooperationName;
    }

    public void setCooperationName(String cooperationName) {
        this.cooperationName = cooperationName;
    }
}
