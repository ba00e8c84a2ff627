package com.solravo.sdk.push;

import com.solravo.sdk.json.annotation.JsonField;
import com.solravo.sdk.open.AdvertiseItem;

/**
 * An advertised app to show as a notification, with the minutes until the next push.
 */
public class PushItem extends AdvertiseItem {

	private static final long serialVersionUID = 1L;

	@JsonField("notify_interval")
	private int notifyInterval;

	public int getNotifyInterval() {
		return notifyInterval;
	}
}
