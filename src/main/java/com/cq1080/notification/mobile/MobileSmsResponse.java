/*
 * Holds the fields parsed from the SMS gateway's JSON reply.
 */
package com.cq1080.notification.mobile;

import lombok.Data;

/**
 * 移动短信服务响应类
 */

@Data
public class MobileSmsResponse {
    private String msgGroup;
    private String rspcod;
    private boolean success;

}
