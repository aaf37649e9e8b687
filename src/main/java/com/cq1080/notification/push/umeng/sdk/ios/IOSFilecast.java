/*
 * A Umeng iOS cast of type filecast, whose target is set with setFileId after an upload.
 */
package com.cq1080.notification.push.umeng.sdk.ios;

import com.cq1080.notification.push.umeng.sdk.IOSNotification;

public class IOSFilecast extends IOSNotification {

	public IOSFilecast(String appkey, String appMasterSecret) {
		super(appkey, appMasterSecret, "filecast");
	}
}
