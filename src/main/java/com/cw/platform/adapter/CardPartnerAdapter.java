/*
 * Shows a list of Cooperation entries by name, one NameRowView per row, with the row's views
 * looked up once and cached in a ViewHolder stored in the row's tag. setCardPartners swaps the
 * backing list and triggers a rebind.
 */
package com.cw.platform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.login2.NameRowView;
import com.cw.platform.model.Cooperation;

import java.util.List;

public class CardPartnerAdapter extends BaseAdapter {

    private Context context;
    private List<Cooperation> cardPartners;

    @Override
    public Object getItem(int position) {
        return getCardPartner(position);
    }

    public CardPartnerAdapter(Context context, List<Cooperation> myCardPartnerList) {
        this.context = context;
        this.cardPartners = myCardPartnerList;
    }

    /**
     * Only the list reference is replaced here, not copied; notifyDataSetChanged makes getCount
     * and getView read the new entries.
     */
    public void setCardPartners(List<Cooperation> myCardPartnerList) {
        this.cardPartners = myCardPartnerList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        return (cardPartners != null && !cardPartners.isEmpty()) ? cardPartners.size() : 0;
    }

    public Cooperation getCardPartner(int position) {
        return cardPartners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is built only when the list has no view to recycle; a recycled row reuses the
        // holder from its tag, so only the name text is set again for the new position.
        if (convertView == null) {
            holder = new ViewHolder();
            NameRowView adapterLayout = new NameRowView(context);
            holder.nameTv = adapterLayout.getNameTv();
            holder.contentLayout = adapterLayout.getContentLayout();
            convertView = adapterLayout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Cooperation partner = getCardPartner(position);
        holder.nameTv.setText(partner.getCooperationName());
        return convertView;
    }

    /**
     * Filled once per created row; as a non-static inner class, each holder keeps a reference to
     * its adapter.
     */
    final class ViewHolder {
        TextView nameTv;
        RelativeLayout contentLayout;
    }
}
