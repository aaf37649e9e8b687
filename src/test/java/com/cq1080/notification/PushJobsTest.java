/*
 * Boots the example application and starts a local provider server on port 0. Its port becomes the
 * umeng.host system property, so every PushClient post lands there, and each PushService job is
 * then checked by the JSON casts the server records. Before each test the received list is emptied
 * and the accounts are reloaded from stubs/example.properties, so neither casts nor changed keys
 * carry over between tests. Most tests rely on each PushService call sending its Android cast
 * before its iOS cast.
 */
package com.cq1080.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cq1080.config.bean.ConfigProperty;
import com.cq1080.config.service.ConfigService;
import com.cq1080.notification.bean.NotificationConfig;
import com.cq1080.notification.push.PushService;
import com.cq1080.notification.push.umeng.UmengPushConfig;
import com.cq1080.notification.push.umeng.UmengPushService;
import com.cq1080.stub.ProviderStubServer;

import example.NotificationExample;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The push jobs as the example application joins them: the module arrives through spring.factories,
 * and PushClient posts to the stand-in Umeng server on a free port.
 */
@SpringBootTest(classes = NotificationExample.class)
class PushJobsTest {

	/**
	 * Appkeys expected in each cast's appkey field; the first test checks that UmengPushService
	 * was configured with exactly these.
	 */
	private static final String ANDROID_KEY = "5f1a2b3c4d5e6f7a8b9c0d1e";
	private static final String IOS_KEY = "5f9e8d7c6b5a4f3e2d1c0b9a";
	/**
	 * A single extra parameter, expected under payload.extra on Android and directly in payload on
	 * iOS.
	 */
	private static final Map<String, String> PARAMS = Collections.singletonMap("orderId", "42");

	private static ProviderStubServer server;

	@Resource
	private NotificationConfig notificationConfig;
	@Resource
	private PushService pushService;
	@Resource
	private UmengPushService umengPushService;
	@Resource
	private ConfigService configService;
	@Resource
	private ApplicationEventPublisher publisher;

	@BeforeAll
	static void startServer() throws IOException {
		// Port 0 lets the server choose a free port, which getPort reads back for the host
		// property.
		server = new ProviderStubServer(0, ProviderStubServer.load("stubs/example.properties"));
		// PushClient reads umeng.host on every post, so setting this system property redirects
		// each cast without touching the Spring context.
		System.setProperty("umeng.host", "http://127.0.0.1:" + server.getPort());
	}

	@AfterAll
	static void stopServer() {
		server.stop();
		// Clearing the property stops later test classes in the same JVM from posting to a server
		// that no longer runs.
		System.clearProperty("umeng.host");
	}

	@BeforeEach
	void clear() throws IOException {
		// received accumulates across sends, so it is emptied here to make each test's counts
		// start at zero.
		server.received.clear();
		// putAll restores any key a test overwrote, such as the rotated appkey or the mismatched
		// secret.
		server.accounts.putAll(ProviderStubServer.load("stubs/example.properties"));
	}

	// the casts that arrived, after checking that they came Android first, then iOS, each under its keys
	private List<JSONObject> bothCasts(String type) {
		List<JSONObject> casts = server.received;
		// Exactly two casts are expected, one per platform, for a single PushService call.
		assertEquals(2, casts.size());
		assertEquals(ANDROID_KEY, casts.get(0).getString("appkey"));
		assertEquals(IOS_KEY, casts.get(1).getString("appkey"));
		casts.forEach(cast -> assertEquals(type, cast.getString("type")));
		return casts;
	}

	@Test
	void startJoinsPushServiceToUmengWithKeysFromConfigService() {
		// PushService delegates to UmengPushService only if the active push provider is umeng.
		assertEquals("umeng", notificationConfig.getPush().getActive());
		// ReflectionTestUtils reads private fields by name, so renaming pushClient, appkey,
		// appMasterSecret, iosAppkey or iosMasterSecret breaks this test.
		assertSame(umengPushService, ReflectionTestUtils.getField(pushService, "pushClient"));
		assertEquals(ANDROID_KEY, ReflectionTestUtils.getField(umengPushService, "appkey"));
		assertEquals("androidmastersecret0123456789ab", ReflectionTestUtils.getField(umengPushService, "appMasterSecret"));
		assertEquals(IOS_KEY, ReflectionTestUtils.getField(umengPushService, "iosAppkey"));
		assertEquals("iosmastersecret0123456789abcdef", ReflectionTestUtils.getField(umengPushService, "iosMasterSecret"));
	}

	@Test
	void broadcastReachesBothPlatformsWithTitleContentAndParams() {
		pushService.sendBroadcast("Hello", "World", PARAMS);

		List<JSONObject> casts = bothCasts("broadcast");
		JSONObject android = casts.get(0).getJSONObject("payload");
		// Android title and text sit under payload.body, where AndroidNotification.setTitle and
		// setText put them.
		assertEquals("Hello", android.getJSONObject("body").getString("title"));
		assertEquals("World", android.getJSONObject("body").getString("text"));
		assertEquals("42", android.getJSONObject("extra").getString("orderId"));
		JSONObject ios = casts.get(1).getJSONObject("payload");
		// iOS keeps title and body inside aps.alert, and the params sit directly in payload, where
		// setCustomizedField puts them.
		assertEquals("Hello", ios.getJSONObject("aps").getJSONObject("alert").getString("title"));
		assertEquals("World", ios.getJSONObject("aps").getJSONObject("alert").getString("body"));
		assertEquals("42", ios.getString("orderId"));
	}

