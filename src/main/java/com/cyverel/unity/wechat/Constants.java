/*
 * Holds the name of the preferences file the plugin stores its data in.
 */
package com.cyverel.unity.wechat;

public class Constants {
    public final static String SHARED_PREFERENCE_NAME = "UnityWechat";
}
