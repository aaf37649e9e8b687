/*
 * Binds the push settings under the com.cq1080.notification prefix, exposing the chosen push
 * service as a single string on a nested object.
 */
package com.cq1080.notification.bean;

import io.swagger.annotations.ApiModel;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 通知配置
 */

@Data
@Configuration
@ConfigurationProperties(prefix = "com.cq1080.notification")
@ApiModel(value = "通知配置")
public class NotificationConfig {

    // 推送配置
    private Push push;

    @Data
    public static class Push{
        // 推送服务
        private String active;
    }

}
