/*
 * Backs a list of recommended apps. Each row shows an app's name, description, version and icon,
 * and has a download button. The adapter never touches the activity. All feedback, such as login
 * prompts, loading indicators, toasts and download state, goes out as RecommendActivity message
 * codes through the Handler it is given. A button click saves the app's cached icon and then calls
 * startDownload. startDownload uses the shared idle flag to turn away a second request while one
 * is pending. It checks local limits, asks the server for the download address through ApiClient,
 * and stores a DownLoad record that it hands to DownloadManager.
 */
package com.cw.platform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.activity.RecommendActivity;
import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseAppInfo;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds.DrawableIds;
import com.cw.platform.util.StringUtils;
import com.cw.platform.listener.ImageCallback;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.login2.AppItemView;
import com.cw.platform.model.App;
import com.cw.platform.model.DownLoad;
import com.cw.platform.net.NetUtils;
import com.cw.platform.session.ImageLoader;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.DownloadManager;
import com.cw.platform.session.DownloadRepository;
import com.cw.platform.session.ImageCache;
import com.cw.platform.session.RefreshDispatcher;
import com.cw.platform.session.RefreshDispatcher.RefreshType;

import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppAdapter extends BaseAdapter{
	
	/**
	 * Every status message this adapter emits is posted here as a RecommendActivity message code.
	 */
	private Handler handler;
	
	/*
	 * 下载
	 */
	private Object lock = new Object();
	/**
	 * Holds true while no download request is pending. startDownload sets it to false on entry.
	 * The validation exits, onError and the end of onSuccess set it back to true. While it is
	 * false, further clicks return at once.
	 */
	private AtomicBoolean idle = new AtomicBoolean(true);
	/**
	 * Shared loader instance; getView reads icons through it and the click handler reads its
	 * memory cache.
	 */
	private ImageLoader imageLoader;
	/**
	 * Per-adapter store that the download click writes the app's icon bitmap into, keyed by the
	 * icon URL.
	 */
	private ImageCache imageCache;
	
	private Context context;
	private List<App> apps;
	
	public AppAdapter(Context context, Handler handler, List<App> apps){
		this.context = context;
		this.handler = handler;
		this.apps = apps;
		imageLoader = ImageLoader.getInstance();
		imageCache = new ImageCache();
	}
	
	/**
	 * The list reference is stored as given, not copied, and notifyDataSetChanged makes the list
	 * redraw with it.
	 */
	public void setApps(List<App> apps) {
		this.apps = apps;
		this.notifyDataSetChanged();
	}
	
	public int getCount() {
		// A null or empty list both give zero rows, so the list can be bound before any data
		// arrives.
		return (apps != null && !apps.isEmpty()) ? apps.size() : 0;
	}

	public Object getItem(int position) {
		return getApp(position);
	}
	
	public App getApp(int position) {
		// Has no null or bounds check; callers must pass a position below getCount().
		return apps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder viewHolder = null;
		if(convertView == null) {
			viewHolder = new AppViewHolder();
			AppItemView itemLayout = new AppItemView(context);
			viewHolder.appIcon = itemLayout.getAppIconIv();
			viewHolder.name = itemLayout.getNameTv();
			viewHolder.version = itemLayout.getVersionTv();
			viewHolder.detail = itemLayout.getDetailTv();
			viewHolder.downloadButton = itemLayout.getDownIv();
			viewHolder.leftLayout = itemLayout.getLeftLayout();
			convertView = itemLayout;
			convertView.setTag(viewHolder);
		}
		else {
			// A recycled row already carries its holder in the tag, so the child views are not
			// looked up again.
			viewHolder = (AppViewHolder)convertView.getTag();
		}
		
		App app = getApp(position);		
		viewHolder.name.setText(app.getName());
		viewHolder.detail.setText(app.getDescription());
		viewHolder.version.setText("版本"+ app.getVersion());
		
		// Resets to the default icon first, because a recycled row would otherwise keep showing
		// the previous app's image.
		viewHolder.appIcon.setImageResource(DrawableIds.defaultAppIcon);
		// Stores the app id as the tag so the asynchronous callback can tell whether this view
		// still belongs to the app it loaded for.
		viewHolder.appIcon.setTag(app.getId());
		
		if(!StringUtils.isEmpty(app.getIconUrl())){
			Bitmap iconBmp = imageLoader.loadImage(viewHolder.appIcon, app.getIconUrl(), app.getId(), false, 
					new ImageCallback() {
						@Override
						public void onImageLoaded(Bitmap imageBitmap, ImageView imageView, long id) {
							// Drops the bitmap if the view was rebound in the meantime. For
							// example, an icon loaded for id 7 is ignored once the tag has become
							// 12.
							if(imageView != null && id ==(Integer) imageView.getTag()){
								imageView.setImageBitmap(imageBitmap);
							}
						}
					});
			
			// A bitmap returned directly is shown at once; otherwise the default icon stays unless
			// the callback sets one.
			if (iconBmp != null) {
				viewHolder.appIcon.setImageBitmap(iconBmp);
			}
		}
		
		// A new listener is attached on each bind and captures this row's app, so a recycled row
		// downloads the app it now shows.
		viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Without a login token, the host is asked to handle the login and no download
				// starts.
				if (StringUtils.isEmpty(AccountCache.getLoginInfo(context).getToken())) {
					// not logged in
					handler.sendEmptyMessage(RecommendActivity.MSG_LOGIN_REQUIRED);
					return;
				}

				// The memory cache holds references whose referent can be cleared, so the inner
				// bitmap is checked for null before it is saved under the icon URL.
				if (imageLoader.getMemoryCache() != null && imageLoader.getMemoryCache().get(app.getIconUrl()) != null) {
					Bitmap cache = imageLoader.getMemoryCache().get(app.getIconUrl()).get();
					if (cache != null) {
						imageCache.saveBitmap(imageLoader.getMemoryCache().get(app.getIconUrl()).get(), app.getIconUrl());
					}
				}

				
				startDownload(app);
			}
		});
		
		// A listener that does nothing makes the left area clickable, so taps there are handled by
		// it and have no effect.
		viewHolder.leftLayout.setOnClickListener(emptyClickListener);
		
		return convertView;
	}
	
	private View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			return;
		}
	};

	/**
	 * 开始异步下载,首先检测下载数据的合法性,
	 * 如果符合条件,去服务器请求下载信息,
	 * 先检查下载任务数或任务是否已存在,放入下载队列,更新下载中界面,刷新下载数
	 */
	private void startDownload(App app) {
		// Returns at once while another request is pending; this is checked before the lock is
		// taken.
		if (idle.get() == false) {
			return;
		}
		synchronized (lock) {
			idle.set(false);
			// The loading indicator is shown first, and each early return below hides it again and
			// restores idle.
			handler.sendEmptyMessage(RecommendActivity.MSG_SHOW_LOADING);
			
			// A null app or a negative id is treated as bad data.
			if (app == null || app.getId() < 0) {
				Logger.i("download", "下载数据出错...");
				showToast("数据出错.");
				handler.sendEmptyMessage(RecommendActivity.MSG_HIDE_LOADING);
				idle.set(true);
				return;
			}
			
			// Refuses a new task once 5 or more are stored. Both this limit and the duplicate
			// check run again in onSuccess, after the server replies.
			if (DownloadRepository.getInstance(context).getDownloadCount() >= 5) {
				showToast("已达下载任务最大数.");
				handler.sendEmptyMessage(RecommendActivity.MSG_HIDE_LOADING);
				idle.set(true);
				return;
			}
			
			if (DownloadRepository.getInstance(context).existsApp(app.getId())) {
				Logger.i("download", "任务已存在...");
				showToast("任务已存在.");
				handler.sendEmptyMessage(RecommendActivity.MSG_HIDE_LOADING);
				idle.set(true);
				return;
			}
			
			ApiClient.requestDownload(context, 
					AccountCache.getLoginInfo(context).getUserId(),
					AccountCache.getLoginInfo(context).getToken(), 
					app.getId(),
					app.getDownloadUrl(), 
					new ResultCallback() {
						
						@Override
						public void onSuccess(BaseResponse result) {
							
							if (result instanceof ResponseAppInfo) {
								
								ResponseAppInfo product = (ResponseAppInfo)result;
								
								// Re-checks using the app id returned by the server, not the one
								// in the list.
								if (DownloadRepository.getInstance(context).existsApp(product.getAppId())) {
									Logger.i("download", "任务已存在,取消...");
									handler.sendEmptyMessage(RecommendActivity.MSG_HIDE_LOADING);
									idle.set(true);
									return;
								}
								
								if (DownloadRepository.getInstance(context).getDownloadCount() >= 5) {
									showToast("已达下载任务最大数.");
									Logger.i("download", "已达下载任务最大数.取消...");
									handler.sendEmptyMessage(RecommendActivity.MSG_HIDE_LOADING);
									idle.set(true);
									return;
								}
								
								try{
									// Any exception from building the URL or reading the content
									// length lands in the catch and shows a failure toast.
									URL url = new URL(product.getUrl());
									long length = NetUtils.getContentLength(url);
									
									DownLoad down = new DownLoad();
									
									down.setIconUrl(app.getIconUrl());
									down.setName(app.getName());
									down.setDownType(DownLoad.DownStatus.wait);
									down.setVersion(app.getVersion());
									down.setTotalSize(length);
									down.setDownUrl(product.getUrl());
									down.setAppId(app.getId());
									down.setCurDown(0L);
									
									// insert returns the new row id. Only a positive id starts the
									// task, and that id is set on the record before it goes to
									// DownloadManager.
									long id = DownloadRepository.getInstance(context).insert(down);
									
									if (id > 0) {
										down.setId(id);
										down.setDownType(DownLoad.DownStatus.wait);
										DownloadManager.getInstance().startTask(down, context);
										// download started
										handler.sendEmptyMessage(RecommendActivity.MSG_DOWNLOADING);
									} else {
										Logger.i("download", "插入数据库失败");
									}
									
								} catch(Exception e) {
									Logger.e("download", "下载地址出错="+e.getMessage());
									showToast("下载失败.");
								}
								
								// Reached after a started task, a failed insert and the catch
								// alike, so idle and the loading indicator are restored in all
								// three cases before the download-count tab is refreshed.
								idle.set(true);
								handler.sendEmptyMessage(RecommendActivity.MSG_HIDE_LOADING);
								
								RefreshDispatcher.notifyTab(RefreshType.tab_down_count);
							}
						}
						
						@Override
						public void onError(int code, String msg) {
							showToast("下载失败.");
							handler.sendEmptyMessage(RecommendActivity.MSG_HIDE_LOADING);
							idle.set(true);
						}
					});
		}
	}
	
	/**
	 * MSG_SHOW_TEXT carries the toast text in obj.
	 */
	private void showToast(String string) {
		Message msg = handler.obtainMessage(RecommendActivity.MSG_SHOW_TEXT);
		msg.what = RecommendActivity.MSG_SHOW_TEXT;
		msg.obj = string;
		handler.sendMessage(msg);
	}
	
	/**
	 * Caches the child views of one AppItemView so that rebinding a recycled row only sets values.
	 */
	final class AppViewHolder {
        ImageView appIcon; //图标
        TextView name; //应用名
        TextView version; //版本号
        TextView detail; //详情
        ImageView downloadButton; //下载按钮
        RelativeLayout leftLayout;
	}
}
