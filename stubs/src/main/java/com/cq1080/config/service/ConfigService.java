package com.cq1080.config.service;

import com.cq1080.config.annotation.ConfigDes;
import com.cq1080.config.bean.ConfigProperty;

import java.lang.reflect.Field;

import org.springframework.beans.BeanUtils;
import org.springframework.core.env.Environment;

/**
 * Stand-in for the framework's config module, which keeps the settings in its own store: this one
 * reads each @ConfigDes field of a settings class from the property "SimpleClassName.field" of the
 * Spring Environment, else from the field's defaultValue.
 */
public class ConfigService {
    private final Environment environment;

    public ConfigService(Environment environment) {
        this.environment = environment;
    }

    public <T> T getConfig(Class<T> type) {
        T config = BeanUtils.instantiateClass(type);
        for (Field field : type.getDeclaredFields()) {
            ConfigDes des = field.getAnnotation(ConfigDes.class);
            if (des != null) {
                String value = environment.getProperty(type.getSimpleName() + "." + field.getName(), des.defaultValue());
                field.setAccessible(true);
                try {
                    field.set(config, new ConfigProperty(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return config;
    }
}
