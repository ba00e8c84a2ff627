package com.cw.platform.model;

/**
 * 短信计费点（ResponseConfig.msgPayBills 的元素类型，尚无成员被调用）。
 */
public class FeeCode {
}
