/*
 * Stand-in for the maker's device-id library, which no package registry serves. Only the member
 * that SessionManager calls: getCUID(Context), an id computed from what the device gives.
 */
package com.baidu.android.bba.common.util;

import android.content.Context;

import com.baidu.appx.codec.Md5Util;
import com.baidu.appx.util.DeviceInfo;

import java.nio.charset.StandardCharsets;

public class CommonParam {

    /** MD5 of the device's IMEI, Android id and package name, upper-case hex. */
    public static String getCUID(Context context) {
        String source = DeviceInfo.getImei(context) + "|" + DeviceInfo.getAdId(context) + "|" + context.getPackageName();
        return Md5Util.md5Hex(source.getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }
}
