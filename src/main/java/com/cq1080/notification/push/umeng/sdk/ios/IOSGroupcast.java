/*
 * A Umeng iOS cast of type groupcast, whose target is a filter set with setFilter.
 */
package com.cq1080.notification.push.umeng.sdk.ios;

import com.cq1080.notification.push.umeng.sdk.IOSNotification;

public class IOSGroupcast extends IOSNotification {

	public IOSGroupcast(String appkey, String appMasterSecret) {
		super(appkey, appMasterSecret, "groupcast");
	}
}
