package com.cq1080.notification.alibaba;

import lombok.Data;

/**
 * Parsed from the raw reply data; sendMsg treats a non-empty Message with Code "OK" as success.
 */
@Data
public class AlibabaSmsResponse {
    private String BiId;
    private String Code;
    private String Message;
    private String RequestId;
}
