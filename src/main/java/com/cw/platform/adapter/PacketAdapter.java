/*
 * Lists Packet entries in rows inflated from packetItemLayout, each with an icon, name,
 * description and an action button whose background and label depend on the packet flag. Button
 * taps pass a fast-click filter and then go to an optional OnButtonClickListener with the row
 * position, so the caller decides what a tap does. Icons start as a default drawable and are
 * replaced by a bitmap from the shared ImageLoader, either returned at once or delivered later
 * through a callback.
 */
package com.cw.platform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.platform.session.ImageLoader;
import com.cw.platform.listener.ImageCallback;
import com.cw.platform.model.Packet;
import com.cw.platform.session.ImageCache;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ResourceIds.DrawableIds;
import com.cw.platform.util.ResourceIds.IdRes;
import com.cw.platform.util.ResourceIds.LayoutRes;
import com.cw.platform.util.StringUtils;

import java.util.List;

public class PacketAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    private ImageCache imageCache;
    private List<Packet> packets;
    private OnButtonClickListener listener;
    private int selectedIndex = 0;

    @Override
    public Object getItem(int position) {
        return getPacket(position);
    }

    /**
     * With this constructor no listener is set, so button taps do nothing until setListener is
     * called.
     */
    public PacketAdapter(Context context, List<Packet> packet) {
        this.context = context;
        this.packets = packet;
        // The loader comes from getInstance, while each adapter creates its own ImageCache.
        this.imageLoader = ImageLoader.getInstance();
        this.imageCache = new ImageCache();
    }

    public PacketAdapter(Context context, List<Packet> packet, OnButtonClickListener listener) {
        this.context = context;
        this.packets = packet;
        this.imageLoader = ImageLoader.getInstance();
        this.imageCache = new ImageCache();
        this.listener = listener;
    }

    public void setPackets(List<Packet> packet) {
        this.packets = packet;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectItem) {
        this.selectedIndex = selectItem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        return (packets != null && !packets.isEmpty()) ? packets.size() : 0;
    }

    public Packet getPacket(int position) {
        return packets.get(position);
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
            // 设置布局文件
            convertView = LayoutInflater.from(context).inflate(LayoutRes.packetItemLayout,
                    null, false);
            // Views are looked up only when a row is first inflated; later binds take them from
            // the holder in the tag.
            holder.iconIv = (ImageView) convertView.findViewById(IdRes.iconIdView);
            holder.nameTv = (TextView) convertView.findViewById(IdRes.nameIdView);
            holder.descriptionTv = (TextView) convertView.findViewById(IdRes.descIdView);
            holder.actionBtn = (Button) convertView.findViewById(IdRes.actionIdView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Packet packet = getPacket(position);
        // Reset to the default icon so a recycled row does not show the previous packet's image
        // while the new one loads.
        holder.iconIv.setImageResource(DrawableIds.defaultAppIcon);
        holder.nameTv.setText(packet.getName());

        holder.descriptionTv.setText(packet.getDescription());

        // A new listener is attached on each bind so the captured position matches the row now
        // shown; a tap is dropped when isFastClick returns true or no listener is set.
        holder.actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isFastClick()) {
                    if (listener != null) {
                        listener.onButtonClick(position);
                    }
                }

            }
        });

        // 1可以领取 2已领完 其它已过期
        int btnBgRes;
        String btnText;
        // Flag 1 gets the claim background; flag 2 and every other value get the gray background,
        // and both of those branches also make the button non-clickable.
        if (packet.getFlag() == 1) {
            btnBgRes = DrawableIds.claimBgIcon;
            btnText = "领取";
        } else if (packet.getFlag() == 2) {
            btnBgRes = DrawableIds.grayBtnBg;
            btnText = "已领完";
            holder.actionBtn.setClickable(false);
        } else {
            btnBgRes = DrawableIds.grayBtnBg;
            btnText = "已过期";
            holder.actionBtn.setClickable(false);
        }
        holder.actionBtn.setBackgroundResource(btnBgRes);
        holder.actionBtn.setText(btnText);
        if (!StringUtils.isEmpty(packet.getIconUrl())) {
            // The packet flag is passed as the loader's id argument; the callback does not compare
            // ids and only checks that view and bitmap are non-null.
            Bitmap iconBmp = imageLoader.loadImage(holder.iconIv, packet.getIconUrl(),
                    packet.getFlag(), false, new ImageCallback() {
                        @Override
                        public void onImageLoaded(Bitmap imageBitmap, ImageView imageView,
                                long imageId) {
                            if (imageView != null && imageBitmap != null) {
                                imageView.setImageBitmap(imageBitmap);
                            }
                        }
                    });
            // A bitmap returned right away is shown without waiting for the callback.
            if (iconBmp != null) {
                holder.iconIv.setImageBitmap(iconBmp);
            }
        }

        return convertView;
    }

    public OnButtonClickListener getListener() {
        return listener;
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    final static class ViewHolder {
        TextView nameTv;
        ImageView iconIv;
        TextView descriptionTv;
        Button actionBtn;
    }

    /**
     * Receives the position of the tapped row, which the caller can pass to getPacket to reach
     * that entry in the current list.
     */
    public interface OnButtonClickListener {
        void onButtonClick(final int position);
    }
}
