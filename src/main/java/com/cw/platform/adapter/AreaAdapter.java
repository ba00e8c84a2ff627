/*
 * Supplies Area rows to an Android list: each row is an AreaItemLayout whose text view shows the
 * area name and is reused through a ViewHolder kept in the view tag. One row at a time can be
 * highlighted by calling setSelectedPosition, which stores the index and forces every visible row
 * to rebind.
 */
package com.cw.platform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cw.platform.login2.AreaItemLayout;
import com.cw.platform.model.Area;

import java.util.List;

public class AreaAdapter extends BaseAdapter {
    private Context context;
    private List<Area> areas;
    /**
     * Index of the highlighted row; -1 matches no position, so no row is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedIndex = -1;

    @Override
    public Object getItem(int position) {
        return getArea(position);
    }

    public AreaAdapter(Context context, List<Area> areas) {
        this.context = context;
        this.areas = areas;
    }

    public void setSelectedPosition(int selectItem) {
        selectedIndex = selectItem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        return (areas != null && !areas.isEmpty()) ? areas.size() : 0;
    }

    public Area getArea(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            AreaItemLayout itemLayout = new AreaItemLayout(context);
            holder.nameTv = itemLayout.getContentTv();
            convertView = itemLayout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set a color because a recycled row may still carry the highlight from its
        // earlier position; 0x00000000 has alpha zero and so clears it.
        if (position == selectedIndex) {
            holder.nameTv.setBackgroundColor(0xFFCECECE);
        } else {
            holder.nameTv.setBackgroundColor(0x00000000);
        }
        holder.nameTv.setText(getArea(position).getName());
        return convertView;
    }

    final class ViewHolder {
        TextView nameTv;
    }
}
