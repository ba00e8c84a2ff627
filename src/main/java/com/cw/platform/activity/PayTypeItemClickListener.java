/*
 * Reacts to a tap in PayCenterActivity's pay type list by writing the new selection straight into
 * that activity's fields. A tap on the already selected row does nothing. Otherwise the adapter
 * selection, scroll mode, position, payType and rate are updated, and refreshPayLayout then
 * redraws the form for the new type.
 */
package com.cw.platform.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cw.platform.model.PayType;

class PayTypeItemClickListener implements AdapterView.OnItemClickListener {

	final PayCenterActivity activity;
	
	PayTypeItemClickListener(PayCenterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Repeated taps on the current row are skipped, so fields such as savedCardNo are not
		// cleared again.
		if (activity.position != position) {
			activity.orderAdapter.setSelectedPosition(position);
			// Rows at index 5 or beyond switch the list to always scroll to its bottom; rows 0 to
			// 4 turn that off.
			if (position > 4) {
				activity.orderList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			} else {
				activity.orderList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			}
			activity.position = position;
			switch (activity.orderAdapter.getPayType(activity.position)) {
				case alipay:
					activity.payType = PayType.alipay;
					activity.rateFactor = activity.getChargeRate();
					break;
				case tenpay:
					activity.payType = PayType.tenpay;
					activity.rateFactor = activity.getChargeRate();
					break;
				case cmcc:
					activity.payType = PayType.cmcc;
					// The three phone card types clear the stored card number and password, so
					// details entered for a previously chosen card type are not reused.
					activity.savedCardNo = "";
					activity.savedCardPwd = "";
					activity.rateFactor = activity.getChargeRate();
					break;
				case ctcc:
					activity.payType = PayType.ctcc;
					activity.savedCardNo = "";
					activity.savedCardPwd = "";
					activity.rateFactor = activity.getChargeRate();
					break;
				case cucc:
					activity.payType = PayType.cucc;
					activity.savedCardNo = "";
					activity.savedCardPwd = "";
					activity.rateFactor = activity.getChargeRate();
					break;
				case jcard:
					activity.payType = PayType.jcard;
					activity.rateFactor = activity.getChargeRate();
					break;
				case unionpay:
					activity.payType = PayType.unionpay;
					activity.rateFactor = activity.getChargeRate();
					break;
				case savecard:
					activity.payType = PayType.savecard;
					activity.rateFactor = activity.getChargeRate();
					break;
				case creditcard:
					activity.payType = PayType.creditcard;
					activity.rateFactor = activity.getChargeRate();
					break;
				case mycard:
					activity.payType = PayType.mycard;
					activity.rateFactor = activity.getChargeRate();
					break;
				case mycardPayCard:
					activity.payType = PayType.mycardPayCard;
					activity.rateFactor = activity.getChargeRate();
					break;
				case msgPaycharge:
					activity.payType = PayType.msgPaycharge;
					activity.rateFactor = activity.getChargeRate();
					break;
				case mo9:	
					activity.payType = PayType.mo9;
					activity.rateFactor = activity.getChargeRate();
					break;
				// Manual charge is the only type here that leaves rateFactor at its previous
				// value.
				case manualcharge:
					activity.payType = PayType.manualcharge;
                    break;
			}
			
			// Runs after payType and rateFactor are set, so the redraw sees the new choice.
			activity.refreshPayLayout();
		}
	}

}
