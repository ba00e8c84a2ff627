/*
 * Drives an expandable list of download tasks split into two groups, each holding DownLoad
 * children that show name, version, progress and a status icon. Rows are built from
 * DownloadGroupLayout and DownloadItemLayout and reused through holders kept in the view tag. Taps
 * on a child's status icon change the task through the shared DownloadManager and report back by
 * sending numbered messages to the handler given to the constructor, which is also handed to the
 * manager. A tap on a child's left area toggles a single selected child; only that child shows its
 * delete panel, whose button also posts to the handler.
 */
package com.cw.platform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.listener.ImageCallback;
import com.cw.platform.login2.DownloadGroupLayout;
import com.cw.platform.login2.DownloadItemLayout;
import com.cw.platform.model.DownLoad;
import com.cw.platform.model.DownLoad.DownStatus;
import com.cw.platform.model.DownloadGroup;
import com.cw.platform.session.DownloadManager;
import com.cw.platform.session.ImageLoader;
import com.cw.platform.util.ApkInstaller;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds.DrawableIds;
import com.cw.platform.util.ResourceIds.StringRes;
import com.cw.platform.util.StringUtils;

import java.io.File;
import java.util.List;

public class DownloadAdapter extends BaseExpandableListAdapter {
	Context context;
	private List<DownloadGroup> groupItems;
	private ImageLoader imageLoader;
	protected Handler handler;
	DownloadManager downloadManager;
	/**
	 * selectedGroup and selectedChild together name the one child whose delete panel is open; -1
	 * in both means none.
	 */
	private int selectedGroup = -1;
	private int selectedChild = -1;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	public DownloadAdapter(Context context, Handler handler, List<DownloadGroup> downLoadItems) {
		this.context = context;
		this.groupItems = downLoadItems;
		this.handler = handler;
		this.imageLoader = new ImageLoader();
		// The manager comes from getInstance and is given the same handler the click listeners
		// below post to.
		this.downloadManager = DownloadManager.getInstance();
		this.downloadManager.updateHandler(handler);
	}

	public void updateGroups(List<DownloadGroup> downLoadItems) {
		groupItems = downLoadItems;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// The group count is fixed at two, matching the two branches in getGroupView, so
		// groupItems must hold at least two entries.
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose download list is null or empty reports no children.
		return (groupItems.get(groupPosition).getDownLoads() != null && !groupItems.get(
				groupPosition).getDownLoads().isEmpty()) ? groupItems.get(groupPosition)
				.getDownLoads().size() : 0;
	}

	public DownloadGroup getGroupItem(int groupPosition) {
		return groupItems.get(groupPosition);
	}

