/*
 * A Umeng iOS cast of type customizedcast, aimed by alias or by an uploaded file_id.
 */
package com.cq1080.notification.push.umeng.sdk.ios;

import com.cq1080.notification.push.umeng.sdk.IOSNotification;

public class IOSCustomizedcast extends IOSNotification {

	public IOSCustomizedcast(String appkey, String appMasterSecret) {
		super(appkey, appMasterSecret, "customizedcast");
	}
}
