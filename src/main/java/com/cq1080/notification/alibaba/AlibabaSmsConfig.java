/*
 * Describes the Alibaba SMS account settings as a config bean. Each ConfigProperty field carries a
 * title, an optional description and default, and all five are marked required.
 * AlibabaSmsServiceImp reads these values both to build its client and to fill each send request.
 */
package com.cq1080.notification.alibaba;

import com.cq1080.config.annotation.ConfigBean;
import com.cq1080.config.annotation.ConfigDes;
import com.cq1080.config.bean.ConfigProperty;
import com.cq1080.jpa.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@ApiModel(value = "AlibabaSmsConfig", description = "阿里短信设置")
@ConfigBean(name = "阿里短信设置")
public class AlibabaSmsConfig extends BaseEntity {
    /**
     * endPoint is set as the request domain in sendMsg and is not part of the client profile.
     */
    @ConfigDes(title = "SMS服务域名", defaultValue = "dysmsapi.aliyuncs.com", require = true)
    private ConfigProperty endPoint;
    @ConfigDes(title = "AccessKeyID公钥", description = "发送账号安全认证的AccessKeyID", require = true)
    private ConfigProperty accessKeyId;
    @ConfigDes(title = "SecretAccessKey密钥", description = "发送账号安全认证的SecretAccessKey", require = true)
    private ConfigProperty secretAccessKy;
    @ConfigDes(title = "地域ID", defaultValue = "cn-hangzhou", require = true)
    private ConfigProperty regionId;
    @ConfigDes(title = "短信签名", require = true)
    private ConfigProperty signName;
}
