/*
 * Static hub that holds one listener each for the tab, download and auto-log refresh channels and
 * forwards RefreshType events to them. Setting a listener replaces the previous one and clearing
 * sets it to null, so only the most recently registered listener receives events.
 */
package com.cw.platform.session;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要用来控制更新操作
 */
public class RefreshDispatcher {

    protected static List<RefreshListener> listeners = new ArrayList<RefreshListener>();

    private static RefreshListener tabListener = null;

    private static RefreshListener downloadListener = null;

    private static RefreshListener autoLogListener = null;

    public static void setAutoLogListener(RefreshListener autoLogListener)
    {
        RefreshDispatcher.autoLogListener=autoLogListener;
    }
    public static void clearAutoLogListener()
    {
        autoLogListener=null;
    }
    public static void setTabListener(RefreshListener listener) {
        RefreshDispatcher.tabListener = listener;
    }

    public static void clearTabListener() {
        RefreshDispatcher.tabListener = null;
    }

    public static void setDownloadListener(RefreshListener listener) {
        RefreshDispatcher.downloadListener = listener;
    }

    public static void clearDownloadListener() {
        RefreshDispatcher.downloadListener = null;
    }

    /**
     * The listener is copied into a local before the thread starts, so a clear after this point
     * still lets this notification through. onRefresh runs on a new thread, so a listener that
     * touches views must post back to the main thread. With no listener the event is dropped, not
     * queued.
     */
    public static void notifyTab(final RefreshType refreshType) {
        final RefreshListener listener = RefreshDispatcher.tabListener;
        if (null != listener) {
            new Thread() {
                public void run() {
                    listener.onRefresh(refreshType);
                };
            }.start();

        }
    }

    public static void notifyDownload(final RefreshType refreshType) {
        final RefreshListener listener = RefreshDispatcher.downloadListener;
        if (null != listener) {

            new Thread() {
                public void run() {
                    listener.onRefresh(refreshType);
                };
            }.start();

        }
    }
    public static void notifyAutoLog(final RefreshType refreshType) {
        final RefreshListener listener = RefreshDispatcher.autoLogListener;
        if (null != listener) {

            new Thread() {
                public void run() {
                    listener.onRefresh(refreshType);
                };
            }.start();

        }
    }

    /**
     * 更新数据监听
     */
    public interface RefreshListener {

        /**
         * 刷新监听方法
         */
        void onRefresh(RefreshType refreshDataType);
    }

    /**
     * 更新数据类型
     */
    public static enum RefreshType {

        /** 刷新tab 推荐租号 */
        tab_recommend,
        /** 刷新tab 帐号变更 */
        tab_log_change,
        /** 刷新tab 异常登录 */
        tab_log_err,
        /** 刷新tab 下载管理 */
        tab_down_count,
        tip_bind
    }
}
