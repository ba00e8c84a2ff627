/*
 * A QQ authorisation result, an openid and an access token, that Android passes between components
 * as a Parcelable.
 */
package com.cw.platform.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * QQ 授权结果。
 */
public class QQ implements Parcelable {
    private String openid;
    private String accessToken;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes openid first and token second; createFromParcel reads them back in the same
        // order.
        dest.writeString(openid);
        dest.writeString(accessToken);
    }

    /**
     * The public static CREATOR is how Android rebuilds a QQ object from a Parcel.
     */
    public static final Parcelable.Creator<QQ> CREATOR = new Parcelable.Creator<QQ>() {
        @Override
        public QQ createFromParcel(Parcel in) {
            QQ qq = new QQ();
            qq.openid = in.readString();
            qq.accessToken = in.readString();
            return qq;
        }

        @Override
        public QQ[] newArray(int size) {
            return new QQ[size];
        }
    };
}
