package com.baidu.appx.util;

import android.net.Uri;

import java.io.File;

public class UriUtil {

    /**
     * A downloaded file's path as the URI the ad view loads it from; "" for no file (a failed
     * download), never null.
     */
    public static String fromPath(String path) {
        return path == null || path.length() == 0 ? "" : Uri.fromFile(new File(path)).toString();
    }
}
