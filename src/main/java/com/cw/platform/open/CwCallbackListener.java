/*
 * A callback that receives an integer result code when an operation finishes.
 */
package com.cw.platform.open;

/**
 * 结果码回调（见 CwErrorCode）。
 */
public interface CwCallbackListener {

	public void callback(int code);

}
