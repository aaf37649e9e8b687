package com.cq1080.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cq1080.notification.bean.NotificationConfig;
import com.cq1080.notification.push.PushService;
import com.cq1080.notification.push.umeng.UmengPushService;

import example.NotificationExample;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The push jobs as the example application joins them: the module arrives through spring.factories.
 */
@SpringBootTest(classes = NotificationExample.class)
class PushJobsTest {

	@Resource
	private NotificationConfig notificationConfig;
	@Resource
	private PushService pushService;
	@Resource
	private UmengPushService umengPushService;

	@Test
	void startJoinsPushServiceToUmengWithKeysFromConfigService() {
		assertEquals("umeng", notificationConfig.getPush().getActive());
		assertSame(umengPushService, ReflectionTestUtils.getField(pushService, "pushClient"));
		assertEquals("5f1a2b3c4d5e6f7a8b9c0d1e", ReflectionTestUtils.getField(umengPushService, "appkey"));
		assertEquals("androidmastersecret0123456789ab", ReflectionTestUtils.getField(umengPushService, "appMasterSecret"));
		assertEquals("5f9e8d7c6b5a4f3e2d1c0b9a", ReflectionTestUtils.getField(umengPushService, "iosAppkey"));
		assertEquals("iosmastersecret0123456789abcdef", ReflectionTestUtils.getField(umengPushService, "iosMasterSecret"));
	}
}
