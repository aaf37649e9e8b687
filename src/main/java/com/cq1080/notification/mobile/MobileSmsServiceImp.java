/*
 * Sends template SMS messages over HTTP through a RestTemplate, using settings from a
 * MobileSmsConfig. Before sendMsg can run, init or the config event listener must set both fields,
 * or sendMsg fails on null. Each send builds a Submit, signs it with an MD5 digest, Base64-encodes
 * its JSON and posts it. The JSON reply is then read into a MobileSmsResponse to decide the
 * boolean result.
 */
package com.cq1080.notification.mobile;

import com.cq1080.notification.service.SmsService;
import com.cq1080.rest.APIError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import org.springframework.context.event.EventListener;
import org.springframework.util.Base64Utils;
import org.springframework.util.DigestUtils;
import org.springframework.web.client.RestTemplate;

/**
 * 移动短信服务
 */

public class MobileSmsServiceImp implements SmsService<MobileSmsConfig, RestTemplate> {

    private RestTemplate restTemplate;
    private MobileSmsConfig mobileSmsConfig;

    @Override
    public MobileSmsConfig getConfig() {
        return mobileSmsConfig;
    }

    @Override
    public RestTemplate getClient() {
        return restTemplate;
    }

    @Override
    public void init(MobileSmsConfig config) {
        // A new client is built each time, so a config event replaces both the client and the
        // settings together.
        restTemplate = new RestTemplate();
        mobileSmsConfig = config;
    }

    @Override
    public boolean sendMsg(String phone, String templateCode, Map<String, String> vars) throws JsonProcessingException {
        // index is a one-element array so the lambda can advance it, and each call has its own.
        int[] index = {0};
        Collection<String> values = vars.values();
        String[] params = new String[values.size()];

        // Parameters keep the map's iteration order, so their positions follow the map type; for
        // example, a LinkedHashMap {code:"1234", min:"5"} gives ["1234","5"].
        values.forEach(item -> { params[index[0]] = item; index[0] ++; });

        ObjectMapper mapper = new ObjectMapper();

        Submit submit = new Submit();
        submit.setApId(mobileSmsConfig.getAppId().getValue());
        submit.setEcName(mobileSmsConfig.getEcName().getValue());
        submit.setSecretKey(mobileSmsConfig.getSecretKey().getValue());
        // The params are stored as a JSON array string, so they are nested inside the JSON written
        // out later.
        submit.setParams(mapper.writeValueAsString(params));
        submit.setMobiles(phone);
        submit.setAddSerial("");
        submit.setSign(mobileSmsConfig.getSign().getValue());
        submit.setTemplateId(templateCode);

        StringBuffer stringBuffer = new StringBuffer();

        // The digest input joins these fields in this fixed order, with params in the same JSON
        // form that is sent.
        stringBuffer.append(submit.getEcName());
        stringBuffer.append(submit.getApId());
        stringBuffer.append(submit.getSecretKey());
        stringBuffer.append(submit.getTemplateId());
        stringBuffer.append(submit.getMobiles());
        stringBuffer.append(submit.getParams());
        stringBuffer.append(submit.getSign());
        stringBuffer.append(submit.getAddSerial());

        String mac = DigestUtils.md5DigestAsHex(stringBuffer.toString().getBytes());

        submit.setMac(mac);

        String param = mapper.writeValueAsString(submit);
        // getBytes() uses the platform default charset for both the digest input and this
        // encoding.
        String encode = Base64Utils.encodeToString(param.getBytes());

        String body = restTemplate.postForEntity(mobileSmsConfig.getEndPoint().getValue(), encode, String.class).getBody();

        try {
            MobileSmsResponse mobileSmsResponse = mapper.readValue(body, MobileSmsResponse.class);

            // Any reply not marked success ends up returning false.
            if(mobileSmsResponse.isSuccess()) return true;
            else{
                APIError.e(40000, "发送失败");
                System.out.println(mobileSmsResponse);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * A published MobileSmsConfig event re-runs init with the new settings.
     */
    @EventListener(MobileSmsConfig.class)
    @Override
    public void smsConfigEven(MobileSmsConfig config) {
        init(config);
    }
}
