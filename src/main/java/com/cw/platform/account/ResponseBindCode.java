/*
 * Response carrying the validation code returned for a code request, plus BindAction, which maps
 * each bind action to the string code that getType returns.
 */
package com.cw.platform.account;

/**
 * 获取验证码请求对应响应
 */
public class ResponseBindCode extends BaseResponse{
	private String validateCode; // 验证码	

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validatecode) {
		this.validateCode = validatecode;
	}

	/**
	 * 请求类型
	 */
	public static enum BindAction {
		unbind("0"), bind("1"), forget("2");

		private String type;

		private BindAction(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}
}