	public DownLoad getChildItem(int groupPosition, int childPosition) {
		return groupItems.get(groupPosition).getDownLoads().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, or 0 when there are no groups; with hasStableIds false the list
		// does not rely on them across data changes.
		return (groupItems != null && !groupItems.isEmpty()) ? groupPosition : 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return (groupItems.get(groupPosition).getDownLoads() != null && !groupItems
				.get(groupPosition).getDownLoads().isEmpty()) ? childPosition : 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			DownloadGroupLayout groupItem = new DownloadGroupLayout(context);
			// groupLayout is left null; only the icon, name and arrow views are bound.
			holder.groupLayout = null;
			holder.titleTipIv = groupItem.getTitleTipIv();
			holder.nameTv = groupItem.getNameTv();
			holder.expandIv = groupItem.getExpandIv();
			convertView = groupItem;
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// The arrow is set on every bind because a recycled group view may carry the other state.
		if (isExpanded) {
			holder.expandIv.setBackgroundResource(DrawableIds.arrowUp);
		} else {
			holder.expandIv.setBackgroundResource(DrawableIds.arrowDown);
		}
		if (groupPosition == 0) {
			holder.titleTipIv.setImageResource(DrawableIds.groupIconMain);
			// The group-specific format string gets that group's getCount() as its argument.
			holder.nameTv.setText(context.getResources().getString(
					StringRes.stringGroupCount0, getGroupItem(0).getCount()));
		} else if (1 == groupPosition) {
			holder.titleTipIv.setImageResource(DrawableIds.groupIconSecond);
			holder.nameTv.setText(context.getResources().getString(
					StringRes.stringGroupCount1, getGroupItem(1).getCount()));
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			DownloadItemLayout childItem = new DownloadItemLayout(context);
			holder.appIconIv = childItem.getAppIconIv();
			holder.nameTv = childItem.getNameTv();
			holder.versionTv = childItem.getVersionTv();
			holder.downloadBar = childItem.getDownloadBar();
			holder.downloadBarLayout = childItem.getDownloadBarLayout();
			holder.curDownTv = childItem.getCurDownTv();
			holder.sizeTv = childItem.getSizeTv();
			holder.statusTv = childItem.getStatusTv();
			holder.downTypeIv = childItem.getDownTypeIv();
			holder.downLoadDelLayout = childItem.getDownLoadDelLayout();
			holder.leftLayout = childItem.getLeftLayout();
			holder.downloadDelBtn = childItem.getDownloadDelBtn();
			convertView = childItem;
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Hidden first because a recycled row may come from the previously selected child; the
		// selection check further down shows it again only for the current selection.
		holder.downLoadDelLayout.setVisibility(View.GONE);
		final DownLoad downLoad = getChildItem(groupPosition, childPosition);
		holder.nameTv.setText(downLoad.getName());
		String version = downLoad.getVersion();
		holder.versionTv.setText("版本 " + version);
		holder.statusTv.setText(downLoad.getDownType().getShowText());
		holder.appIconIv.setImageResource(DrawableIds.defaultAppIcon);
		// The tag records which download this ImageView now shows; the callback compares it so a
		// bitmap arriving after the view was recycled to another row is dropped.
		holder.appIconIv.setTag(downLoad.getId());
		if (!StringUtils.isEmpty(downLoad.getIconUrl())) {
			Bitmap iconBmp = imageLoader.loadImage(holder.appIconIv, downLoad.getIconUrl(),
					downLoad.getId(), new ImageCallback() {
						@Override
						public void onImageLoaded(Bitmap imageBitmap, ImageView imageView,
								long imageId) {
							if (imageView != null && imageId == (Long) imageView.getTag()) {
								imageView.setImageBitmap(DensityUtil.toRoundedBitmap(imageBitmap,
										10));
							}
						}
					});
			// A non-null return is applied at once, rounded with the same radius 10 as the
			// callback path.
			if (iconBmp != null) {
				iconBmp = DensityUtil.toRoundedBitmap(iconBmp, 10);
				holder.appIconIv.setImageBitmap(iconBmp);
			}
		}
		// Progress is shown only when the total size is known. Example: 512 of 2048 bytes gives
		// 0.25, the bar at 25 when its max is 100, and the text Math.round(250) / 10f = "25.0%"; 1
		// of 3 gives 333 / 10f = "33.3%". The else branch clears values left by a recycled row and
		// skips dividing by zero.
		if (downLoad.getTotalSize() > 0) {
			float curPercent = (float) downLoad.getCurDown() / (float) downLoad.getTotalSize();
			holder.downloadBar.setProgress((int) (holder.downloadBar.getMax() * curPercent));

			holder.curDownTv.setText(Math.round(curPercent * 1000) / 10f + "%");
			String size = StringUtils.formatSize(downLoad.getCurDown()) + "/"
					+ StringUtils.formatSize(downLoad.getTotalSize());
			holder.sizeTv.setText(size);
		} else {
			holder.downloadBar.setProgress(0);
			holder.curDownTv.setText("");
			holder.sizeTv.setText("");
		}
		if (selectedGroup == groupPosition && selectedChild == childPosition) {
			holder.downLoadDelLayout.setVisibility(View.VISIBLE);
		}
		// These views are made visible on every bind because the finish case hides them and the
		// same view may next show an unfinished task.
		holder.downloadBarLayout.setVisibility(View.VISIBLE);
		holder.downloadBar.setVisibility(View.VISIBLE);
		holder.statusTv.setVisibility(View.VISIBLE);
		holder.curDownTv.setVisibility(View.VISIBLE);
		holder.versionTv.setVisibility(View.VISIBLE);
		switch (downLoad.getDownType()) {
		case start:
			holder.downTypeIv.setImageResource(DrawableIds.startIcon);
			break;
		case stop:
			holder.downTypeIv.setImageResource(DrawableIds.stopIcon);
			break;
		case finish:
			holder.downloadBar.setVisibility(View.INVISIBLE);
			holder.statusTv.setVisibility(View.GONE);
			holder.curDownTv.setVisibility(View.INVISIBLE);
			holder.versionTv.setVisibility(View.INVISIBLE);
			holder.downloadBarLayout.setVisibility(View.GONE);
			holder.downTypeIv.setImageResource(DrawableIds.installedIcon);
			// A finished row reuses sizeTv to show version and total size in place of the progress
			// text.
			String finishSize = version + " | " + StringUtils.formatSize(downLoad.getTotalSize());
			holder.sizeTv.setText("版本 " + finishSize);
			break;
		case wait:
			holder.downTypeIv.setImageResource(DrawableIds.waitIcon);
			break;
		default:
			break;
		}
		// The listener reads getDownType at click time. wait: the task is removed from the
		// manager, marked stop, and sent as message 54. stop: it is marked wait before startTask
		// and sent as message 55. start: only pauseTask is called, with no message here. finish:
		// the file named by the manager is looked up under AppConfig.downloadDir and installed, or
		// the absence is logged.
		holder.downTypeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (downLoad.getDownType()) {
				case wait:
					downloadManager.removeTask(downLoad);
					downLoad.setDownType(DownStatus.stop);
					Message msgwait = handler.obtainMessage(54);
					msgwait.obj = downLoad;
					msgwait.what = 54;
					handler.sendMessage(msgwait);
					break;
				case stop:
					downLoad.setDownType(DownStatus.wait);
					downloadManager.startTask(downLoad, context);
					Message msg = handler.obtainMessage(55);
					msg.obj = downLoad;
					msg.what = 55;
					handler.sendMessage(msg);
					break;
				case start:
					downloadManager.pauseTask(downLoad);
					break;
				case finish:
					String fileName = DownloadManager.getFileName(downLoad);
					File downloadFile = new File(AppConfig.downloadDir
							+ System.getProperty("file.separator") + fileName);
					if (downloadFile.exists()) {
						ApkInstaller.install(context, downloadFile.getPath());
					} else {
						Logger.i("install", "安装文件已不存在.");
					}
					break;
				default:
					break;
				}
			}
		});
		// Tapping the selected child again clears the selection to -1, -1; any other tap moves it
		// here, and setSelection redraws so the delete panel follows. Tapping the last child of
		// the second group also sends empty message 56.
		holder.leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.i("elv", groupPosition + "-" + childPosition);
				if (groupPosition == selectedGroup && childPosition == selectedChild) {
					setSelection(-1, -1);
				} else {
					setSelection(groupPosition, childPosition);
				}
				if ((groupPosition == 1) && (childPosition == getChildrenCount(1) - 1)) {
					handler.sendEmptyMessage(56);
				}
			}
		});
		// Nothing is deleted here; the task is handed to the handler as message 51.
		holder.downloadDelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(51);
				msg.what = 51;
				msg.obj = downLoad;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are reported as not selectable; selection is tracked by selectedGroup and
		// selectedChild instead.
		return false;
	}

	final static class GroupViewHolder {
		RelativeLayout groupLayout;
		ImageView titleTipIv;
		TextView nameTv;
		ImageView expandIv;
	}

	final class ChildViewHolder {
		TextView nameTv;
		ImageView appIconIv;
		TextView versionTv;
		ProgressBar downloadBar;
		FrameLayout downloadBarLayout;
		TextView curDownTv;
		TextView sizeTv;
		TextView statusTv;
		ImageView downTypeIv;
		RelativeLayout downLoadDelLayout;
		RelativeLayout leftLayout;
		Button downloadDelBtn;
	}

	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	/**
	 * Stores both indices and rebinds all visible rows; pass -1, -1 to clear.
	 */
	public void setSelection(int selGroup, int selChild) {
		selectedGroup = selGroup;
		selectedChild = selChild;
		notifyDataSetChanged();
	}

	public int getSelectedGroup() {
		return selectedGroup;
	}

	public int getSelectedChild() {
		return selectedChild;
	}

}
