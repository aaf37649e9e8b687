/*
 * Plain string fields for one template SMS submission to the mobile gateway; Lombok's @Data
 * generates their accessors, equals, hashCode and toString.
 */
package com.cq1080.notification.mobile;

import lombok.Data;

/**
 * 移动短信提交内容
 */

@Data
public class Submit {
    private String ecName;
    private String apId;
    private String secretKey;
    private String templateId;
    private String mobiles;
    private String params;
    private String sign;
    private String addSerial;
    private String mac;
}
