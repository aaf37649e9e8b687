/*
 * A Umeng Android cast of type customizedcast, aimed by alias or by an uploaded file_id.
 */
package com.cq1080.notification.push.umeng.sdk.android;

import com.cq1080.notification.push.umeng.sdk.AndroidNotification;

public class AndroidCustomizedcast extends AndroidNotification {

	public AndroidCustomizedcast(String appkey, String appMasterSecret) {
		super(appkey, appMasterSecret, "customizedcast");
	}
}
