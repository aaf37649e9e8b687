/*
 * Describes the Baidu SMS account settings as a config bean. Its four required ConfigProperty
 * fields hold the endpoint, the key pair and the invoke ID. Unlike AlibabaSmsConfig, it does not
 * extend BaseEntity.
 */
package com.cq1080.notification.baidu;

import com.cq1080.config.annotation.ConfigBean;
import com.cq1080.config.annotation.ConfigDes;
import com.cq1080.config.bean.ConfigProperty;

import io.swagger.annotations.ApiModel;
import lombok.Data;

@Data
@ApiModel(value = "BaiduSmsConfig", description = "百度短信配置类")
@ConfigBean(name = "百度短信设置")
public class BaiduSmsConfig {
    @ConfigDes(title = "SMS服务域名", defaultValue = "http://sms.bj.baidubce.com", require = true)
    private ConfigProperty endPoint;
    @ConfigDes(title = "AccessKeyID公钥", description = "发送账号安全认证的AccessKeyID", require = true)
    private ConfigProperty accessKeyId;
    @ConfigDes(title = "SecretAccessKey密钥", description = "发送账号安全认证的SecretAccessKey", require = true)
    private ConfigProperty secretAccessKy;
    /**
     * invokeId is sent with every request in BaiduSmsServiceImp.sendMsg rather than used to build
     * the client.
     */
    @ConfigDes(title = "InvokeId签名", description = "发送使用签名的调用ID", require = true)
    private ConfigProperty invokeId;
}
