package com.cq1080.notification.push;

import java.util.Map;

/**
 * 推送接口
 */
public interface PushInterface {

	/**
	 * 广播推送
	 *
	 * @param title
	 * @param content
	 * @param params
	 */
	void sendBroadcast(String title, String content, Map<String, String> params);

	/**
	 * 根据设备token单一推送
	 *
	 * @param token
	 * @param title
	 * @param content
	 * @param params
	 */
	void sendByToken(String token, String title, String content, Map<String, String> params);

	/**
	 * 根据多个标签推送(标签设置详见umeng)
	 *
	 * @param title
	 * @param content
	 * @param params
	 * @param tags
	 */
	void sendByTag(String title, String content, Map<String, String> params, String... tags);

	/**
	 * 根据别名推送 (用于指定用户id 参见别名设置和绑定)
	 *
	 * @param title
	 * @param content
	 * @param aliasType
	 * @param alias
	 * @param params
	 */
	void sendByAlias(String title, String content, String aliasType, String alias, Map<String, String> params);
}
