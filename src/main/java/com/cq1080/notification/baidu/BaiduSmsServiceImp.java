/*
 * Sends SMS through Baidu. init builds a SmsClient from the config's key pair and endpoint, and
 * sendMsg sends a V2 request that carries the config's invoke ID together with the caller's phone,
 * template code and variables. Like the Alibaba sender, it keeps the config and client as fields
 * set by init, which must run before sendMsg.
 */
package com.cq1080.notification.baidu;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.sms.SmsClient;
import com.baidubce.services.sms.SmsClientConfiguration;
import com.baidubce.services.sms.model.SendMessageV2Request;
import com.baidubce.services.sms.model.SendMessageV2Response;
import com.cq1080.notification.service.SmsService;
import com.cq1080.rest.APIError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.springframework.context.event.EventListener;

public class BaiduSmsServiceImp implements SmsService<BaiduSmsConfig, SmsClient> {
    private BaiduSmsConfig baiduSmsConfig;
    private SmsClient smsClient;

    @Override
    public BaiduSmsConfig getConfig() {
        return baiduSmsConfig;
    }

    @Override
    public SmsClient getClient() {
        return smsClient;
    }

    @Override
    public void init(BaiduSmsConfig config) {
        baiduSmsConfig = config;
        SmsClientConfiguration clientConfig = new SmsClientConfiguration();
        clientConfig.setCredentials(
                new DefaultBceCredentials(baiduSmsConfig.getAccessKeyId().getValue(),
                        baiduSmsConfig.getSecretAccessKy().getValue()));
        clientConfig.setEndpoint(baiduSmsConfig.getEndPoint().getValue());
        smsClient = new SmsClient(clientConfig);
    }

    @Override
    public boolean sendMsg(String phone, String templateCode, Map<String, String> vars) throws JsonProcessingException {
        SendMessageV2Request request = new SendMessageV2Request();
        // The variables map is handed to the SDK as it is; unlike the Alibaba sender, no JSON
        // string is built here.
        request.withInvokeId(baiduSmsConfig.getInvokeId().getValue())
                .withPhoneNumber(phone)
                .withTemplateCode(templateCode)
                .withContentVar(vars);
        // The mapper only prints the response on failure, which is why the method declares
        // JsonProcessingException.
        ObjectMapper mapper = new ObjectMapper();
        SendMessageV2Response response = smsClient.sendMessage(request);
        // Only a non-null response that reports success yields true. Exceptions from the SDK call
        // are not caught here and reach the caller.
        if (response != null && response.isSuccess()) {
            return true;
        } else {
            System.out.println(mapper.writeValueAsString(response));
            APIError.e(40000, "发送失败");
            return false;
        }
    }

    // Rebuilds the client whenever a new configuration is published
    @Override
    @EventListener(BaiduSmsConfig.class)
    public void smsConfigEven(BaiduSmsConfig config) {
        init(config);
    }
}
