package com.baidu.appx.a;

import com.baidu.appx.net.Connection;
import com.baidu.appx.model.ErrorInfo;
import com.baidu.appx.protocol.ResponseCallback;
import com.baidu.appx.protocol.SessionManager;
import com.baidu.appx.util.AppInfo;
import com.baidu.appx.util.FileUtil;
import com.baidu.appx.util.ImageDownloader;
import com.baidu.appx.util.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Singleton managing three downloaded icons and a "ResourceVersion" file, all kept in ImageCache
 * under e.b().
 */
public class d {
    private String a_3;
    private String b;
    private final String d_3;
    private final String e_3;
    private final String f;
    private final String g;
    private final String h;
    private final String i_2;
    private final String j;
    private static int c = 0;

    public static d a() {
        return a.a;
    }

    private d() {
        d_3 = "ResourceVersion";
        e_3 = "DownloadIcon";
        f = "CloseIcon";
        g = "CornerIcon";
        h = ".gif";
        i_2 = ".jpg";
        j = ".png";
        // "0" when the version file is missing or unreadable.
        a_3 = g();
        Logger.log("local resouce version:" + a_3);
    }

    public void b() {
        SessionManager.requestResourceVersion(a_3, new ResponseCallback() {

            public void onResponse(Connection requst, ErrorInfo error, JSONObject data) {

                if (error != null) {
                    // An error whose code is 0 is treated as success.
                    if (error.code != 0) {
                        Logger.log(error.toString());
                        return;
                    }
                }

                try {
                    HashMap < String, String > info = new HashMap < String, String >();
                    info.put("Version", data.getString("resourceVersion"));
                    info.put("downIconUrl", data.getString("downIcon"));
                    info.put("closeIconUrl", data.getString("closeIcon"));
                    info.put("cornerIconUrl", data.getString("cornerIcon"));

                    // Runs inside the try, so a NumberFormatException from the version comparison
                    // is caught below.
                    d.this.a(info);
                    boolean needConnect = Boolean.parseBoolean(data.optString("IsGI", ""));
                    if (needConnect) {
                        SessionManager.reportInstalledApps();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes every file in the directory, the version file included, so the reread gives "0" and
     * the next server version forces a refresh.
     */
    public void c() {
        File resourceDir = new File(h());
        if (resourceDir.exists() && resourceDir.isDirectory()) {
            File[] fileArr = resourceDir.listFiles();
            for (int i = 0; i < fileArr.length; i++) {
                fileArr[i].delete();
            }
        }
        a_3 = g();
        Logger.log("clean local resource");
    }

    /**
     * Returns a full path when an icon file exists, otherwise the bare name "appx_download".
     * Callers must accept both forms. e() and f() follow the same rule.
     */
    public String d() {
        String path = "appx_download";
        String directory = h();
        if (directory != null) {
            String fileName = a(directory, e_3);
            if (fileName != null) {
                path = directory + File.separator + fileName;
            }
        }

        return path;
    }

    public String e() {
        String path = "appx_close";
        String directory = h();
        if (directory != null) {
            String fileName = a(directory, f);
            if (fileName != null) {
                path = directory + File.separator + fileName;
            }
        }
        return path;
    }

    public String f() {
        String path = "appx_logo";
        String directory = h();
        if (directory != null) {
            String fileName = a(directory, g);
            if (fileName != null) {
                path = directory + File.separator + fileName;
            }
        }
        return path;
    }

    /**
     * Substring match, so "CloseIcon.png" matches "CloseIcon". The last match wins, and
     * File.list() has no guaranteed order.
     */
    private String a(String directory, String subName) {
        String ret = null;
        File dir = new File(directory);
        if (dir.exists() && dir.isDirectory()) {
            String fileArr[] = dir.list();
            for (int i = 0; i < fileArr.length; i++) {
                if (fileArr[i].contains(subName)) {
                    ret = fileArr[i];
                }
            }
        }
        return ret;
    }

    // 服务端版本较新时清空本地资源并重新下载图标
    private void a(HashMap < String, String > versionInfo) {
        b = versionInfo.get("Version");
        // Compared as floats: "1.10" is 1.1 and is less than "1.9". After a clean the local "0" is
        // below any positive server version.
        if (Float.parseFloat(a_3) < Float.parseFloat(b)) {
            c();
            b(versionInfo);
        }
    }

    private void b(HashMap < String, String > iconInfo) {
        // 每次更新重新计数，上次未完成的更新不计入
        c = 0;
        b(iconInfo.get("downIconUrl"), e_3);
        b(iconInfo.get("closeIconUrl"), f);
        b(iconInfo.get("cornerIconUrl"), g);
    }

    private void b(String imageUrl, final String fileName) {
        ImageDownloader.getInstance().download(imageUrl, new ImageDownloader.Callback() {
            @Override
            public void onResult(Error err, String originalUrl, String file) {
                InputStream imageStream = null;

                if (file != null) {
                    try {
                        imageStream = new FileInputStream(new File(file));
                    } catch (FileNotFoundException e) {
                        Logger.logException(e);
                    }
                }

                if (imageStream != null) {
                    // Fixed name plus the extension taken from the URL, e.g. "CloseIcon" + ".png".
                    // A URL with another ending yields a file with no extension, and the substring
                    // lookup still finds it.
                    String imgPath = d.this.h() + File.separator + fileName + d.this.a(originalUrl);
                    d.this.a(imageStream, imgPath);
                }
            }
        });
    }

    private String a(String imageUrl) {
        String extensionName = "";
        if (imageUrl.endsWith(h)) {
            extensionName = h;
        } else if (imageUrl.endsWith(i_2)) {
            extensionName = i_2;
        } else if (imageUrl.endsWith(j)) {
            extensionName = j;
        }
        return extensionName;
    }

    private void a(InputStream imageStream, String imgPath) {
        try {
            File file = new File(imgPath);
            if (!file.exists()) {
                File parent = new File(file.getParent());
                parent.mkdirs();
                file.createNewFile();
            }

            BufferedOutputStream br = new BufferedOutputStream(new FileOutputStream(file));
            byte buffer[] = new byte[1024];
            int length;
            while ((length = imageStream.read(buffer)) != -1) {
                br.write(buffer, 0, length);
            }

            br.flush();
            br.close();
            imageStream.close();

            // Counts this update's completed icon writes; b(HashMap) resets it. The version is
            // saved only after the third write.
            c++;

            // 三个图标都写入后保存新版本号
            if (c == 3) {
                // Saving the version last means an interrupted update leaves the old or "0"
                // version, so the next check downloads the icons again.
                b(b);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private String g() {
        String imgPath = h() + File.separator + d_3;
        String version = "0";
        try {
            File file = new File(imgPath);
            if (file.exists()) {
                FileInputStream fi = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte buffer[] = new byte[1024];
                int length;

                while ((length = fi.read(buffer)) != -1) {
                    bos.write(buffer, 0, length);
                }

                // Decoded with the default charset, matching the getBytes() in b(String).
                version = bos.toString();
                bos.close();
                fi.close();
            }

        } catch (Exception e) {
        }

        return version;
    }

    private void b(String version) {
        // Resets the icon counter for the next update.
        c = 0;
        String imgPath = h() + File.separator + d_3;
        try {
            File file = new File(imgPath);
            if (!file.exists()) {
                File parent = new File(file.getParent());
                parent.mkdirs();
                file.createNewFile();
            }

            // FileOutputStream truncates, so the file holds only the new version.
            FileOutputStream output = new FileOutputStream(file);
            output.write(version.getBytes());
            output.close();

            a_3 = version;
            Logger.log("local resouce version update to:" + a_3);
        } catch (Exception e) {
        }
    }

    private String h() {
        String sd = FileUtil.getStorageDir(AppInfo.getContext());
        // Null when there is no storage folder. d(), e() and f() then return their bare fallback names.
        return sd == null ? null : (sd + File.separator + "ImageCache");
    }

    private static class a {
        static final d a = new d();
    }
}
