package com.cq1080.notification.push.umeng.sdk;

import org.json.JSONObject;

/**
 * What the Android and iOS casts share: the request JSON with appkey, timestamp and type, the
 * production mode, the target that the cast's type calls for (device_tokens for unicast, filter
 * for groupcast, alias or file_id for customizedcast, file_id for filecast), and the master
 * secret that PushClient signs it with.
 */
public abstract class UmengNotification {

	protected final JSONObject rootJson = new JSONObject();
	private final String appMasterSecret;

	protected UmengNotification(String appkey, String appMasterSecret, String type) {
		this.appMasterSecret = appMasterSecret;
		rootJson.put("appkey", appkey);
		rootJson.put("timestamp", String.valueOf(System.currentTimeMillis()));
		rootJson.put("type", type);
	}

	/**
	 * 正式/测试模式。测试模式下，广播/组播只会将消息发给测试设备。
	 */
	public void setProductionMode(boolean production) {
		rootJson.put("production_mode", String.valueOf(production));
	}

	public void setDeviceToken(String token) {
		rootJson.put("device_tokens", token);
	}

	public void setFilter(JSONObject filter) {
		rootJson.put("filter", filter);
	}

	public void setAlias(String alias, String aliasType) {
		rootJson.put("alias", alias);
		rootJson.put("alias_type", aliasType);
	}

	public void setFileId(String fileId) {
		rootJson.put("file_id", fileId);
	}

	public void setFileId(String fileId, String aliasType) {
		setFileId(fileId);
		rootJson.put("alias_type", aliasType);
	}

	/**
	 * Returns the object under key in parent, putting an empty one there first if it is missing.
	 */
	protected static JSONObject child(JSONObject parent, String key) {
		if (!parent.has(key)) {
			parent.put(key, new JSONObject());
		}
		return parent.getJSONObject(key);
	}

	protected JSONObject payload() {
		return child(rootJson, "payload");
	}

	public String getAppMasterSecret() {
		return appMasterSecret;
	}

	public String getPostBody() {
		return rootJson.toString();
	}
}
