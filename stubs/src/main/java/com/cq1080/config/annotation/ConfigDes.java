package com.cq1080.config.annotation;

import com.cq1080.config.bean.ConfigContentType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the framework's config module: describes one setting of a ConfigBean.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigDes {
    String title();

    String description() default "";

    String defaultValue() default "";

    boolean require() default false;

    ConfigContentType type() default ConfigContentType.TEXT;
}
