/*
 * Response carrying a list of MsgBillList entries alongside the status data held by BaseResponse;
 * the list is null until set.
 */
package com.cw.platform.account;

import com.cw.platform.model.MsgBillList;

import java.util.List;

public class ResponseMsgBills extends BaseResponse {	
	private List<MsgBillList> msgBillLists;

	public List<MsgBillList> getMsgBillLists() {
		return msgBillLists;
	}

	public void setMsgBillLists(List<MsgBillList> msgBillLists) {
		this.msgBillLists = msgBillLists;
	}	
}
