/*
 * Builds the list of payment methods to show, once, in the constructor, from the pay types in the
 * cached init info. It then draws each method as a row with a selected or normal look. The
 * constructor fills four structures at the same index: payTypes, itemNames, selectedIcons and
 * normalIcons, and getView reads them all by position. Which types appear depends on
 * AppConfig.mobileChargeEnabled and AppConfig.presetCharge. For SMS payment it also depends on
 * AppConfig.msgChargeEnabled and the init info's SP max bill. The cmcc and cucc types collapse
 * into a single mobile-card row, and setSelectedPosition picks the highlighted row.
 */
package com.cw.platform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.util.AppConfig;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds.DrawableIds;
import com.cw.platform.model.PayType;
import com.cw.platform.model.PayTypeItem;
import com.cw.platform.session.AccountCache;
import com.cw.platform.ui.GiftItemView;

import java.util.ArrayList;
import java.util.List;

public class PayTypeAdapter extends BaseAdapter {
	
	/**
	 * Face values consulted only when mobile charging is disabled. In that case a card type is
	 * listed only if presetCharge equals one of its entries.
	 */
	private int[] cmccAmounts=new int[]{10,30,50,100,300,500};
	private int[] cuccAmounts=new int[]{20,30,50,100,300,500};
	private int[] jcardAmounts=new int[]{10,20,30,50,100,500,1000};
	/**
	 * These three arrays are sized paymentItems.size()+1, and only the first count slots are
	 * filled. getView reads only positions below getCount(), which equals count, because every
	 * payTypes.add is paired with count++.
	 */
	private String[] itemNames=null;
	private int[] selectedIcons;
	private int[] normalIcons;
	/**
	 * Starts at 0, so the first listed method is highlighted until another is chosen.
	 */
	private int selectedPosition = 0;// 选中的位置
	private List<PayType> payTypes;
	private List<PayTypeItem> paymentItems;
	private Context context;
	/**
	 * Set once cmcc or cucc has produced the mobile-card row, so the other carrier adds nothing.
	 * For example, server order cucc then cmcc yields one card row backed by PayType.cucc.
	 */
	private boolean hasMobileCard=false;
	public PayTypeAdapter(Context context) {
		this.context = context;
		payTypes=new ArrayList<PayType>();		
		// The server-provided order of these items fixes the order of the rows.
		paymentItems=AccountCache.getInitInfo(context).getPayTypes();
		itemNames=new String[paymentItems.size()+1];
		selectedIcons=new int[paymentItems.size()+1];
		normalIcons=new int[paymentItems.size()+1];
		// index of the next displayed entry
		int count=0;
		// The extra final pass fails the i < size check and adds nothing.
		for(int i=0;i<paymentItems.size()+1;i++){
			if(i<paymentItems.size()){
				// When mobile charging is enabled, card types are listed whatever the amount.
				// Otherwise cmcc, cucc and jcard are listed only if AppConfig.presetCharge equals
				// one of their face values.
				if(AppConfig.mobileChargeEnabled){
					// The cmcc test includes !hasMobileCard, so a cmcc entry seen after cucc falls
					// through the later branches without adding anything.
					if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.cmcc && !hasMobileCard) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]="手机充值卡";
						selectedIcons[count]=DrawableIds.cardSelectedIcon;
						normalIcons[count]=DrawableIds.cardNormalIcon;
						hasMobileCard=true;
						count++;
					}
					else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.cucc) {
						if(!hasMobileCard){
							payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
							itemNames[count]="手机充值卡";
							selectedIcons[count]=DrawableIds.cardSelectedIcon;
							normalIcons[count]=DrawableIds.cardNormalIcon;
							hasMobileCard=true;
							count++;
						}
					}else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.jcard) {
						// jcard has no shared-row guard, so each jcard entry adds its own row
						// using the server's type name.
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.jcardSelectedIcon;
						normalIcons[count]=DrawableIds.jcardNormalIcon;
						count++;
					}
					else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.alipay) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.alipaySelectedIcon;
						normalIcons[count]=DrawableIds.alipayNormalIcon;
						count++;
					}
					else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.creditcard) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.creditSelectedIcon;
						normalIcons[count]=DrawableIds.creditNormalIcon;
						count++;
					} 
					else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.unionpay) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.unionpaySelectedIcon;
						normalIcons[count]=DrawableIds.unionpayNormalIcon;
						count++;
					}else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.tenpay) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.tenpaySelectedIcon;
						normalIcons[count]=DrawableIds.tenpayNormalIcon;
						count++;
					}
					else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.msgPaycharge) {
						Logger.i("11111111111", "PayType.msgPaycharge spmaxbills== "+AccountCache.getInitInfo(context).getSpMaxBill());
						Logger.i("11111111111", "Common.charge =="+AppConfig.presetCharge);
						// SMS payment is listed only when presetCharge is within the init info's
						// SP max bill and msgChargeEnabled is set. For example, with a max of 30,
						// a presetCharge of 30 lists it and 50 does not.
						if(AppConfig.presetCharge<=AccountCache.getInitInfo(context).getSpMaxBill() && AppConfig.msgChargeEnabled){
							payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
							itemNames[count]=paymentItems.get(i).getTypeName();
							selectedIcons[count]=DrawableIds.phoneSelectedIcon;
							normalIcons[count]=DrawableIds.phoneNormalIcon;
							count++;
						}

					}
					else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.phonePaycharge) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.phoneSelectedIcon;
						normalIcons[count]=DrawableIds.phoneNormalIcon;
						count++;
					}
					else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.mo9) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.mo9SelectedIcon;
						normalIcons[count]=DrawableIds.mo9NormalIcon;
						count++;
					}else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.mo9) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.mo9SelectedIcon;
						normalIcons[count]=DrawableIds.mo9NormalIcon;
						count++;
					}else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.manualcharge) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.manualSelectedIcon;
						normalIcons[count]=DrawableIds.manualNormalIcon;
						count++;
					}
				}else{
					if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.cmcc) {
						// Example: a presetCharge of 30 matches the 30 entry, so one card row is
						// added; 25 matches none, and the type is not shown.
						for(int money:cmccAmounts){
							if(money==AppConfig.presetCharge && !hasMobileCard){
								payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
								itemNames[count]="手机充值卡";
								selectedIcons[count]=DrawableIds.cardSelectedIcon;
								normalIcons[count]=DrawableIds.cardNormalIcon;
								hasMobileCard=true;
								count++;
							}
						}
					}else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.cucc) {
						// The face values in each array are distinct, so one carrier entry matches
						// at most once. The hasMobileCard guard also keeps the card row single
						// when both carriers match.
						for(int money:cuccAmounts){
							if(money==AppConfig.presetCharge && !hasMobileCard){
								payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
								itemNames[count]="手机充值卡";
								selectedIcons[count]=DrawableIds.cardSelectedIcon;
								normalIcons[count]=DrawableIds.cardNormalIcon;
								hasMobileCard=true;
								count++;
							}
						}
					}else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.jcard) {
						// A presetCharge of 20 matches jcard and cucc but not cmcc, so a jcard row
						// and a card row backed by cucc appear.
						for(int money:jcardAmounts){
							if(money==AppConfig.presetCharge){
								payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
								itemNames[count]=paymentItems.get(i).getTypeName();
								selectedIcons[count]=DrawableIds.jcardSelectedIcon;
								normalIcons[count]=DrawableIds.jcardNormalIcon;
								count++;
							}
						}
					}
					else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.alipay) {
						// Wallet, bank, phone, mo9 and manual types are listed in this mode
						// whatever the amount.
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.alipaySelectedIcon;
						normalIcons[count]=DrawableIds.alipayNormalIcon;
						count++;
					}
					else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.creditcard) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.creditSelectedIcon;
						normalIcons[count]=DrawableIds.creditNormalIcon;
						count++;
					}
					else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.unionpay) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.unionpaySelectedIcon;
						normalIcons[count]=DrawableIds.unionpayNormalIcon;
						count++;
					}else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.tenpay) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.tenpaySelectedIcon;
						normalIcons[count]=DrawableIds.tenpayNormalIcon;
						count++;
					}else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.msgPaycharge) {
						// SMS payment is not listed in this mode
					}
					else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.phonePaycharge) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.phoneSelectedIcon;
						normalIcons[count]=DrawableIds.phoneNormalIcon;
						count++;
					}
					else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.mo9) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.mo9SelectedIcon;
						normalIcons[count]=DrawableIds.mo9NormalIcon;
						count++;
					}else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.mo9) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.mo9SelectedIcon;
						normalIcons[count]=DrawableIds.mo9NormalIcon;
						count++;
					}
					else if (PayType.fromType(paymentItems.get(i).getTypeId())==PayType.manualcharge) {
						payTypes.add(PayType.fromType(paymentItems.get(i).getTypeId()));
						itemNames[count]=paymentItems.get(i).getTypeName();
						selectedIcons[count]=DrawableIds.manualSelectedIcon;
						normalIcons[count]=DrawableIds.manualNormalIcon;
						count++;
					}
				}
			}
		}
	}


	/**
	 * Only changes which row is drawn highlighted, then redraws the list.
	 */
	public void setSelectedPosition(int selectItem) {
		selectedPosition = selectItem;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		// Returns 0 for an empty list, which happens when no item passes the filters.
		return (payTypes != null && !payTypes.isEmpty()) ? payTypes.size() : 0;
	}

	public Object getItem(int position) {
		return getPayType(position);
	}

	public PayType getPayType(int position) {
		// Has no bounds check; callers must pass a position below getCount().
		return payTypes.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PayTypeViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new PayTypeViewHolder();
			GiftItemView itemLayout = new GiftItemView(context);
			viewHolder.name = itemLayout.getContentTv();
			viewHolder.icon = itemLayout.getContentIv();
			viewHolder.layout=itemLayout.getTypeLayout();
			convertView = itemLayout;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PayTypeViewHolder) convertView.getTag();
		}

		// Both branches set the background, icon and text colour, so a recycled row never keeps a
		// highlight from its earlier position.
		if (position == selectedPosition) {
			viewHolder.layout.setBackgroundResource(DrawableIds.selectedBackground);
			viewHolder.icon.setBackgroundResource(selectedIcons[position]);
			viewHolder.name.setTextColor(Color.WHITE);
		} else {
			viewHolder.layout.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.icon.setBackgroundResource(normalIcons[position]);
			// 0xff525252 is an opaque dark gray used for rows that are not selected.
			viewHolder.name.setTextColor(0xff525252);
		}

		viewHolder.name.setText(itemNames[position]);

		return convertView;
	}

	/**
	 * Holds the row container, icon and label of one GiftItemView so that rebinding only sets
	 * values.
	 */
	final class PayTypeViewHolder {
		RelativeLayout layout;
		ImageView icon;
		TextView name;
	}
}
