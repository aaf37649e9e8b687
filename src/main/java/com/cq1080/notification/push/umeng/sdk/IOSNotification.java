/*
 * Builds the iOS part of a Umeng cast: alert, badge and sound go under payload.aps, created on
 * first use, while customized fields go straight into payload, so a customized key named aps would
 * replace that object.
 */
package com.cq1080.notification.push.umeng.sdk;

import org.json.JSONObject;

/**
 * iOS payload: aps holds alert, badge and sound; customized fields sit beside aps.
 */
public abstract class IOSNotification extends UmengNotification {

	protected IOSNotification(String appkey, String appMasterSecret, String type) {
		super(appkey, appMasterSecret, type);
	}

	private JSONObject aps() {
		return child(payload(), "aps");
	}

	public void setAlert(String title, String subtitle, String body) {
		aps().put("alert", new JSONObject().put("title", title).put("subtitle", subtitle).put("body", body));
	}

	public void setBadge(int badge) {
		aps().put("badge", badge);
	}

	public void setSound(String sound) {
		aps().put("sound", sound);
	}

	public void setTestMode() {
		setProductionMode(false);
	}

	public void setCustomizedField(String key, String value) {
		payload().put(key, value);
	}
}
