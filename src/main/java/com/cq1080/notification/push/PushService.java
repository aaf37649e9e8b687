/*
 * Routes every push request to the Umeng service through a target chosen once at startup. The
 * constructor stores the config, the container then injects umengPushService, and init copies it
 * into pushClient. Until init has run, pushClient is null, so any send made before then would fail
 * with a NullPointerException.
 */
package com.cq1080.notification.push;

import com.cq1080.notification.bean.NotificationConfig;
import com.cq1080.notification.push.umeng.UmengPushService;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

/**
 * Facade over the Umeng service. Every PushInterface call is forwarded unchanged to pushClient.
 * The NotificationConfig is only stored, and no method reads it.
 */
public class PushService implements PushInterface {

	private NotificationConfig notificationConfig;
	/**
	 * Typed as the interface so that each send method only depends on PushInterface. It is
	 * assigned only in init.
	 */
	private PushInterface pushClient;

	/**
	 * 友盟推送
	 */
	@Resource
	private UmengPushService umengPushService;

	public PushService(NotificationConfig notificationConfig) {
		this.notificationConfig = notificationConfig;
	}

	@PostConstruct
	public void init() {
		// This is done here and not in the constructor because the @Resource field is still null
		// while the constructor runs.
		pushClient = umengPushService;
	}

	@Override
	public void sendBroadcast(String title, String content, Map<String, String> params) {
		pushClient.sendBroadcast(title, content, params);
	}

	@Override
	public void sendByToken(String token, String title, String content, Map<String, String> params) {
		pushClient.sendByToken(token, title, content, params);
	}

	@Override
	public void sendByTag(String title, String content, Map<String, String> params, String... tags) {
		// The varargs tags are forwarded as the same array.
		pushClient.sendByTag(title, content, params, tags);
	}

	@Override
	public void sendByAlias(String title, String content, String aliasType, String alias, Map<String, String> params) {
		pushClient.sendByAlias(title, content, aliasType, alias, params);
	}

}
