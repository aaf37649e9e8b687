package com.cq1080.notification.push.umeng;

import com.cq1080.config.service.ConfigService;
import com.cq1080.notification.push.PushInterface;
import com.cq1080.notification.push.umeng.sdk.AndroidNotification;
import com.cq1080.notification.push.umeng.sdk.IOSNotification;
import com.cq1080.notification.push.umeng.sdk.PushClient;
import com.cq1080.notification.push.umeng.sdk.android.AndroidBroadcast;
import com.cq1080.notification.push.umeng.sdk.android.AndroidCustomizedcast;
import com.cq1080.notification.push.umeng.sdk.android.AndroidFilecast;
import com.cq1080.notification.push.umeng.sdk.android.AndroidGroupcast;
import com.cq1080.notification.push.umeng.sdk.android.AndroidUnicast;
import com.cq1080.notification.push.umeng.sdk.ios.IOSBroadcast;
import com.cq1080.notification.push.umeng.sdk.ios.IOSCustomizedcast;
import com.cq1080.notification.push.umeng.sdk.ios.IOSFilecast;
import com.cq1080.notification.push.umeng.sdk.ios.IOSGroupcast;
import com.cq1080.notification.push.umeng.sdk.ios.IOSUnicast;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.context.event.EventListener;

/**
 * Each PushInterface call sends twice: once to Android with the Android pair, then once to iOS
 * with the iOS pair. Both go through the one shared PushClient. Failures are printed and never
 * reach the caller, and an Android failure does not stop the iOS send.
 */
public class UmengPushService implements PushInterface {

	/**
	 * 消息推送服务端API 请务必妥善保管好AppKey,masterSecret信息，切勿外泄。
	 */
	private String appkey = "YOUR_APP_KEY";
	private String iosAppkey = "";
	private String appMasterSecret = "YOUR_APP_MASTER_SECRET";
	private String iosMasterSecret;
	private String channelActivity;
	private String xiaomiChannelId;
	private PushClient client = new PushClient();

	private boolean production;

	private ConfigService configService;

	/**
	 * Config is loaded during construction, so keys and the production flag are set before any
	 * send. Later changes arrive through onConfigChange.
	 */
	public UmengPushService(ConfigService configService) {
		this.configService = configService;
		initUmengPush();
	}

	public void initUmengPush() {
		UmengPushConfig umengPushConfig = configService.getConfig(UmengPushConfig.class);
		onConfigChange(umengPushConfig);
	}

	/**
	 * Also receives published UmengPushConfig events. Every property getter is dereferenced, so
	 * any absent ConfigProperty throws NullPointerException and leaves the earlier fields already
	 * overwritten.
	 */
	@EventListener(UmengPushConfig.class)
	public void onConfigChange(UmengPushConfig umengPushConfig) {
		production = umengPushConfig.getProduction().booleanValue();
		appkey = umengPushConfig.getAppkey().getValue();
		appMasterSecret = umengPushConfig.getAppSecret().getValue();
		iosAppkey = umengPushConfig.getIOSAppkey().getValue();
		iosMasterSecret = umengPushConfig.getIOSAppSecret().getValue();
		channelActivity = umengPushConfig.getChannelActivity().getValue();
		xiaomiChannelId = umengPushConfig.getXiaomiChannelId().getValue();
	}

