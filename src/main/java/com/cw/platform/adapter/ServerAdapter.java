/*
 * Shows game servers as text rows. Each row reads name(run status), and one chosen row has a light
 * gray background. selectedPosition starts at -1, which matches no row, so nothing is marked until
 * setSelectedPosition is called. setServers swaps the list reference and redraws.
 */
package com.cw.platform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cw.platform.login2.AreaItemLayout;
import com.cw.platform.model.Server;

import java.util.List;

public class ServerAdapter extends BaseAdapter {

	private Context context;
	private List<Server> servers;
	private int selectedPosition = -1;

	public ServerAdapter(Context context, List<Server> servers) {
		this.context = context;
		this.servers = servers;
	}

	public void setSelectedPosition(int selectItem) {
		selectedPosition = selectItem;
		this.notifyDataSetChanged();
	}
	
	public void setServers(List<Server> servers) {
		this.servers = servers;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		// A null or empty list both give zero rows.
		return (servers != null && !servers.isEmpty()) ? servers.size() : 0;
	}

	public Object getItem(int position) {
		return getServer(position);
	}

	public Server getServer(int position) {
		// Has no null or bounds check; callers must pass a position below getCount().
		return servers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ServerViewHolder viewHolder = null;
		if(convertView == null) {
			viewHolder = new ServerViewHolder();
			AreaItemLayout itemLayout = new AreaItemLayout(context);
			viewHolder.name = itemLayout.getContentTv();
			convertView = itemLayout;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ServerViewHolder)convertView.getTag();
		}

		// Both branches set the background, so a recycled row loses a highlight from its earlier
		// position.
		if (position == selectedPosition) {
			// 0xffcecece is an opaque light gray.
			viewHolder.name.setBackgroundColor(0xffcecece);
		} else {
			viewHolder.name.setBackgroundColor(Color.TRANSPARENT);
		}

		// Label is name followed by run status in brackets, e.g. name "S1" and status "火爆" give
		// "S1(火爆)".
		viewHolder.name.setText(getServer(position).getName() + "(" + getServer(position).getRunStatus() + ")");

		return convertView;
	}

	final class ServerViewHolder {
        TextView name;
	}
}
