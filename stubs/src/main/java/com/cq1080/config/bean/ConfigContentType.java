package com.cq1080.config.bean;

/**
 * Stand-in for the framework's config module: the kind of value a setting holds.
 */
public enum ConfigContentType {
    TEXT,
    BOOLEAN
}
