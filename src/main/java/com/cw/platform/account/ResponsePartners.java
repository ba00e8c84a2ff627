/*
 * Response carrying the list of Cooperation entries, null until set, alongside the status data
 * held by BaseResponse.
 */
package com.cw.platform.account;

import com.cw.platform.model.Cooperation;

import java.util.List;

/**
 * 合作伙伴查询列表响应实体
 */
public class ResponsePartners extends BaseResponse {
	private List<Cooperation> partners;

	public List<Cooperation> getPartners() {
		return partners;
	}

	public void setPartners(List<Cooperation> partnerList) {
		this.partners = partnerList;
	}
}
