/*
 * A Umeng Android cast of type filecast, whose target is set with setFileId after an upload.
 */
package com.cq1080.notification.push.umeng.sdk.android;

import com.cq1080.notification.push.umeng.sdk.AndroidNotification;

public class AndroidFilecast extends AndroidNotification {

	public AndroidFilecast(String appkey, String appMasterSecret) {
		super(appkey, appMasterSecret, "filecast");
	}
}
