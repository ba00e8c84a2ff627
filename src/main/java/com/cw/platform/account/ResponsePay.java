/*
 * Response to a payment request, carrying a url, a request method, a callback, a parameter string,
 * the order number, a sign key and a pay partner. All are plain strings set one by one through
 * setters, and toString gathers them for display.
 */
package com.cw.platform.account;

public class ResponsePay extends BaseResponse{
	private String url;
	private String method;//请求类型
	private String callback;
	private String orderNum;// 订单号
	private String signKey;// 签名
	private String parameter;
	private String payPartner;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String ordernum) {
		this.orderNum = ordernum;
	}

	public String getSignKey() {
		return signKey;
	}

	public void setSignKey(String signkey) {
		this.signKey = signkey;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getPayPartner() {
		return payPartner;
	}

	public void setPayPartner(String payPartner) {
		this.payPartner = payPartner;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	/**
	 * Prints every field except callback, with orderNum and signKey under the lower-case labels
	 * ordernum and signkey. Null fields print as "null".
	 */
	@Override
	public String toString() {
		return "ResponsePay [url=" + url + ", method=" + method + ", ordernum="
				+ orderNum + ", signkey=" + signKey + ", parameter="
				+ parameter + ", payPartner=" + payPartner + "]";
	}

}
