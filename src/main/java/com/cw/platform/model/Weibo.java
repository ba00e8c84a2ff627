/*
 * A Sina Weibo authorisation result that can be carried two ways. Inside Android it travels as a
 * Parcelable, through writeToParcel and CREATOR. It can also be stored as text, where toString
 * writes key=value pairs joined by '&' and the String constructor reads them back. Getters and
 * setters exist for all four fields.
 */
package com.cw.platform.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 新浪微博授权结果。expiresIn 与 timestamp 为毫秒；toString() 与 Weibo(String) 互为往返，
 * 用于存入 Prefs "login_weibo"。
 */
public class Weibo implements Parcelable {
    private String uid;
    private String token;
    private long expiresIn;
    private long timestamp;

    public Weibo() {
    }

    /**
     * Parses the output of toString; keys it does not know are ignored, and keys it lacks keep
     * their defaults of null or 0.
     */
    public Weibo(String str) {
        for (String pair : str.split("&")) {
            // The limit of 2 splits only at the first '=', so any '=' inside a value is kept.
            String[] kv = pair.split("=", 2);
            // "uid=5&token=null&expiresIn=86400000" gives uid 5, token null, expiresIn 86400000
            // and timestamp 0.
            if (kv.length != 2 || "null".equals(kv[1])) {
                continue;
            }
            if ("uid".equals(kv[0])) {
                uid = kv[1];
            } else if ("token".equals(kv[0])) {
                token = kv[1];
            } else if ("expiresIn".equals(kv[0])) {
                // A malformed number throws NumberFormatException out of the constructor.
                expiresIn = Long.parseLong(kv[1]);
            } else if ("timestamp".equals(kv[0])) {
                timestamp = Long.parseLong(kv[1]);
            }
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Key names here must match those in the String constructor, or the round trip loses the
        // field.
        return "uid=" + uid + "&token=" + token + "&expiresIn=" + expiresIn + "&timestamp=" + timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes uid, token, expiresIn and timestamp, the order createFromParcel reads them.
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeLong(expiresIn);
        dest.writeLong(timestamp);
    }

    /**
     * Android needs this public static CREATOR to rebuild a Weibo object from a Parcel.
     */
    public static final Parcelable.Creator<Weibo> CREATOR = new Parcelable.Creator<Weibo>() {
        @Override
        public Weibo createFromParcel(Parcel in) {
            Weibo weibo = new Weibo();
            weibo.uid = in.readString();
            weibo.token = in.readString();
            weibo.expiresIn = in.readLong();
            weibo.timestamp = in.readLong();
            return weibo;
        }

        @Override
        public Weibo[] newArray(int size) {
            return new Weibo[size];
        }
    };
}
