/*
 * Holds the JSON body of an Alibaba SMS send reply, and Jackson matches its capitalised field
 * names case-insensitively.
 */
package com.cq1080.notification.alibaba;

import com.fasterxml.jackson.annotation.JsonFormat;

import lombok.Data;

@Data
@JsonFormat(with = JsonFormat.Feature.ACCEPT_CASE_INSENSITIVE_PROPERTIES)
public class AlibabaSmsResponse {
    private String BizId;
    private String Code;
    private String Message;
    private String RequestId;
}
