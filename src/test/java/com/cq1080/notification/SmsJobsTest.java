/*
 * Runs each SMS provider service against a local server whose address is registered as the
 * providers' endPoint properties before the context is built, then checks what the server records.
 * Each send creates a fresh service, inits it with settings that ConfigService reads from those
 * properties, and then calls sendMsg. The Baidu service is also declared as a bean, which lets a
 * published settings event reach it. The received list and accounts are reset before each test. An
 * invalid number must end in APIError 40000 without being recorded, and an unreadable reply from
 * the mobile gateway must yield false.
 */
package com.cq1080.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.cq1080.config.bean.ConfigProperty;
import com.cq1080.config.service.ConfigService;
import com.cq1080.notification.alibaba.AlibabaSmsConfig;
import com.cq1080.notification.alibaba.AlibabaSmsServiceImp;
import com.cq1080.notification.baidu.BaiduSmsConfig;
import com.cq1080.notification.baidu.BaiduSmsServiceImp;
import com.cq1080.notification.mobile.MobileSmsConfig;
import com.cq1080.notification.mobile.MobileSmsServiceImp;
import com.cq1080.notification.service.SmsService;
import com.cq1080.rest.APIError;
import com.cq1080.stub.ProviderStubServer;

import example.NotificationExample;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.client.MockRestServiceServer;

/**
 * The SMS jobs as a caller runs them: create the service, init it with the settings from
 * ConfigService, which point at the stand-in gateways on a free port, then sendMsg.
 */
@SpringBootTest(classes = {NotificationExample.class, SmsJobsTest.SmsBean.class})
class SmsJobsTest {

    // A valid 11-digit number; the refusal test uses 12345 instead.
    private static final String PHONE = "13800138000";

    private static ProviderStubServer server;

    @Resource
    private ConfigService configService;
    @Resource
    private ApplicationEventPublisher publisher;
    // Comes from SmsBean below; the settings-rotation test relies on this bean instance receiving
    // the published event.
    @Resource
    private BaiduSmsServiceImp baiduSmsServiceBean;

    @Configuration
    static class SmsBean {
        @Bean
        BaiduSmsServiceImp baiduSmsServiceBean() {
            return new BaiduSmsServiceImp();
        }
    }

