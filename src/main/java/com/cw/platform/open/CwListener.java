/*
 * A callback that receives a string result when an operation finishes.
 */
package com.cw.platform.open;

/**
 * 字符串结果回调（支付下单后的游戏订单号）。
 */
public interface CwListener {

	public void callback(String result);

}
