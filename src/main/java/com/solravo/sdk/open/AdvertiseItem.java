/*
 * Holds one advertised app's fields, filled from the JSON keys named by each JsonField annotation
 * and exposed through getters only. Being Serializable, it can travel in Intents.
 */
package com.solravo.sdk.open;

import com.solravo.sdk.json.annotation.JsonField;

import java.io.Serializable;

/**
 * One advertised app as the ads server describes it; travels in Intents as a Serializable.
 */
public class AdvertiseItem implements Serializable {

	/**
	 * Fixed so the serialized form does not depend on a computed class hash.
	 */
	private static final long serialVersionUID = 1L;

	@JsonField("id")
	private int id;
	@JsonField("app_name")
	private String appName;
	@JsonField("app_describe")
	private String appDescribe;
	@JsonField("app_logo_url")
	private String appLogoUrl;
	@JsonField("download_url")
	private String downloadUrl;
	@JsonField("package_name")
	private String packageName;

	/**
	 * DownloadManager uses this id to allow one download per app and, without a package name, to
	 * name the file.
	 */
	public int getId() {
		return id;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppDescribe() {
		return appDescribe;
	}

	public String getAppLogoUrl() {
		return appLogoUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}
}
