/*
 * A Umeng Android cast whose type field is broadcast; every payload setter comes from
 * AndroidNotification.
 */
package com.cq1080.notification.push.umeng.sdk.android;

import com.cq1080.notification.push.umeng.sdk.AndroidNotification;

public class AndroidBroadcast extends AndroidNotification {

	public AndroidBroadcast(String appkey, String appMasterSecret) {
		super(appkey, appMasterSecret, "broadcast");
	}
}
