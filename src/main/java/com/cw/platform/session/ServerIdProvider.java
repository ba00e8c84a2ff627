/*
 * Lazily created singleton that reports which server id to use. It prefers the channel config's
 * current server, then the config's default id, and returns "0" before initialization.
 */
package com.cw.platform.session;

import android.content.Context;

import com.cw.platform.account.ResponseChannels;
import com.cw.platform.util.Prefs;

public class ServerIdProvider {

    private static ServerIdProvider instance = null;

    private ServerIdProvider() {

    }

    public synchronized static ServerIdProvider getInstance() {
        if (instance == null)
            instance = new ServerIdProvider();
        return instance;
    }

    public String getServerId(Context context) {
        String serverId = "0";
        if (AccountCache.getInitInfo(context).isInitialized()) {
            ResponseChannels channels = AccountCache.getChannelConfig();
            if (channels != null && channels.getCurrentServer() != null) {
                serverId = channels.getCurrentServer().getId();
            } else if (channels != null) {
                serverId = channels.getDefaultServerId();
            }
            // The chosen id is stored under "appserver_id" only once initialized; before that
            // nothing is written and "0" is returned.
            Prefs.getInstance(context).putString("appserver_id", String.valueOf(serverId));
        }
        return serverId;
    }
}
