/*
 * Shows a paged list of recommended apps, with an about page reachable from the title bar. Which
 * of the two was last open is kept in Prefs under "save_recmd_page" ("recmd" or "about"), so
 * onCreate and onResume can restore it. Pages are fetched by requestProducts through ApiClient,
 * and the success callback posts each ResponseApps to the handler. The handler appends the page to
 * products, refreshes the shared AppAdapter and advances currentPage. The activity registers with
 * RefreshDispatcher in onCreate and unregisters in onDestroy, and each refresh it receives may
 * raise a one-time bind-phone prompt.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseApps;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.adapter.AppAdapter;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.login2.AboutView;
import com.cw.platform.login2.RecommendListView;
import com.cw.platform.model.App;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.RefreshDispatcher;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.Logger;
import com.cw.platform.util.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏推荐
 */

public class RecommendActivity extends BaseActivity implements View.OnClickListener, RefreshDispatcher.RefreshListener {

	protected static final String TAG = RecommendActivity.class.getSimpleName();
	protected static final String EXTRA_APP = "key_app";

	private RecommendListView recommendView;
	private AboutView aboutView;

	private Button leftButton, rightButton;

	/**
	 * 0 while the app list is shown and 1 while the about page is shown; onSaveInstanceState and
	 * the back key branch on it.
	 */
	private int pageState = 0;

	/**
	 * loading blocks a second load-more request while one is pending; scrollToTop makes the first
	 * delivered page jump the list to row 0, then is cleared.
	 */
	private boolean loading, scrollToTop;
	private Button loadMoreButton;

	public static final int MSG_DOWNLOADING = 36;
	public static final int MSG_LOGIN_REQUIRED = 37;

	public static final int MSG_PRODUCTS_LOADED = 34;
	private List<App> products;

	private AppAdapter productAdapter;

	/**
	 * Next page number to request, starting at 1; it is read where the request is built and
	 * advanced on the UI thread when a page arrives.
	 */
	private volatile int currentPage = 1;
	public static final int MSG_SHOW_TEXT = 38;
	public static final int MSG_SHOW_LOADING = 39;
	public static final int MSG_HIDE_LOADING = 40;

	/**
	 * The same handler is handed to every AppAdapter, and the public MSG_ codes let other code
	 * post toasts and loading indicators here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PRODUCTS_LOADED:
				ResponseApps appsPage = (ResponseApps) msg.obj;
				// A page with a null app list is ignored, so neither the list nor currentPage
				// changes.
				if (appsPage.getApps() != null) {
					RecommendActivity.this.products.addAll(appsPage.getApps());
					if (null == productAdapter) {
						productAdapter = new AppAdapter(RecommendActivity.this, handler, RecommendActivity.this.products);
						recommendView.getRecommendLv().setAdapter(productAdapter);
					} else {
						productAdapter.setApps(RecommendActivity.this.products);
					}

					if (scrollToTop) {
						recommendView.getRecommendLv().setSelection(0);
						scrollToTop = false;
					}

					// With totalPage 3, page 1 moves currentPage to 2 and shows the footer, page 2
					// moves it to 3, and page 3 equals currentPage so the footer is hidden; with
					// totalPage 1 the footer never appears.
					if (appsPage.getTotalPage() == currentPage) {
						loadMoreButton.setVisibility(View.GONE);
					} else {
						currentPage++;
						loadMoreButton.setVisibility(View.VISIBLE);
					}
				}
				break;
			case MSG_DOWNLOADING:
				showToast("下载中...");
				break;
			case MSG_LOGIN_REQUIRED:
				showToast("请登录后下载.");
				break;
			case MSG_SHOW_TEXT:
				String text = (String) msg.obj;
				showToast(text);
				break;
			case MSG_SHOW_LOADING:
				showLoading(null);
				break;
			case MSG_HIDE_LOADING:
				hideLoading();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before any setContentView call, which both branches below
		// make.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Logger.i(TAG, "onCreate");
		recommendView = new RecommendListView(RecommendActivity.this);
		rightButton = recommendView.getBarView().getRightBtn();
		if (AppConfig.hideAbout) {
			recommendView.getBarView().getRightBtn().setVisibility(View.GONE);
		}
		// Defaults to the list when nothing was saved.
		String pages = Prefs.getInstance(this).getString("save_recmd_page", "recmd");

		if ("about".equals(pages)) {
			showAboutPage();
		} else {
			setContentView(recommendView);
		}

		// From here until onDestroy, refresh events reach onRefresh.
		RefreshDispatcher.setDownloadListener(this);
	}

	/**
	 * loadMoreButton is created inside showRecommendList, so every caller runs that method first.
	 */
	private void bindListeners() {
		rightButton.setOnClickListener(this);
		loadMoreButton.setOnClickListener(this);
	}

