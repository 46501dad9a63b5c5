package com.baidu.appx.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 宿主应用的信息：Context 与应用标识由 BDInterstitialAd 设置
 */
public class AppInfo {
    private static Context context;
    private static String appIdentifier = "";

    public static void setContext(Context context_) {
        context = context_.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setAppIdentifier(String appIdentifier_) {
        appIdentifier = appIdentifier_;
    }

    public static String getAppIdentifier() {
        return appIdentifier;
    }

    public static String getAppName() {
        return getAppLabel(context.getPackageManager(), context.getApplicationInfo());
    }

    public static int getAppVersionCode() {
        try {
            return getVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getPackageName(PackageInfo packageInfo) {
        return packageInfo.packageName;
    }

    public static String getAppLabel(PackageManager packageManager, ApplicationInfo applicationInfo) {
        return applicationInfo == null ? "" : packageManager.getApplicationLabel(applicationInfo).toString();
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(PackageInfo packageInfo) {
        return packageInfo.versionCode;
    }

    public static String getVersionName(PackageInfo packageInfo) {
        return packageInfo.versionName;
    }
}
