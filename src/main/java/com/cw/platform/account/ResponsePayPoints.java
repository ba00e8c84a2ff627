/*
 * Response carrying a list of Billing entries, null until set, alongside BaseResponse data.
 */
package com.cw.platform.account;

import com.cw.platform.model.Billing;

import java.util.List;

public class ResponsePayPoints extends BaseResponse {
	private List<Billing> payPoints;

	public List<Billing> getPayPoints() {
		return payPoints;
	}

	public void setPayPoints(List<Billing> payPoints) {
		this.payPoints = payPoints;
	}
}
