package com.cq1080.config.bean;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the framework's config module: the value of one setting.
 */
@Data
@AllArgsConstructor
public class ConfigProperty {
    private String value;

    public boolean booleanValue() {
        return Boolean.parseBoolean(value);
    }
}
