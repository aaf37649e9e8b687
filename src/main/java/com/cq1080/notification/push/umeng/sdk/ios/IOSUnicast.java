/*
 * A Umeng iOS cast of type unicast, aimed at one device through setDeviceToken.
 */
package com.cq1080.notification.push.umeng.sdk.ios;

import com.cq1080.notification.push.umeng.sdk.IOSNotification;

public class IOSUnicast extends IOSNotification {

	public IOSUnicast(String appkey, String appMasterSecret) {
		super(appkey, appMasterSecret, "unicast");
	}
}
