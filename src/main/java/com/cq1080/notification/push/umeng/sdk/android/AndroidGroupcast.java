/*
 * A Umeng Android cast of type groupcast, whose target is a filter set with setFilter.
 */
package com.cq1080.notification.push.umeng.sdk.android;

import com.cq1080.notification.push.umeng.sdk.AndroidNotification;

public class AndroidGroupcast extends AndroidNotification {

	public AndroidGroupcast(String appkey, String appMasterSecret) {
		super(appkey, appMasterSecret, "groupcast");
	}
}
