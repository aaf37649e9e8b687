package com.cq1080.notification.mobile;

import com.cq1080.config.annotation.ConfigBean;
import com.cq1080.config.annotation.ConfigDes;
import com.cq1080.config.bean.ConfigProperty;

import io.swagger.annotations.ApiModel;

import lombok.Data;

/**
 * 移动短信配置类
 */

@Data
@ConfigBean(name = "移动短信设置")
@ApiModel(value = "MobileSmsConfig", description = "移动短信配置类")
public class MobileSmsConfig {

    /**
     * 请求地址
     */

    @ConfigDes(
            title = "SMS服务域名",
            defaultValue = "http://203.0.113.10:5992/sms/tmpsubmit",
            require = true
    )
    private ConfigProperty endPoint;

    /**
     * 集团客户名称
     */

    @ConfigDes(
            title = "集团客户名称",
            defaultValue = "",
            require = true
    )
    private ConfigProperty ecName;

    /**
     * 用户名
     */

    @ConfigDes(
            title = "用户名",
            defaultValue = "",
            require = true
    )
    private ConfigProperty appId;


    /**
     * 密码
     */

    @ConfigDes(
            title = "密码",
            defaultValue = "",
            require = true
    )
    private ConfigProperty secretKey;

    // 网关签名编码

    @ConfigDes(
            title = "网关签名编码",
            defaultValue = "",
            require = true
    )
    private ConfigProperty sign;

}
