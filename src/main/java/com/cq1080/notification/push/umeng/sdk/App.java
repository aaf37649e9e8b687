/*
 * Declares an empty public class with no fields or methods.
 */
package com.cq1080.notification.push.umeng.sdk;

public class App {
}
