/*
 * A Umeng iOS cast whose type field is broadcast; every payload setter comes from IOSNotification.
 */
package com.cq1080.notification.push.umeng.sdk.ios;

import com.cq1080.notification.push.umeng.sdk.IOSNotification;

public class IOSBroadcast extends IOSNotification {

	public IOSBroadcast(String appkey, String appMasterSecret) {
		super(appkey, appMasterSecret, "broadcast");
	}
}