    @DynamicPropertySource
    static void endPoints(DynamicPropertyRegistry registry) throws IOException {
        // @DynamicPropertySource runs while the context is being set up, so the server starts here
        // rather than in @BeforeAll; port 0 picks a free port.
        server = new ProviderStubServer(0, ProviderStubServer.load("stubs/example.properties"));
        String host = "127.0.0.1:" + server.getPort();
        // Each config wants the address in its own form: AlibabaSmsConfig takes the bare host,
        // BaiduSmsConfig adds the scheme, and MobileSmsConfig takes the full submit URL.
        registry.add("AlibabaSmsConfig.endPoint", () -> host);
        registry.add("BaiduSmsConfig.endPoint", () -> "http://" + host);
        registry.add("MobileSmsConfig.endPoint", () -> "http://" + host + "/sms/tmpsubmit");
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void clear() throws IOException {
        // Only this test's SMS may be counted, since received() expects exactly one.
        server.received.clear();
        // Restores the Baidu access key that the rotation test overwrote.
        server.accounts.putAll(ProviderStubServer.load("stubs/example.properties"));
    }

    // Generic over the settings class so one helper can drive all three providers; init must come
    // before sendMsg.
    private <T> boolean send(SmsService<T, ?> service, Class<T> configType, String phone) throws Exception {
        service.init(configService.getConfig(configType));
        // LinkedHashMap fixes the order code then name, which the mobile test depends on.
        Map<String, String> vars = new LinkedHashMap<>();
        vars.put("code", "1234");
        vars.put("name", "Li");
        return service.sendMsg(phone, "SMS_100", vars);
    }

    // the one SMS the stand-in got, after checking its provider, phone and template
    private JSONObject received(String provider) {
        // Exactly one SMS per test, so a duplicate or retried send fails here.
        List<JSONObject> sms = server.received;
        assertEquals(1, sms.size());
        assertEquals(provider, sms.get(0).getString("provider"));
        assertEquals(PHONE, sms.get(0).getString("phone"));
        assertEquals("SMS_100", sms.get(0).getString("template"));
        return sms.get(0);
    }

    @Test
    void aliyunSendsTheTemplateWithItsVariables() throws Exception {
        assertTrue(send(new AlibabaSmsServiceImp(), AlibabaSmsConfig.class, PHONE));
        // Compared as a string, so the recorded object must keep the keys in the order code then
        // name.
        assertEquals("{\"code\":\"1234\",\"name\":\"Li\"}", received("alibaba").getJSONObject("vars").toString());
    }

    @Test
    void baiduSendsTheTemplateWithItsVariables() throws Exception {
        assertTrue(send(new BaiduSmsServiceImp(), BaiduSmsConfig.class, PHONE));
        // Checked key by key, so the order of Baidu's variables is not part of the expectation.
        JSONObject vars = received("baidu").getJSONObject("vars");
        assertEquals("1234", vars.getString("code"));
        assertEquals("Li", vars.getString("name"));
    }

    @Test
    void chinaMobileSendsTheValuesInTheMapsOrder() throws Exception {
        assertTrue(send(new MobileSmsServiceImp(), MobileSmsConfig.class, PHONE));
        // The mobile gateway receives only the values, as an array in the map's insertion order; a
        // HashMap could swap them to ["Li","1234"].
        assertEquals("[\"1234\",\"Li\"]", received("mobile").getJSONArray("vars").toString());
    }

    @Test
    void chinaMobileReplyThatCannotBeReadIsNoSuccess() throws Exception {
        MobileSmsServiceImp service = new MobileSmsServiceImp();
        service.init(configService.getConfig(MobileSmsConfig.class));
        // Binding MockRestServiceServer to the service's own client intercepts this one POST, so
        // the local server is never reached and receives the HTML body instead of a real reply.
        MockRestServiceServer.bindTo(service.getClient()).build()
                .expect(method(HttpMethod.POST)).andRespond(withSuccess("<html>gateway busy</html>", MediaType.TEXT_HTML));

        // A body that cannot be read as a gateway reply must give false rather than throw.
        assertFalse(service.sendMsg(PHONE, "SMS_100", new LinkedHashMap<>()));
    }

    @Test
    void publishedSettingsSendTheNextSmsWithTheNewKeys() throws Exception {
        // Initialised with the original key first, so the send below can only succeed if the event
        // replaced it.
        baiduSmsServiceBean.init(configService.getConfig(BaiduSmsConfig.class));
        // A separate object from getConfig; the bean sees its changes only through publishEvent.
        BaiduSmsConfig config = configService.getConfig(BaiduSmsConfig.class);
        config.setAccessKeyId(new ConfigProperty("rotatedBceAccessKeyId"));
        // The server's account takes the new key, so the send below succeeds only if the bean
        // signs with it.
        server.accounts.setProperty("BaiduSmsConfig.accessKeyId", "rotatedBceAccessKeyId");

        publisher.publishEvent(config);

        assertTrue(baiduSmsServiceBean.sendMsg(PHONE, "SMS_100", new LinkedHashMap<>()));
        // The recorded account is the access key id the request carried.
        assertEquals("rotatedBceAccessKeyId", received("baidu").getString("account"));
    }

    @Test
    void everyProviderRefusingAnInvalidPhoneEndsInApiError40000() {
        // Each provider's refusal of 12345 must surface as APIError with the same code, 40000, for
        // all three services.
        assertEquals(40000, assertThrows(APIError.class,
                () -> send(new AlibabaSmsServiceImp(), AlibabaSmsConfig.class, "12345")).getCode());
        assertEquals(40000, assertThrows(APIError.class,
                () -> send(new BaiduSmsServiceImp(), BaiduSmsConfig.class, "12345")).getCode());
        assertEquals(40000, assertThrows(APIError.class,
                () -> send(new MobileSmsServiceImp(), MobileSmsConfig.class, "12345")).getCode());
        // Refused messages are not recorded, so received stays empty after all three attempts.
        assertTrue(server.received.isEmpty());
    }
}
