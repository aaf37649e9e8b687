/*
 * Runs a local HTTP server that answers as the Umeng push API and three SMS gateways, choosing the
 * handler by request path alone. Each handler either returns the provider's success reply or
 * throws a Refusal, and handle turns that into the HTTP status and error body. Accepted casts and
 * SMS go into the shared received list, and uploads go into files, where a later filecast or
 * customizedcast looks up its file_id. The constructor starts listening at once, so stop must be
 * called to release the port.
 */
package com.cq1080.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.util.DigestUtils;
import org.springframework.util.StreamUtils;

/**
 * Stand-in provider server for runs and tests on this machine: it plays the Umeng push API and the
 * SMS gateways of Aliyun, Baidu BCE and China Mobile on 127.0.0.1. It checks each request against
 * the accounts it is given (keys, signatures, targets, phone numbers) as those servers do, prints
 * one line for each cast, upload or SMS it accepts and keeps them in memory for tests.
 * Start: {@code mvn -q exec:java -Dexec.mainClass=com.cq1080.stub.ProviderStubServer [-Dexec.args=PORT]},
 * port 18089 by default, with the accounts of stubs/example.properties.
 */
public class ProviderStubServer {

    private static final String PHONES = "1\\d{10}(,1\\d{10})*";

    // the accepted accounts, under the property names of stubs/example.properties
    public final Properties accounts;
    // accepted casts as sent, and accepted SMS as {provider, account, phone, template, vars}
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    // uploaded contents by file_id
    public final Map<String, String> files = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final HttpServer server;

