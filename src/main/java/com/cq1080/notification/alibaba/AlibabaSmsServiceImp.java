/*
 * Sends SMS through Alibaba. init turns the config's region and key pair into a client, and
 * sendMsg builds a SendSms request from the config's domain and signature plus the caller's phone,
 * template code and variables. Only init sets the config and client fields, and sendMsg relies on
 * both. So init must run first, either directly or through the config event listener.
 */
package com.cq1080.notification.alibaba;

import com.aliyuncs.CommonRequest;
import com.aliyuncs.CommonResponse;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.cq1080.notification.service.SmsService;
import com.cq1080.rest.APIError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import org.springframework.context.event.EventListener;
import org.springframework.util.StringUtils;

public class AlibabaSmsServiceImp implements SmsService<AlibabaSmsConfig, IAcsClient> {
    private AlibabaSmsConfig alibabaSmsConfig;
    private IAcsClient iAcsClient;

    @Override
    public AlibabaSmsConfig getConfig() {
        return alibabaSmsConfig;
    }

    @Override
    public IAcsClient getClient() {
        return iAcsClient;
    }

    @Override
    public void init(AlibabaSmsConfig config) {
        alibabaSmsConfig = config;
        DefaultProfile profile = DefaultProfile.getProfile(alibabaSmsConfig.getRegionId().getValue(),
                alibabaSmsConfig.getAccessKeyId().getValue(),
                alibabaSmsConfig.getSecretAccessKy().getValue());
        iAcsClient = new DefaultAcsClient(profile);
    }

    @Override
    public boolean sendMsg(String phone, String templateCode, Map<String, String> vars) throws JsonProcessingException {
        // Template variables are turned into one JSON object string, for example {"code":"1234"},
        // and sent as the single TemplateParam query parameter.
        ObjectMapper mapper = new ObjectMapper();
        String varsJson = mapper.writeValueAsString(vars);
        CommonRequest request = new CommonRequest();
        request.setSysMethod(MethodType.POST);
        request.setSysDomain(alibabaSmsConfig.getEndPoint().getValue());
        request.setSysVersion("2017-05-25");
        request.setSysAction("SendSms");
        request.putQueryParameter("PhoneNumbers", phone);
        request.putQueryParameter("SignName", alibabaSmsConfig.getSignName().getValue());
        request.putQueryParameter("TemplateCode", templateCode);
        request.putQueryParameter("TemplateParam", varsJson);
        try {
            CommonResponse commonResponse = iAcsClient.getCommonResponse(request);
            AlibabaSmsResponse alibabaSmsResponse = mapper.readValue(commonResponse.getData(), AlibabaSmsResponse.class);
            // Success needs a parsed reply with a non-empty Message and a Code of exactly "OK".
            // Any other reply goes to the error branch.
            if (alibabaSmsResponse != null && !StringUtils.isEmpty(alibabaSmsResponse.getMessage()) && alibabaSmsResponse.getCode().equals("OK")) {
                return true;
            } else {
                APIError.e(40000, "发送失败");
                System.out.println(alibabaSmsResponse);
                return false;
            }
        } catch (ClientException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Rebuilds the client whenever a new configuration is published
    @Override
    @EventListener(AlibabaSmsConfig.class)
    public void smsConfigEven(AlibabaSmsConfig config) {
        init(config);
    }
}
