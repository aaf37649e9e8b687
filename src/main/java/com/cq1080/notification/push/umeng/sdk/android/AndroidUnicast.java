/*
 * A Umeng Android cast of type unicast, aimed at one device through setDeviceToken.
 */
package com.cq1080.notification.push.umeng.sdk.android;

import com.cq1080.notification.push.umeng.sdk.AndroidNotification;

public class AndroidUnicast extends AndroidNotification {

	public AndroidUnicast(String appkey, String appMasterSecret) {
		super(appkey, appMasterSecret, "unicast");
	}
}