    public ProviderStubServer(int port, Properties accounts) throws IOException {
        this.accounts = accounts;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ProviderStubServer server = new ProviderStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 18089,
                load("stubs/example.properties"));
        System.out.println("stand-in provider server on 127.0.0.1:" + server.getPort());
    }

    public static Properties load(String path) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A refused request: the HTTP status and the provider's error reply.
     */
    private static class Refusal extends RuntimeException {
        private final int status;
        private final JSONObject reply;

        Refusal(int status, JSONObject reply) {
            super(reply.toString());
            this.status = status;
            this.reply = reply;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8);
        int status = 200;
        JSONObject reply;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/api/send":
                    reply = umengSend(exchange, body);
                    break;
                case "/upload":
                    reply = umengUpload(exchange, body);
                    break;
                case "/":
                    reply = aliyun(exchange);
                    break;
                case "/bce/v2/message":
                    reply = baidu(exchange, body);
                    break;
                case "/sms/tmpsubmit":
                    reply = mobile(body);
                    break;
                default:
                    throw new Refusal(404, new JSONObject().put("error", "no such path"));
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = refusal.reply;
        } catch (RuntimeException e) {
            status = 400;
            reply = new JSONObject().put("error", String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String nextId(String prefix) {
        return prefix + System.currentTimeMillis() + ids.incrementAndGet();
    }

    // ---------------------------------------------------------------- Umeng push API

    private static Refusal umengFail(int errorCode, String errorMsg) {
        JSONObject data = new JSONObject().put("error_code", errorCode).put("error_msg", errorMsg);
        return new Refusal(400, new JSONObject().put("ret", "FAIL").put("data", data));
    }

    /**
     * The request JSON, once its appkey is one of the accepted pairs and its sign is the MD5 of
     * "POST" + url + body + that pair's master secret.
     */
    private JSONObject umengSigned(HttpExchange exchange, String body) {
        JSONObject request = new JSONObject(body);
        String appkey = request.optString("appkey");
        String secret = null;
        for (String[] pair : new String[][] {{"appkey", "appSecret"}, {"iOSAppkey", "iOSAppSecret"}}) {
            if (appkey.equals(accounts.getProperty("UmengPushConfig." + pair[0]))) {
                secret = accounts.getProperty("UmengPushConfig." + pair[1]);
            }
        }
        if (appkey.isEmpty() || secret == null) {
            throw umengFail(1001, "appkey not found: " + appkey);
        }
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
        // Umeng's sign covers only method, URL, body and master secret, so a replayed request with
        // the same body is accepted every time, since no timestamp in the body is checked.
        String sign = DigestUtils.md5DigestAsHex(("POST" + url + body + secret).getBytes(StandardCharsets.UTF_8));
        if (!("sign=" + sign).equals(exchange.getRequestURI().getQuery())) {
            throw umengFail(1002, "sign does not match");
        }
        return request;
    }

    private JSONObject umengSend(HttpExchange exchange, String body) {
        JSONObject cast = umengSigned(exchange, body);
        String type = cast.optString("type");
        String fileId = cast.optString("file_id");
        String target;
        switch (type) {
            case "broadcast":
                target = "all";
                break;
            case "unicast":
                target = cast.optString("device_tokens");
                break;
            case "groupcast":
                target = cast.has("filter") ? cast.getJSONObject("filter").toString() : "";
                break;
            case "customizedcast":
                target = cast.optString("alias_type").isEmpty() ? ""
                        : cast.has("alias") ? cast.optString("alias") + " (" + cast.optString("alias_type") + ")"
                        : files.containsKey(fileId) ? "file " + fileId + " (" + cast.optString("alias_type") + ")" : "";
                break;
            case "filecast":
                target = files.containsKey(fileId) ? "file " + fileId : "";
                break;
            default:
                throw umengFail(1003, "unknown type: " + type);
        }
        if (target.isEmpty()) {
            throw umengFail(1004, type + " has no valid target");
        }
        JSONObject payload = cast.optJSONObject("payload");
        JSONObject aps = payload == null ? null : payload.optJSONObject("aps");
        JSONObject androidBody = payload == null ? null : payload.optJSONObject("body");
        String title;
        Object fields;
        if (aps != null && aps.optJSONObject("alert") != null) {
            title = aps.getJSONObject("alert").optString("title");
            JSONObject customized = new JSONObject(payload.toString());
            customized.remove("aps");
            fields = customized;
        } else if (aps == null && androidBody != null && payload.has("display_type")
                && androidBody.has("title") && androidBody.has("text")) {
            title = androidBody.getString("title");
            fields = payload.optJSONObject("extra");
        } else {
            throw umengFail(1005, "payload lacks its platform's parts");
        }
        received.add(cast);
        String idName = type.equals("unicast") || cast.has("alias") ? "msg_id" : "task_id";
        System.out.println("umeng " + type + " appkey " + cast.getString("appkey") + " to " + target
                + " title " + title + " fields " + fields);
        return new JSONObject().put("ret", "SUCCESS").put("data", new JSONObject().put(idName, nextId("uu")));
    }

    private JSONObject umengUpload(HttpExchange exchange, String body) {
        JSONObject upload = umengSigned(exchange, body);
        if (upload.optString("content").isEmpty()) {
            throw umengFail(1006, "content is empty");
        }
        String fileId = nextId("PF");
        files.put(fileId, upload.getString("content"));
        System.out.println("umeng upload appkey " + upload.getString("appkey") + " file " + fileId);
        return new JSONObject().put("ret", "SUCCESS").put("data", new JSONObject().put("file_id", fileId));
    }

    // ---------------------------------------------------------------- SMS gateways

    private void sms(String provider, String account, String phone, String template, Object vars) {
        received.add(new JSONObject().put("provider", provider).put("account", account).put("phone", phone)
                .put("template", template).put("vars", vars));
        System.out.println("sms " + provider + " to " + phone + " template " + template + " vars " + vars);
    }

    private static String percentEncode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static Refusal aliyunFail(String code, String message) {
        return new Refusal(400, new JSONObject().put("Code", code).put("Message", message));
    }

    /**
     * Aliyun RPC: the parameters stand in the query, signed with HMAC-SHA1 over the sorted,
     * percent-encoded query and the key AccessKeySecret + "&".
     */
    private JSONObject aliyun(HttpExchange exchange) {
        // Only Signature, AccessKeyId, Action and Version are verified. Timestamp and
        // SignatureNonce are taken into the signed string but never checked, whereas Aliyun
        // refuses stale timestamps and reused nonces.
        Map<String, String> params = new TreeMap<>();
        StringBuilder canonical = new StringBuilder();
        String signature;
        try {
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
            signature = params.remove("Signature");
            for (Map.Entry<String, String> param : params.entrySet()) {
                canonical.append('&').append(percentEncode(param.getKey())).append('=')
                        .append(percentEncode(param.getValue()));
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((accounts.getProperty("AlibabaSmsConfig.secretAccessKy") + "&")
                    .getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // The string to sign always begins with POST, whatever method the request used. Aliyun
            // signs with the request's own HTTP method, so a GET signed the Aliyun way is refused
            // here with SignatureDoesNotMatch.
            String stringToSign = "POST&%2F&" + percentEncode(canonical.length() > 0 ? canonical.substring(1) : "");
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
            if (!expected.equals(signature)) {
                throw aliyunFail("SignatureDoesNotMatch", "Specified signature is not matched with our calculation.");
            }
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        if (!String.valueOf(params.get("AccessKeyId")).equals(accounts.getProperty("AlibabaSmsConfig.accessKeyId"))) {
            throw aliyunFail("InvalidAccessKeyId.NotFound", "Specified access key is not found.");
        }
        if (!"SendSms".equals(params.get("Action")) || !"2017-05-25".equals(params.get("Version"))) {
            throw aliyunFail("InvalidAction.NotFound", "Specified api is not found.");
        }
        JSONObject reply = new JSONObject().put("RequestId", nextId("req"));
        String phone = params.get("PhoneNumbers");
        JSONObject vars = null;
        try {
            vars = new JSONObject(params.get("TemplateParam"));
        } catch (RuntimeException e) {
            reply.put("Code", "isv.INVALID_JSON_PARAM").put("Message", "TemplateParam is not a JSON object");
        }
        if (phone == null || !phone.matches(PHONES)) {
            reply.put("Code", "isv.MOBILE_NUMBER_ILLEGAL").put("Message", "PhoneNumbers is not a mobile number");
        } else if (params.get("SignName") == null || params.get("TemplateCode") == null) {
            reply.put("Code", "MissingParameter").put("Message", "SignName and TemplateCode are required");
        } else if (vars != null) {
            sms("alibaba", params.get("AccessKeyId"), phone, params.get("TemplateCode"), vars);
            reply.put("Code", "OK").put("Message", "OK").put("BizId", nextId("biz"));
        }
        return reply;
    }

    private JSONObject baidu(HttpExchange exchange, String body) {
        String accessKeyId = accounts.getProperty("BaiduSmsConfig.accessKeyId");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject reply = new JSONObject().put("requestId", nextId("req"));
        // Only the access key id in the bce-auth-v1 prefix is compared. The timestamp, signed
        // headers and signature after it, which BCE verifies with the secret access key, are
        // ignored here, so any signature passes.
        if (authorization == null || !authorization.startsWith("bce-auth-v1/" + accessKeyId + "/")) {
            throw new Refusal(401, reply.put("code", "AccessDenied").put("message", "access key id not found"));
        }
        JSONObject request = new JSONObject(body);
        String phone = request.optString("phoneNumber");
        if (!request.optString("invokeId").equals(accounts.getProperty("BaiduSmsConfig.invokeId"))) {
            return reply.put("code", "4101").put("message", "invokeId不存在");
        }
        // Only one mobile number is accepted per request here, unlike the comma-separated list the
        // other two gateways accept through PHONES.
        if (!phone.matches("1\\d{10}")) {
            return reply.put("code", "4102").put("message", "手机号码不合法");
        }
        sms("baidu", accessKeyId, phone, request.optString("templateCode"), request.optJSONObject("contentVar"));
        return reply.put("code", "1000").put("message", "成功");
    }

    private JSONObject mobile(String body) {
        JSONObject submit = new JSONObject(new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.UTF_8));
        StringBuilder macSource = new StringBuilder();
        for (String key : new String[] {"ecName", "apId", "secretKey", "templateId", "mobiles", "params", "sign", "addSerial"}) {
            macSource.append(submit.optString(key));
        }
        String mac = DigestUtils.md5DigestAsHex(macSource.toString().getBytes(StandardCharsets.UTF_8));
        String rspcod = "success";
        if (!submit.optString("ecName").equals(accounts.getProperty("MobileSmsConfig.ecName"))
                || !submit.optString("apId").equals(accounts.getProperty("MobileSmsConfig.appId"))
                || !submit.optString("secretKey").equals(accounts.getProperty("MobileSmsConfig.secretKey"))) {
            rspcod = "InvalidUsrOrPwd";
        } else if (!mac.equals(submit.optString("mac"))) {
            rspcod = "IllegalMac";
        } else if (!submit.optString("mobiles").matches(PHONES)) {
            rspcod = "IllegalMobiles";
        }
        JSONObject reply = new JSONObject().put("rspcod", rspcod).put("success", rspcod.equals("success"));
        if (rspcod.equals("success")) {
            sms("mobile", submit.getString("apId"), submit.getString("mobiles"), submit.optString("templateId"),
                    new JSONArray(submit.optString("params")));
            reply.put("msgGroup", nextId(""));
        }
        return reply;
    }
}
