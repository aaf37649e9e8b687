/*
 * Builds the Android part of a Umeng cast inside the shared root JSON. Setters write under
 * payload, payload.body, payload.extra or the top-level channel_properties, and child creates each
 * of these on first use. Setters can therefore be called in any order, and a later call with the
 * same key overwrites the earlier value.
 */
package com.cq1080.notification.push.umeng.sdk;

import org.json.JSONObject;

/**
 * Android payload: display_type, the body shown on the device and the extra fields handed to the
 * app.
 */
public abstract class AndroidNotification extends UmengNotification {

	public enum DisplayType {
		// 通知，消息送达后由系统展示
		NOTIFICATION("notification");

		private final String value;

		DisplayType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	protected AndroidNotification(String appkey, String appMasterSecret, String type) {
		super(appkey, appMasterSecret, type);
	}

	private JSONObject body() {
		return child(payload(), "body");
	}

	public void setTicker(String ticker) {
		body().put("ticker", ticker);
	}

	public void setTitle(String title) {
		body().put("title", title);
	}

	public void setText(String text) {
		body().put("text", text);
	}

	public void goAppAfterOpen() {
		body().put("after_open", "go_app");
	}

	public void setDisplayType(DisplayType displayType) {
		payload().put("display_type", displayType.getValue());
	}

	/**
	 * Production mode is switched on explicitly here, while IOSNotification offers the opposite
	 * call, setTestMode.
	 */
	public void setProductionMode() {
		setProductionMode(true);
	}

	public void setExtraField(String key, String value) {
		child(payload(), "extra").put(key, value);
	}

	public void setChannelActivity(String channelActivity) {
		// channel_properties sits at the root beside payload, not inside it.
		child(rootJson, "channel_properties").put("channel_activity", channelActivity);
	}

	public void setChannelProperties(String xiaomiChannelId) {
		child(rootJson, "channel_properties").put("xiaomi_channel_id", xiaomiChannelId);
	}
}
