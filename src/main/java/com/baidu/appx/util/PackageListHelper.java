package com.baidu.appx.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;

public class PackageListHelper {

    public static ArrayList<PackageInfo> getInstalledPackages(Context context) {
        return new ArrayList<PackageInfo>(context.getPackageManager().getInstalledPackages(0));
    }
}
