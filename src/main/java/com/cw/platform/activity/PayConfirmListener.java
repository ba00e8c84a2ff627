/*
 * Dialog click listener that ignores which button was pressed and submits the payment chosen in
 * PayCenterActivity.payType. Online and SMS methods go through submitPayRequest, and the cmcc,
 * ctcc, cucc and jcard card types through submitCardPay; any other type does nothing.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;

class PayConfirmListener implements DialogInterface.OnClickListener {

	final PayCenterActivity activity;
	
	PayConfirmListener(PayCenterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (activity.payType) {
		case alipay:
		case tenpay:
		case unionpay:
		case savecard:
		case creditcard:
		case msgPaycharge:
		case mo9:	
			activity.submitPayRequest();
			break;
		case cmcc:
		case ctcc:
		case cucc:
		case jcard:
			activity.submitCardPay();
			break;
		}
	}

}
