package com.cq1080.notification.push.umeng.sdk;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.DigestUtils;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Posts casts and token lists to the Umeng send API, each signed with the cast's master secret.
 * The host is https://msgapi.umeng.com unless the system property umeng.host names another.
 */
public class PushClient {

	private final RestTemplate restTemplate = new RestTemplate();

	public void send(UmengNotification msg) throws Exception {
		post("/api/send", msg.getPostBody(), msg.getAppMasterSecret());
	}

	/**
	 * Uploads the contents, one device token or alias a line, and returns the file_id to cast to.
	 */
	public String uploadContents(String appkey, String appMasterSecret, String contents) throws Exception {
		JSONObject uploadJson = new JSONObject();
		uploadJson.put("appkey", appkey);
		uploadJson.put("timestamp", String.valueOf(System.currentTimeMillis()));
		uploadJson.put("content", contents);
		return post("/upload", uploadJson.toString(), appMasterSecret).getJSONObject("data").getString("file_id");
	}

	/**
	 * Throws an Exception with the reply unless the server answers ret SUCCESS.
	 */
	private JSONObject post(String path, String body, String appMasterSecret) throws Exception {
		String url = System.getProperty("umeng.host", "https://msgapi.umeng.com") + path;
		String sign = DigestUtils.md5DigestAsHex(("POST" + url + body + appMasterSecret).getBytes(StandardCharsets.UTF_8));
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		String reply;
		try {
			reply = restTemplate.postForObject(url + "?sign=" + sign, new HttpEntity<>(body, headers), String.class);
		} catch (HttpStatusCodeException e) {
			reply = e.getResponseBodyAsString();
		}
		JSONObject replyJson = new JSONObject(reply);
		if (!"SUCCESS".equals(replyJson.optString("ret"))) {
			throw new Exception("Failed to send the notification: " + reply);
		}
		return replyJson;
	}
}
