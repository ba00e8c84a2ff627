/*
 * Handles the server reply to a payment request from PayCenterActivity. On success with a
 * ResponsePay, the partner code picks the flow: yeepay goes to startAltPayRequest and shenzhoufu
 * to startPayRequest, while other partners or response types do nothing. On error it hides the
 * loading indicator and shows the message mapped from the error code.
 */
package com.cw.platform.activity;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponsePay;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.model.PayChannel;

class PayResponseCallback implements ResultCallback {

	final PayCenterActivity activity;
	
	PayResponseCallback(PayCenterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(BaseResponse response) {
		if (response instanceof ResponsePay) {
			final ResponsePay resp = (ResponsePay) response;
			switch (PayChannel.fromCode(resp.getPayPartner())) {
			case yeepay:
				activity.startAltPayRequest(resp);
				break;
			case shenzhoufu:
				activity.startPayRequest(resp);
				break;
			}
		}
	}

	@Override
	public void onError(int errorCode, String msg) {
		activity.hideLoading();
		activity.showToast(activity.getString(ErrorCodes.getMessageId(errorCode)).toString());
	}

}