	/**
	 * 获取游戏列表
	 */
	private void showRecommendList() {
		// Later visits, such as returning from the about page or resuming, rebind the already
		// loaded list without a new request.
		if (productAdapter != null && products != null) {
			Logger.i(TAG, "获取缓存内容推荐列表");
			productAdapter.setApps(products);
		} else {
			// First visit: the footer stays hidden until a page reports more pages, and the
			// adapter starts on an empty list that incoming pages are appended to.
			loadMoreButton = new Button(this);
			loadMoreButton.setText("加载更多...");
			recommendView.getRecommendLv().addFooterView(loadMoreButton);
			loadMoreButton.setVisibility(View.GONE);
			products = new ArrayList<App>();

			productAdapter = new AppAdapter(RecommendActivity.this, handler, products);
			recommendView.getRecommendLv().setAdapter(productAdapter);
			scrollToTop = true;
			requestProducts();
		}

	}

	/**
	 * Views are not touched here; the response goes to the UI thread through the handler, and
	 * loading is cleared after the message is queued.
	 */
	private synchronized void requestProducts() {
		ApiClient.requestApps(this, currentPage, new ResultCallback() {
			@Override
			public void onSuccess(BaseResponse response) {
				// Only a ResponseApps result is forwarded.
				if (response instanceof ResponseApps) {
					ResponseApps responseProducts = (ResponseApps) response;
					Message msg = handler.obtainMessage();
					msg.obj = responseProducts;
					msg.what = MSG_PRODUCTS_LOADED;
					handler.sendMessage(msg);
					loading = false;
				}
			}

			@Override
			public void onError(int errorCode, String msg) {
				loading = false;
				// The error dialog has to be shown from the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showDialog(1);
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each branch compares against the button instance captured when the current page was
		// built.
		if (v.equals(rightButton)) { // about
			showAboutPage();
		} else if (v.equals(leftButton)) { // recommendation list
			// Returning to the list also records "recmd", so a later restore opens the list.
			pageState = 0;
			Prefs.getInstance(this).putString("save_recmd_page", "recmd");
			setContentView(recommendView);
			showRecommendList();
			bindListeners();
		} else if (v.equals(loadMoreButton)) {
			// Taps while a request is outstanding only show a toast.
			if (!loading) {
				loading = true;
				requestProducts();
			} else {
				showToast("加载中...");
			}
		}
	}

	/**
	 * 关于页面
	 */
	private void showAboutPage() {

		// A fresh AboutView is built on every visit, so leftButton is re-captured and its listener
		// rebound each time.
		aboutView = new AboutView(RecommendActivity.this);
		leftButton = aboutView.getBarView().getLeftBtn();
		leftButton.setOnClickListener(this);
		pageState = 1;
		setContentView(aboutView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageState = 0;
		Logger.i(TAG, "onDestroy");
		// Stops the dispatcher from calling back into the destroyed activity.
		RefreshDispatcher.setDownloadListener(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.i(TAG, "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.i(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		// Only the list is rebuilt here; when "about" was saved, the page set in onCreate stays.
		String pages = Prefs.getInstance(this).getString("save_recmd_page", "recmd");

		if ("recmd".equals(pages)) {
			pageState = 0;
			setContentView(recommendView);
			showRecommendList();
			bindListeners();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.i(TAG, "onStop");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.i(TAG, "onsave=" + pageState);

		// Only "about" is written here; "recmd" is written by the back key and by the about page's
		// left button.
		if (pageState != 0) {
			Prefs.getInstance(this).putString("save_recmd_page", "about");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getRepeatCount() == 0)) {
			// Back on the about page returns to the list instead of leaving.
			if (pageState != 0) {
				pageState = 0;
				setContentView(recommendView);
				showRecommendList();
				bindListeners();
				Prefs.getInstance(this).putString("save_recmd_page", "recmd");
			} else {

				// Back on the list returns to the platform screen and resets the saved page, so
				// the next launch starts on the list; the event is consumed in both cases.
				PlatformActivity.backToPlatform(RecommendActivity.this);
				finish();
				Prefs.getInstance(this).putString("save_recmd_page", "recmd");
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void showBindPhoneTip() {

		boolean tipbind = Prefs.getInstance(this).getBoolean("tip_bind_phone", false);
		// Skipped when the tip was already shown, when the phone is already bound, or when the
		// login type is not chuangwan.
		if (tipbind || AccountCache.getLoginInfo(this).isBandPhoneFlag() || !ResponseLogin.LoginType.chuangwan.equals(AccountCache.getLoginInfo(this).getLoginType())) {

			return;
		}

		// The flag is set before the dialog appears, so the tip shows at most once until something
		// resets tip_bind_phone.
		Prefs.getInstance(this).putBoolean("tip_bind_phone", true);

		showAlertDialog(false, 0, "注意", "你的账号尚未绑定手机,忘记密码或账号被盗时将无法通过手机找回密码.", "立即绑定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				Bundle pageBundle = new Bundle();
				pageBundle.putInt("intent_page", 130);
				openActivity(RecommendActivity.this, BindPhoneActivity.class, pageBundle);
			}
		}, "稍后绑定", new DialogInterface.OnClickListener() {

			// The later option takes no action of its own.
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});

	}

	@Override
	public void onRefresh(RefreshDispatcher.RefreshType refreshType) {

		// The tip opens a dialog, so it is moved onto the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				showBindPhoneTip();
			}
		});
	}
}
