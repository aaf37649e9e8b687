package com.cq1080.jpa.entity;

/**
 * Stand-in for the framework's jpa module: the base class of its entities.
 */
public class BaseEntity {
}
