/*
 * Response carrying a single pack code string alongside BaseResponse data.
 */
package com.cw.platform.account;

public class ResponsePackCode extends BaseResponse {
	private String packCode;

	public String getPackCode() {
		return packCode;
	}

	public void setPackCode(String packcode) {
		this.packCode = packcode;
	}
}
