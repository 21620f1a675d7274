package com.dradetro.user.util;

/**
 * Process-wide settings. bkash_number is filled by CommonSync.
 */
public class AppGlobal {
    public static final boolean isDebug = false;
    public static String bkash_number = "";
}
