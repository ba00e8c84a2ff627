/*
 * Keeps process-wide static copies of the login info, init config, channel config, server id and
 * two payment strings, and backs most of them with Prefs. Each getter that takes a Context loads
 * its value from Prefs the first time it finds its field null. Each save writes Prefs first and
 * then replaces the field, so later reads return the saved object without parsing it again.
 * Persisted values are stored as strings, and a null argument is stored as an empty string. The
 * synchronized methods lock on the class, but the channel config and server id accessors do not.
 */
package com.cw.platform.session;

import android.content.Context;

import com.cw.platform.account.ResponseChannels;
import com.cw.platform.account.ResponseConfig;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.StringUtils;
import com.cw.platform.listener.InitHandler;

/**
 * 账号缓存类。
 * 
 * 
 */
public class AccountCache {
    
    /**
     * Null until saveLogin runs or getLoginInfo first loads it. saveLogin(null) sets it back to
     * null, so the next getLoginInfo rebuilds it from Prefs.
     */
    private static ResponseLogin loginInfo;
    
    private static ResponseChannels channelConfig;
    
    private static ResponseConfig initInfo;
    
    private static String serverId;
    
    private static String partnerList;
    
    private static String payPoint;

    
    /**
     * 持久化账号信息。
     * 
     * @param context 上下文
     * @param login 登录信息
     */
    public synchronized static void saveLogin(Context context, ResponseLogin login) {
        if (login != null) {
            // getLoginInfo rebuilds the login by passing this string to the ResponseLogin(String)
            // constructor, so toString and that constructor must use the same format.
            Prefs.getInstance(context).putString("account_info", login.toString());
        } else {
            Prefs.getInstance(context).putString("account_info", "");
        }
        
        loginInfo = login;
    }
    
    
    /**
     * 获取持久化的MyCard支付平台列表
     * @param context
     * @return
     */
    public synchronized static String getPartnerList(Context context) {
        // The value is read only while the field is null. A stored empty string is then cached as
        // "" and not read again. After savePartnerList(null) the field is null, so the next call
        // reads the stored "" back.
        if (partnerList == null) {
        	partnerList = Prefs.getInstance(context).getString("SAVE_MYCARD_PARTNERLIST", "");
        }
        
        return partnerList;
    }
    
    /**
     * 持久化MyCard支付平台列表。
     * @param context
     * @param PartnerData
     */
    public synchronized static void savePartnerList(Context context,String PartnerData) {
        if (PartnerData != null) {
            Prefs.getInstance(context).putString("SAVE_MYCARD_PARTNERLIST", PartnerData);
        } else {
            Prefs.getInstance(context).putString("SAVE_MYCARD_PARTNERLIST", "");
        }
        
        // The field takes the argument exactly as given, including null.
        partnerList = PartnerData;
    }

    /**
     * 获取持久化的MyCard支付点面值
     * @param context
     * @return
     */
    public synchronized static String getPayPoint(Context context) {
        if (payPoint == null) {
        	payPoint = Prefs.getInstance(context).getString("SAVE_MYCARD_PAYPOINT", "");
        }
        
        return payPoint;
    }
    
    /**
     * 持久化MyCard支付点面值。
     * @param context
     * @param PayPointData
     */
    public synchronized static void savePayPoint(Context context,String PayPointData) {
        // Same pattern as savePartnerList: a null argument is stored in Prefs as "", while the
        // field becomes null.
        if (PayPointData != null) {
            Prefs.getInstance(context).putString("SAVE_MYCARD_PAYPOINT", PayPointData);
        } else {
            Prefs.getInstance(context).putString("SAVE_MYCARD_PAYPOINT", "");
        }
        
        payPoint = PayPointData;
    }
    
    /**
     * 
     * setChannelConfig(设置渠道配置缓存)
     * 
     */
    public static void setChannelConfig( ResponseChannels ucchannelConfig) {
        // Not synchronized and not persisted, so the value is lost when the process ends.
        channelConfig=ucchannelConfig;
    }
    /**
     * 
     * getLoginInfo(获取账号信息)
     * 
     * @param context 上下文
     * @return 账号信息
     */
    public synchronized static ResponseLogin getLoginInfo(Context context) {
        if (loginInfo == null) {
        	String loginStr = Prefs.getInstance(context).getString("account_info", "");
            // This always produces a non-null object, even when nothing was saved, so callers such
            // as isLoggedIn can use the result without a null check.
            loginInfo = new ResponseLogin(loginStr);
        }
        
        return loginInfo;
    }
    /**
     * 
     * getChannelConfig(获取渠道配置缓存)
     * 
     */
    public static ResponseChannels getChannelConfig() {
        // Callers never get null here. clearCache sets the field to null, so the next call creates
        // a fresh, empty ResponseChannels.
        if(channelConfig ==null){
            channelConfig=new ResponseChannels();
        }
        return channelConfig;
    }
    
    public static String getServerId() {
        return serverId;
    }
    
    public static void setServerId(String serverID) {
        AccountCache.serverId=serverID;
    }

    
    public synchronized static ResponseConfig getInitInfo(Context context) {
        if (initInfo == null) {
            String initStr = Prefs.getInstance(context).getString("init_info", "");
            // applyInitSettings runs only when the config is loaded from Prefs here. A config set
            // through saveInitInfo is cached without it.
            initInfo = new ResponseConfig(initStr);
            
            // 应用初始化信息
            InitHandler.applyInitSettings(initInfo);
        }
        
        return initInfo;
    }
    
    /**
     * 
     * saveInitInfo(持久化初始化信息)
     *
     * @param init
     */
    public synchronized static void saveInitInfo(Context context, ResponseConfig init) {
        if (init != null) {
            Prefs.getInstance(context).putString("init_info", init.toString());
        } else {
            Prefs.getInstance(context).putString("init_info", "");
        }
        
        initInfo = init;
    }
    /**
     * 
     * isLoggedIn(判断当前用户是否已经登录)
     *
     */
    public static boolean isLoggedIn(Context context) {
        // Logged in means the cached login has a non-empty session id. This may read Prefs through
        // getLoginInfo on first use.
        return !(StringUtils.isEmpty(AccountCache.getLoginInfo(context).getSessionId()));
    }
    
    /**
     * 
     * clearCache(清除缓存)
     *
     */
    public static void clearCache(Context context) {
        // This empties the stored login, the stored init string and the channel config. The
        // in-memory initInfo, serverId, partnerList and payPoint stay set, so getInitInfo keeps
        // returning its old object until saveInitInfo replaces it.
        AccountCache.saveLogin(context, null);
        // 清除持久化的初始化信息
        Prefs.getInstance(context).putString("init_info", "");
        channelConfig=null;
    }
}