	@Override
	public void sendBroadcast(String title, String content, Map<String, String> params) {
		// Android is sent first. If it throws, the exception is only printed and the iOS broadcast
		// is still sent.
		try {
			// The title doubles as the Android ticker.
			sendAndroidBroadcast(title, title, content, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			sendIOSBroadcast(title, content, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendAndroidBroadcast(String title, String ticker, String content, Map<String, String> params)
			throws Exception {
		AndroidBroadcast broadcast = new AndroidBroadcast(appkey, appMasterSecret);
		broadcast.setTicker(ticker);
		broadcast.setTitle(title);
		broadcast.setText(content);
		broadcast.goAppAfterOpen();
		broadcast.setDisplayType(AndroidNotification.DisplayType.NOTIFICATION);

		broadcast.setProductionMode(production);
		setAndroidCustomField(broadcast, params);
		client.send(broadcast);
	}

	/**
	 * Null params means no custom fields. A failure setting the production mode is printed and the
	 * params are still applied. Each param is set in its own try, so one bad entry does not stop
	 * the rest.
	 */
	private void setIOSCustomField(IOSNotification cast, Map<String, String> params) {
		try {
			//正式/测试模式。测试模式下，广播/组播只会将消息发给测试设备。测试设备需要到web上添加。
			cast.setProductionMode(production);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (params != null) {
			params.forEach((key, value) -> {
				try {
					cast.setCustomizedField(key, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		}
	}

	/**
	 * Same rules as the iOS helper, but params go in as Android extra fields rather than
	 * customized fields.
	 */
	private void setAndroidCustomField(AndroidNotification cast, Map<String, String> params) {
		try {
			cast.setProductionMode(production);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (params != null) {
			params.forEach((key, value) -> {
				try {
					cast.setExtraField(key, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		}
	}

	@Override
	public void sendByToken(String token, String title, String content, Map<String, String> params) {
		try {
			// The same token is sent as both an Android and an iOS device token, each under its
			// own key pair. An Android failure does not stop the iOS send.
			sendAndroidUnicast(token, title, title, content, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			sendIOSUnicast(token, title, content, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The ticker comes before the title here. sendByToken passes the title for both, so the order
	 * only matters to other callers.
	 */
	public void sendAndroidUnicast(String token, String ticker, String title, String content,
			Map<String, String> params) throws Exception {
		AndroidUnicast unicast = new AndroidUnicast(appkey, appMasterSecret);

		unicast.setDeviceToken(token);
		unicast.setTicker(ticker);
		unicast.setTitle(title);
		unicast.setText(content);
		unicast.goAppAfterOpen();
		unicast.setDisplayType(AndroidNotification.DisplayType.NOTIFICATION);
		// Set customized fields
		setAndroidCustomField(unicast, params);
		unicast.setChannelActivity(channelActivity);
		unicast.setChannelProperties(xiaomiChannelId);
		client.send(unicast);
	}

	@Override
	public void sendByTag(String title, String content, Map<String, String> params, String... tags) {
		try {
			// The same tags go to both platforms. An Android failure does not stop the iOS groupcast.
			sendAndroidGroupCast(title, title, content, params, tags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			sendIOSGroupcast(title, content, params, tags);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tags are joined with "and", so a device must carry every tag. Example: tags "a","b" give
	 * {"where":{"and":[{"tag":"a"},{"tag":"b"}]}}. No tags gives an empty "and" array. A null tags
	 * array throws in the loop.
	 */
	public void sendAndroidGroupCast(String title, String ticker, String content, Map<String, String> params,
			String... tags) throws Exception {
		AndroidGroupcast groupcast = new AndroidGroupcast(appkey, appMasterSecret);

		JSONObject filterJson = new JSONObject();
		JSONObject whereJson = new JSONObject();
		JSONArray tagArray = new JSONArray();

		for (String tag : tags) {
			JSONObject tagJson = new JSONObject();
			tagJson.put("tag", tag);
			tagArray.put(tagJson);
		}

		whereJson.put("and", tagArray);
		filterJson.put("where", whereJson);
		groupcast.setFilter(filterJson);
		groupcast.setTicker(ticker);
		groupcast.setTitle(title);
		groupcast.setText(content);
		groupcast.goAppAfterOpen();
		groupcast.setDisplayType(AndroidNotification.DisplayType.NOTIFICATION);
		// Set customized fields
		setAndroidCustomField(groupcast, params);
		groupcast.setChannelActivity(channelActivity);
		groupcast.setChannelProperties(xiaomiChannelId);
		client.send(groupcast);
	}

	@Override
	public void sendByAlias(String title, String content, String aliasType, String alias, Map<String, String> params) {
		try {
			// The title fills both the ticker and title slots. An Android failure does not stop the
			// iOS customizedcast.
			sendAndroidCustomizedCast(title, title, content, aliasType, alias, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			sendIOSCustomizedcast(title, content, aliasType, alias, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first parameter is the ticker, not the title. alias and aliasType are passed to setAlias
	 * in (alias, type) order.
	 */
	public void sendAndroidCustomizedCast(String ticker, String title, String content, String aliasType, String alias,
			Map<String, String> params) throws Exception {
		AndroidCustomizedcast customizedcast = new AndroidCustomizedcast(appkey, appMasterSecret);
		// TODO Set your alias here, and use comma to split them if there are
		// multiple alias.
		// And if you have many alias, you can also upload a file containing
		// these alias, then
		// use file_id to send customized notification.
		customizedcast.setAlias(alias, aliasType);
		customizedcast.setTicker(ticker);
		customizedcast.setTitle(title);
		customizedcast.setText(content);
		customizedcast.goAppAfterOpen();
		customizedcast.setDisplayType(AndroidNotification.DisplayType.NOTIFICATION);
		// Set customized fields
		setAndroidCustomField(customizedcast, params);
		customizedcast.setChannelActivity(channelActivity);
		customizedcast.setChannelProperties(xiaomiChannelId);
		client.send(customizedcast);
	}

	public void sendAndroidCustomizedcastFile() throws Exception {
		AndroidCustomizedcast customizedcast = new AndroidCustomizedcast(appkey, appMasterSecret);
		// Upload your device tokens, and use '\n' to split them if there are
		// multiple tokens
		String fileId = client.uploadContents(appkey, appMasterSecret, "aa" + "\n" + "bb" + "\n" + "alias");
		customizedcast.setFileId(fileId, "alias_type");
		customizedcast.setTicker("Android customizedcast ticker");
		customizedcast.setTitle("中文的title");
		customizedcast.setText("Android customizedcast text");
		customizedcast.goAppAfterOpen();
		customizedcast.setDisplayType(AndroidNotification.DisplayType.NOTIFICATION);
		// TODO Set 'production_mode' to 'false' if it's a test device.
		// For how to register a test device, please see the developer doc.
		customizedcast.setProductionMode();
		customizedcast.setChannelActivity(channelActivity);
		customizedcast.setChannelProperties(xiaomiChannelId);
		client.send(customizedcast);
	}

	public void sendAndroidFilecast() throws Exception {
		AndroidFilecast filecast = new AndroidFilecast(appkey, appMasterSecret);
		// Upload your device tokens, and use '\n' to split them if there are
		// multiple tokens
		String fileId = client.uploadContents(appkey, appMasterSecret, "aa" + "\n" + "bb");
		filecast.setFileId(fileId);
		filecast.setTicker("Android filecast ticker");
		filecast.setTitle("中文的title");
		filecast.setText("Android filecast text");
		filecast.goAppAfterOpen();
		filecast.setDisplayType(AndroidNotification.DisplayType.NOTIFICATION);
		filecast.setChannelActivity(channelActivity);
		filecast.setChannelProperties(xiaomiChannelId);
		client.send(filecast);
	}

	/**
	 * Uses the iOS key pair. The production flag is applied through setIOSCustomField along with
	 * params.
	 */
	public void sendIOSBroadcast(String title, String content, Map<String, String> params) throws Exception {
		IOSBroadcast broadcast = new IOSBroadcast(iosAppkey, iosMasterSecret);

		broadcast.setAlert(title, "", content);
		broadcast.setBadge(0);
		broadcast.setSound("default");
		setIOSCustomField(broadcast, params);
		client.send(broadcast);
	}

	public void sendIOSUnicast(String token, String title, String content, Map<String, String> params) throws Exception {
		IOSUnicast unicast = new IOSUnicast(iosAppkey, iosMasterSecret);

		unicast.setDeviceToken(token);
		unicast.setAlert(title, "", content);
		unicast.setBadge(0);
		unicast.setSound("default");
		// Set customized fields
		setIOSCustomField(unicast, params);
		client.send(unicast);
	}

	/**
	 * Takes a plain array instead of varargs. It builds the same "and" tag filter as the Android
	 * groupcast.
	 */
	public void sendIOSGroupcast(String title, String content, Map<String, String> params, String[] tags)
			throws Exception {
		IOSGroupcast groupcast = new IOSGroupcast(iosAppkey, iosMasterSecret);

		JSONObject filterJson = new JSONObject();
		JSONObject whereJson = new JSONObject();
		JSONArray tagArray = new JSONArray();

		for (String tag : tags) {
			JSONObject tagJson = new JSONObject();
			tagJson.put("tag", tag);
			tagArray.put(tagJson);
		}

		whereJson.put("and", tagArray);
		filterJson.put("where", whereJson);
		System.out.println(filterJson.toString());
		groupcast.setFilter(filterJson);
		groupcast.setAlert(title, "", content);
		groupcast.setBadge(0);
		groupcast.setSound("default");
		// Set customized fields
		setIOSCustomField(groupcast, params);
		client.send(groupcast);
	}

	public void sendIOSCustomizedcast(String title, String content, String aliasType, String alias,
			Map<String, String> params) throws Exception {
		IOSCustomizedcast customizedcast = new IOSCustomizedcast(iosAppkey, iosMasterSecret);
		customizedcast.setAlias(alias, aliasType);
		customizedcast.setAlert(title, "", content);
		customizedcast.setBadge(0);
		customizedcast.setSound("default");
		// Set customized fields
		setIOSCustomField(customizedcast, params);
		client.send(customizedcast);
	}

	public void sendIOSFilecast() throws Exception {
		IOSFilecast filecast = new IOSFilecast(iosAppkey, iosMasterSecret);
		// Upload your device tokens, and use '\n' to split them if there are
		// multiple tokens
		String fileId = client.uploadContents(iosAppkey, iosMasterSecret, "aa" + "\n" + "bb");
		filecast.setFileId(fileId);
		filecast.setAlert("今日天气", "", "今日可能下雨\uD83C\uDF02");
		filecast.setBadge(0);
		filecast.setSound("default");
		// TODO set 'production_mode' to 'true' if your app is under
		// production mode
		filecast.setTestMode();
		client.send(filecast);
	}

}