	@Test
	void tokenSendsAUnicastToThatDeviceOnBothPlatforms() {
		pushService.sendByToken("device-token-1", "Hello", "World", PARAMS);

		bothCasts("unicast").forEach(cast -> assertEquals("device-token-1", cast.getString("device_tokens")));
		// Only index 0, the Android cast, is checked here, because channel_properties is written
		// only by the Android setters, at the root of the cast.
		JSONObject channel = server.received.get(0).getJSONObject("channel_properties");
		assertEquals("com.example.app.MainActivity", channel.getString("channel_activity"));
		assertEquals("example-xiaomi-channel", channel.getString("xiaomi_channel_id"));
	}

	@Test
	void tagsGroupcastWithEveryTagUnderAnd() {
		pushService.sendByTag("Hello", "World", PARAMS, "vip", "beijing");

		// Each tag becomes a {tag: value} entry under where.and in the order given; similar
		// compares JSONArray elements by index, so swapping vip and beijing would fail.
		JSONObject filter = new JSONObject("{\"where\":{\"and\":[{\"tag\":\"vip\"},{\"tag\":\"beijing\"}]}}");
		bothCasts("groupcast").forEach(cast -> assertTrue(filter.similar(cast.getJSONObject("filter"))));
	}

	@Test
	void aliasCustomizedcastCarriesAliasAndAliasType() {
		// The arguments are title, text, alias type, then alias, so userId ends up as alias_type
		// and 1001 as alias.
		pushService.sendByAlias("Hello", "World", "userId", "1001", PARAMS);

		bothCasts("customizedcast").forEach(cast -> {
			assertEquals("1001", cast.getString("alias"));
			assertEquals("userId", cast.getString("alias_type"));
		});
	}

	@Test
	void fileCastsUploadTheirListAndCastToItsFileId() throws Exception {
		// Called in this order so that received holds Android filecast, Android customizedcast,
		// then iOS filecast, matching the arrays below.
		umengPushService.sendAndroidFilecast();
		umengPushService.sendAndroidCustomizedcastFile();
		umengPushService.sendIOSFilecast();

		List<JSONObject> casts = server.received;
		assertEquals(3, casts.size());
		String[] types = {"filecast", "customizedcast", "filecast"};
		// The list each upload stored; only the customizedcast list has a third line.
		String[] contents = {"aa\nbb", "aa\nbb\nalias", "aa\nbb"};
		for (int i = 0; i < 3; i++) {
			assertEquals(types[i], casts.get(i).getString("type"));
			// Each cast's file_id must name a file the server received through uploadContents, so
			// every send must follow its own upload.
			assertEquals(contents[i], server.files.get(casts.get(i).getString("file_id")));
		}
		// Only the customizedcast carries alias_type beside its file_id.
		assertEquals("alias_type", casts.get(1).getString("alias_type"));
		assertEquals(IOS_KEY, casts.get(2).getString("appkey"));
	}

	@Test
	@DirtiesContext
	void publishedConfigSignsTheNextPushWithTheNewKeysInProduction() {
		// getConfig builds a new object from the environment on each call, so editing it changes
		// nothing until it is published.
		UmengPushConfig config = configService.getConfig(UmengPushConfig.class);
		config.setProduction(new ConfigProperty("true"));
		config.setAppkey(new ConfigProperty("rotatedAndroidKey"));
		config.setAppSecret(new ConfigProperty("rotatedAndroidSecret"));
		// The server's account is rotated too; otherwise the Android cast signed with the new
		// secret would be refused, as in the last test.
		server.accounts.setProperty("UmengPushConfig.appkey", "rotatedAndroidKey");
		server.accounts.setProperty("UmengPushConfig.appSecret", "rotatedAndroidSecret");

		// Publishing the settings object as an event is what makes UmengPushService take the new
		// key, secret and production flag before the next send.
		publisher.publishEvent(config);
		pushService.sendBroadcast("Hello", "World", PARAMS);

		List<JSONObject> casts = server.received;
		assertEquals(2, casts.size());
		assertEquals("rotatedAndroidKey", casts.get(0).getString("appkey"));
		// setProductionMode stores the flag as the string "true", not as a JSON boolean.
		casts.forEach(cast -> assertEquals("true", cast.getString("production_mode")));
	}

	@Test
	@ExtendWith(OutputCaptureExtension.class)
	void refusedAndroidHalfIsPrintedAndIosIsStillSent(CapturedOutput output) {
		// The server now expects a secret the Android casts are not signed with, so it refuses the
		// Android half of every call below.
		server.accounts.setProperty("UmengPushConfig.appSecret", "anotherAndroidSecret");

		pushService.sendBroadcast("Hello", "World", PARAMS);
		// Four calls of two casts each: eight attempts in all.
		pushService.sendByToken("device-token-1", "Hello", "World", PARAMS);
		pushService.sendByTag("Hello", "World", PARAMS, "vip");
		pushService.sendByAlias("Hello", "World", "userId", "1001", PARAMS);

		List<JSONObject> casts = server.received;
		// Four iOS casts and no Android ones show that a refused Android half neither gets
		// recorded nor stops the iOS half of the same call.
		assertEquals(4, casts.size());
		casts.forEach(cast -> assertEquals(IOS_KEY, cast.getString("appkey")));
		// PushClient's exception message holds the server's reply, and that text is expected on
		// standard error.
		assertTrue(output.getErr().contains("sign does not match"));
	}
}
