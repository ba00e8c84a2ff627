/*
 * Response carrying the list of Order records, null until set, alongside the status data in
 * BaseResponse.
 */
package com.cw.platform.account;

import com.cw.platform.model.Order;

import java.util.List;

/**
 * 支付记录
 */
public class ResponsePayRecords extends BaseResponse {
	private List<Order> payRecords; // 记录列表

	public List<Order> getPayRecords() {
		return payRecords;
	}

	public void setPayRecords(List<Order> payRecords) {
		this.payRecords = payRecords;
	}
}
