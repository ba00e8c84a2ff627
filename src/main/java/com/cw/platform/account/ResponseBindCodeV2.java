/*
 * Same shape as ResponseBindCode: a validation code plus BindActionV2 with the same three string
 * codes, but as separate types the two enums are not interchangeable.
 */
package com.cw.platform.account;

public class ResponseBindCodeV2 extends BaseResponse {
	private String validateCode; // 验证码	

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validatecode) {
		this.validateCode = validatecode;
	}

	public static enum BindActionV2 {
		unbind("0"), bind("1"), forget("2");

		private String type;

		private BindActionV2(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}
}
