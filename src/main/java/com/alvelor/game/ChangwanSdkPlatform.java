/*
 * Connects the game's native layer to the CwPlatform SDK. initSDK reads the app id, sign key and
 * packet id, then starts the SDK on the main thread; on success it installs login and pay
 * listeners that report back through RelayNative. Every SDK call is posted to the main looper, so
 * the public methods return before that work runs. Three flags hold the shared state: mbUpdate
 * gates login on a successful init, mbLogined gates enter and drops repeat login callbacks, and
 * mbInGame records that loginComplete ran.
 */
package com.alvelor.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cw.platform.open.CwCallbackListener;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwLoginListener;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.widget.FloatWindowManager;
import com.alvelor.base.ISdkPlatform;
import com.alvelor.impt.RelayNative;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangwanSdkPlatform extends ISdkPlatform{
	/**
	 * Filled by readConfig. A value stays an empty string when the config JSON lacks its key.
	 */
	private String mAppId = "";
	private String mPacketId = "";
	private String mAppKey = "";
	private String mSignKey = "";
	/**
	 * Set by the SDK login listener and cleared by login() and logout(); enter() refuses to run
	 * while it is false.
	 */
	private boolean mbLogined = false;
	private boolean mbInGame = false;
	/**
	 * True only after the SDK init callback reports CW_SUCCESS and until onDestroy; login() opens
	 * the SDK login view only while it is set.
	 */
	private boolean mbUpdate = false;
	public void readConfig(String strInfo)
	{
		try
		{
			// The packet id comes first from the first line of the cw_packetid.txt asset. A
			// missing asset is logged, and the JSON value is used instead.
			InputStreamReader inputReader = new InputStreamReader(sContext.getAssets().open("cw_packetid.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			mPacketId = bufReader.readLine();
			inputReader.close();
		}
		catch (Exception e) {
			RelayNative.LogMsg("ChannleId Error!");
		}
		try
		{
        	// getString throws when a key is absent, so a missing key skips every later read. For
        	// example, without signKey, mAppId and mAppKey are set, but mSignKey stays empty and
        	// packetId is never read.
        	JSONObject jsonObject = new JSONObject(strInfo);       
        	mAppId = jsonObject.getString("appId");
        	mAppKey = jsonObject.getString("appKey");
        	mSignKey = jsonObject.getString("signKey");
        	// readLine returns null for an empty asset, so both null and empty fall back to the
        	// JSON packetId.
        	if(mPacketId==null||mPacketId.length()<=0)
        	{
        		mPacketId = jsonObject.getString("packetId");	
        	}
        } catch (JSONException e) {
        	RelayNative.LogMsg("parse sdk param error");
        }
	}
	private void registerSdkFunc() {
	    msetSdkFunc.add(SdkFuncTypes.COMBINE_LOGIN_COMPLETE_PARAM);
    }
	@Override
    public void initSDK(Activity aActivity, String strInfo, Bundle savedInstanceState)
	{
		super.initSDK(aActivity, strInfo, savedInstanceState);
		readConfig(strInfo);
		registerSdkFunc();
		// The SDK init is posted to the main looper, so initSDK returns before the SDK starts. A
		// login() that arrives before the callback finds mbUpdate false and only logs.
		final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()); 
		handler.post(new Runnable() { 
			public void run() { 
				CwPlatform.getInstance().initSDK(
                        sContext, mAppId,mSignKey, 1,  mPacketId,
                        new CwCallbackListener() {

                            @Override
                            public void callback(int code) {
                                // Only CW_SUCCESS marks the SDK ready and installs the listeners. On
                                // any other result mbUpdate stays false, and login() only logs.
                                switch (code) {
                                    case CwErrorCode.CW_SUCCESS:
                                		mbUpdate = true;
                                		CwPlatform.getInstance().setLoginListener(new CwLoginListener() {
                                            @Override
                                            public void callback(CwLogin login) {
                                                // Callbacks that arrive while mbLogined is set are
                                                // ignored until login() or logout() clears it.
                                                if (!mbLogined) {
                                                    String strUserId = login.getOpenId();
                                                    String strName = login.getUsername();
                                                    // The relayed JSON carries the open id as userId
                                                    // plus the user name. The message is still sent if a
                                                    // put throws.
                                                    JSONObject loginJson=new JSONObject();
                                                    try {
                                                        loginJson.put("userId", strUserId);
                                                        loginJson.put("userName", strName);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                	mbLogined = true;
                                                	RelayNative.OnLogin(0, loginJson.toString());
                                                	// Once logged in, the SDK's floating toolbar shows over the game when init enables it.
                                                	new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                		public void run() {
                                                			if (AccountCache.getInitInfo(sContext).isBuoyFlag()) {
                                                				FloatWindowManager.getInstance(sContext).show();
                                                			}
                                                		}
                                                	});
                                                }
                                            }
                                        });

                                        // Cancel and logout callbacks from the SDK have empty
                                        // bodies, so they leave mbLogined and mbInGame unchanged;
                                        // only logout() clears them.
                                        CwPlatform.getInstance().setCancelLogListener(new CwCallbackListener() {

                                            @Override
                                            public void callback(int code) {

                                            }
                                        });

                                        CwPlatform.getInstance().setLogoutListener(new CwCallbackListener() {

                                            @Override
                                            public void callback(int code) {

                                            }
                                        });

                                        CwPlatform.getInstance().setPayResultListener(new CwCallbackListener() {

                                            @Override
                                            public void callback(int code) {
                                            	switch (code) {
													// Only CW_PAY_FINISH is relayed, and always as success.
													// Other codes produce no OnPay.
													case CwErrorCode.CW_PAY_FINISH:
													try {
														JSONObject jsonRes = new JSONObject();
														jsonRes.put("ret", true);
														RelayNative.OnPay(jsonRes.toString());
													} catch (JSONException e) {
														e.printStackTrace();
													}
													break;
												}
                                            }
                                        });
                                        break;
                        
                                }
                            }

                        });
			} 
		}); 
	}
	@Override
	public int login(String strInfo)
	{
		// Flags are reset whenever the user is logged in. A repeat login before loginComplete
		// clears mbLogined, so the next SDK login callback is passed on.
		if (mbLogined) {
			mbLogined = false;
			mbInGame = false;
        }
		// The login view opens on the main thread. The return value is 0 even when the SDK was not
		// initialized, so callers cannot tell from it whether the view appeared.
		final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (mbUpdate) {
                	CwPlatform.getInstance().cwLoginView(sContext);
                } else {
                	RelayNative.LogMsg("Not Init SDK");
                }
            }
        });
		return 0;
	}
	
	@Override
	public void onDestroy()
	{
		// The release result is ignored. mbUpdate is cleared right after the release request, so a
		// later login() only logs.
		CwPlatform.getInstance().releaseRes(sContext, new CwCallbackListener() {

            /**
             * 释放资源结束后执行该回调
             */
            @Override
            public void callback(int result) {
            }
        });
		mbUpdate = false;
	}
	
	public boolean isLogined()
	{
		return mbLogined;
	}
	
	@Override
    public void loginComplete(String strData){
		super.loginComplete(strData);
		// mbInGame is set before the posted task runs, whether or not any game data is then sent.
		mbInGame = true;
		final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()); 
		handler.post(new Runnable() { 
			public void run() { 
				// Without a server name nothing is reported to the SDK. strServerId must parse as
				// an integer, and strUserName is passed in the slot marked as role ID.
				if (mLoginInfo.strServerName != null
						&& !mLoginInfo.strServerName.equals("")) {
					int IsFirstLogin = 1;//表示不是第一次登陆
					if (mLoginInfo.bIsFirstLogin) {
						IsFirstLogin = 2;//表示第一次登陆
					}
	        		 
	        		CwPlatform.getInstance().collectGameData(
	                      		 sContext, // 调用插入代码的Activity
	                        IsFirstLogin, //是否首次登录游戏, 1：不是 2：是
	                        Integer.valueOf(mLoginInfo.strServerId), // 服务器ID
	                        mLoginInfo.strUserName,  // 角色ID
	                        mLoginInfo.strUserLevel, // 角色等级
	                        mLoginInfo.strServerName // 服务器名称
	                    );
                }
	        } 
	    });
	}
	@Override
	public int logout()
	{
		// Only local flags change; no SDK call is made here.
		mbLogined = false;
		mbInGame = false;
		return 0;
	}
	@Override
	public int pay(String strDescript)
	{
		// A negative result from the base pay stops here with -1. Otherwise mPayDescInfo is read
		// later on the main thread.
		if (super.pay(strDescript) < 0) {
			return -1;
		}
		
		final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()); 
		handler.post(new Runnable() { 
			public void run() { 
				// Integer division by 100 with a floor of 1. A strGoodsPrice of "650" gives 6, and
				// "50" gives 0, which is raised to 1.
				int nMoney = Integer.valueOf(mPayDescInfo.strGoodsPrice)/100;
				if (nMoney <= 0) {
					nMoney = 1;
				}
				// Joins account id and order id with a colon: account "a1" and order "o9" give
				// "a1:o9".
				String strExt = mPayDescInfo.strAccountId + ":" + mPayDescInfo.strOrderId;
				CwPlatform.getInstance().enterPayCenterView(sContext, Integer.valueOf(mPayDescInfo.strServerId), strExt, nMoney, mPayDescInfo.strGoodName);
	        } 
	    });
		return 0;
	}
	@Override
	public int enter(String strCode) {
		// enter needs a prior SDK login; otherwise it returns -1 and nothing is posted.
		if (!mbLogined) {
			return -1;
		}
		
		final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()); 
		handler.post(new Runnable() { 
			public void run() { 
				// Only "userCenter" opens a view. Any other code does nothing, yet still returns
				// 0.
				if (strCode.equals("userCenter")) {
					CwPlatform.getInstance().enterCwPlatformView(sContext);
				}
	        } 
	    });
		return 0;
	}
}
