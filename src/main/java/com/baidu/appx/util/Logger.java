package com.baidu.appx.util;

import android.util.Log;

import org.json.JSONObject;

public class Logger {
    private static final String TAG = "appx";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "exception", e);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static String describe(Object obj) {
        return String.valueOf(obj);
    }

    public static void logJson(JSONObject json) {
        log(String.valueOf(json));
    }
}
