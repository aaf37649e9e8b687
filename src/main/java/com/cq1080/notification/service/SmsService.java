/*
 * Contract for an SMS sender that holds a configuration of type T and a client of type K.
 */
package com.cq1080.notification.service;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Map;

public interface SmsService<T, K> {
    T getConfig();

    K getClient();

    void init(T t);

    /**
     * Reports success as a boolean, while JSON processing failures escape as a checked exception.
     */
    boolean sendMsg(String phone, String templateCode, Map<String, String> params) throws JsonProcessingException;

    void smsConfigEven(T t);
}
