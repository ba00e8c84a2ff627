/*
 * An iAround authorisation result that can be carried two ways. Inside Android it travels as a
 * Parcelable, through writeToParcel and CREATOR. It can also be stored as text, where toString
 * writes key=value pairs joined by '&' and the String constructor reads them back. Getters and
 * setters expose the fields, except state, which can only be set.
 */
package com.cw.platform.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 遇见（iAround）授权结果。expires 与 timestamp 为毫秒；toString() 与 IAround(String) 互为往返，
 * 用于存入 Prefs "login_iaround"。
 */
public class IAround implements Parcelable {
    private String openid;
    private String token;
    private long expires;
    private long timestamp;
    private String state;
    private String error;
    private String errorDesc;

    public IAround() {
    }

    /**
     * Parses the output of toString. Empty input produces a single empty piece, which has no '=',
     * so every field keeps its default.
     */
    public IAround(String str) {
        for (String pair : str.split("&")) {
            // The limit of 2 splits only at the first '=', so any '=' inside a value stays in that
            // value.
            String[] kv = pair.split("=", 2);
            // Skips pieces without '=' and values spelled "null", which toString writes for null
            // strings. For example, "openid=a&token=null&expires=7200000" sets openid to a and
            // expires to 7200000, and leaves token null and timestamp 0.
            if (kv.length != 2 || "null".equals(kv[1])) {
                continue;
            }
            if ("openid".equals(kv[0])) {
                openid = kv[1];
            } else if ("token".equals(kv[0])) {
                token = kv[1];
            } else if ("expires".equals(kv[0])) {
                // Long.parseLong throws NumberFormatException if the stored number is malformed;
                // nothing here catches it.
                expires = Long.parseLong(kv[1]);
            } else if ("timestamp".equals(kv[0])) {
                timestamp = Long.parseLong(kv[1]);
            } else if ("state".equals(kv[0])) {
                state = kv[1];
            } else if ("error".equals(kv[0])) {
                error = kv[1];
            } else if ("errorDesc".equals(kv[0])) {
                errorDesc = kv[1];
            }
        }
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    @Override
    public String toString() {
        // Writes all seven fields in a fixed order. A null string field comes out as "null", which
        // the String constructor skips on the way back.
        return "openid=" + openid + "&token=" + token + "&expires=" + expires + "&timestamp="
                + timestamp + "&state=" + state + "&error=" + error + "&errorDesc=" + errorDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the order createFromParcel reads them. If the two orders differ,
        // the fields shift into the wrong places.
        dest.writeString(openid);
        dest.writeString(token);
        dest.writeLong(expires);
        dest.writeLong(timestamp);
        dest.writeString(state);
        dest.writeString(error);
        dest.writeString(errorDesc);
    }

    /**
     * Android rebuilds the object from a Parcel through this static CREATOR, so it must keep this
     * name and be public.
     */
    public static final Parcelable.Creator<IAround> CREATOR = new Parcelable.Creator<IAround>() {
        @Override
        public IAround createFromParcel(Parcel in) {
            IAround ia = new IAround();
            ia.openid = in.readString();
            ia.token = in.readString();
            ia.expires = in.readLong();
            ia.timestamp = in.readLong();
            ia.state = in.readString();
            ia.error = in.readString();
            ia.errorDesc = in.readString();
            return ia;
        }

        @Override
        public IAround[] newArray(int size) {
            return new IAround[size];
        }
    };
}
