/*
 * Keeps three UI icons in step with a version number held by the server. checkResourceVersion
 * sends the local version. When the reply carries a larger one, the folder is emptied, which
 * resets the local version to "0", and the three icons are downloaded and copied in. The new
 * version is written only after the third successful icon write, so an interrupted round leaves
 * "0" and the next check repeats the update. Icon paths are found by name fragment and fall back
 * to bare names when no file exists.
 */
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
 * under FileUtil.getStorageDir().
 */
public class ResourceManager {
    /**
     * Holds the text of the version file, or "0" when none could be read, and is compared as a
     * float.
     */
    private String localVersion;
    /**
     * Set from the latest reply and saved by the third icon write of the round.
     */
    private String serverVersion;
    private final String versionFileName;
    private final String downloadIconName;
    private final String closeIconName;
    private final String cornerIconName;
    private final String gifExtension;
    private final String jpgExtension;
    private final String pngExtension;
    /**
     * Static, and shared by every download callback of the current round; writeIcon raises it and
     * saveVersion clears it.
     */
    private static int iconWriteCount = 0;

    public static ResourceManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The version is read once here, at the first getInstance(), from the folder resolved at that
     * moment.
     */
    private ResourceManager() {
        versionFileName = "ResourceVersion";
        downloadIconName = "DownloadIcon";
        closeIconName = "CloseIcon";
        cornerIconName = "CornerIcon";
        gifExtension = ".gif";
        jpgExtension = ".jpg";
        pngExtension = ".png";
        localVersion = readLocalVersion();
        Logger.log("local resouce version:" + localVersion);
    }

    public void checkResourceVersion() {
        SessionManager.requestResourceVersion(localVersion, new ResponseCallback() {

            public void onResponse(Connection request, ErrorInfo error, JSONObject data) {

                // Only a non-zero code stops here; a null error or code 0 goes on to read data.
                if (error != null) {
                    if (error.code != 0) {
                        Logger.log(error.toString());
                        return;
                    }
                }

                // A null data or any missing key throws and is caught, so no update happens.
                try {
                    HashMap < String, String > info = new HashMap < String, String >();
                    info.put("Version", data.getString("resourceVersion"));
                    info.put("downIconUrl", data.getString("downIcon"));
                    info.put("closeIconUrl", data.getString("closeIcon"));
                    info.put("cornerIconUrl", data.getString("cornerIcon"));

                    ResourceManager.this.updateIfNewer(info);
                    // The flag is optional: if it is absent or anything but true, in any letter
                    // case, it parses as false.
                    boolean needConnect = Boolean.parseBoolean(data.optString("IsGI", ""));
                    if (needConnect) {
                        // Runs after updateIfNewer, and its outcome does not affect the icon
                        // update.
                        SessionManager.reportInstalledApps();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes the entries directly inside the folder; a non-empty subfolder would stay, since
     * File.delete removes only empty ones. Rereading afterwards gives "0".
     */
    public void cleanResources() {
        File resourceDir = new File(getResourceDir());
        if (resourceDir.exists() && resourceDir.isDirectory()) {
            File[] fileArr = resourceDir.listFiles();
            for (int i = 0; i < fileArr.length; i++) {
                fileArr[i].delete();
            }
        }
        localVersion = readLocalVersion();
        Logger.log("clean local resource");
    }

    /**
     * Returns a full path when an icon file exists, otherwise the bare name "appx_download".
     * Callers must accept both forms. getCloseIconPath() and getCornerIconPath() follow the same
     * rule.
     */
    public String getDownloadIconPath() {
        String path = "appx_download";
        String directory = getResourceDir();
        if (directory != null) {
            String fileName = findFile(directory, downloadIconName);
            if (fileName != null) {
                path = directory + File.separator + fileName;
            }
        }

        return path;
    }

    public String getCloseIconPath() {
        String path = "appx_close";
        String directory = getResourceDir();
        if (directory != null) {
            String fileName = findFile(directory, closeIconName);
            if (fileName != null) {
                path = directory + File.separator + fileName;
            }
        }
        return path;
    }

    public String getCornerIconPath() {
        String path = "appx_logo";
        String directory = getResourceDir();
        if (directory != null) {
            String fileName = findFile(directory, cornerIconName);
            if (fileName != null) {
                path = directory + File.separator + fileName;
            }
        }
        return path;
    }

    /**
     * Matches by substring, so DownloadIcon.png is found without knowing its extension. If several
     * names match, the last one listed wins, and File.list gives no fixed order.
     */
    private String findFile(String directory, String subName) {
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
    private void updateIfNewer(HashMap < String, String > versionInfo) {
        serverVersion = versionInfo.get("Version");
        // Versions compare as floats: local "1.2" against server "1.10" is 1.2 > 1.1, so no
        // update. A non-numeric value throws NumberFormatException, which the response callback
        // catches.
        if (Float.parseFloat(localVersion) < Float.parseFloat(serverVersion)) {
            cleanResources();
            downloadIcons(versionInfo);
        }
    }

    private void downloadIcons(HashMap < String, String > iconInfo) {
        // 每次更新重新计数，上次未完成的更新不计入
        iconWriteCount = 0;
        downloadIcon(iconInfo.get("downIconUrl"), downloadIconName);
        downloadIcon(iconInfo.get("closeIconUrl"), closeIconName);
        downloadIcon(iconInfo.get("cornerIconUrl"), cornerIconName);
    }

    /**
     * The outcome is judged by the file path alone. If a download yields no file, this round stops
     * short of three writes and the version stays unsaved.
     */
    private void downloadIcon(String imageUrl, final String fileName) {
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
                    String imgPath = ResourceManager.this.getResourceDir() + File.separator + fileName
                            + ResourceManager.this.getExtension(originalUrl);
                    ResourceManager.this.writeIcon(imageStream, imgPath);
                }
            }
        });
    }

    /**
     * Recognises only .gif, .jpg and .png endings; a URL such as icon.png?v=2 gives no extension,
     * yet findFile still finds the file by name.
     */
    private String getExtension(String imageUrl) {
        String extensionName = "";
        if (imageUrl.endsWith(gifExtension)) {
            extensionName = gifExtension;
        } else if (imageUrl.endsWith(jpgExtension)) {
            extensionName = jpgExtension;
        } else if (imageUrl.endsWith(pngExtension)) {
            extensionName = pngExtension;
        }
        return extensionName;
    }

    /**
     * Creates the parent folder when needed and overwrites any earlier file of the same name.
     */
    private void writeIcon(InputStream imageStream, String imgPath) {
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

            // Counts this update's completed icon writes; downloadIcons resets it. The version is
            // saved only after the third write.
            iconWriteCount++;

            // 三个图标都写入后保存新版本号
            if (iconWriteCount == 3) {
                saveVersion(serverVersion);
            }
        } catch (Exception e) {
            // A failed write does not count, so the version is not saved and the next check redoes
            // the update.
            Logger.logException(e);
        }
    }

    /**
     * Any read error yields "0", so any server version above zero triggers an update.
     */
    private String readLocalVersion() {
        String imgPath = getResourceDir() + File.separator + versionFileName;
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

                // Decoded with the default charset, matching the getBytes() in saveVersion.
                version = bos.toString();
                bos.close();
                fi.close();
            }

        } catch (Exception e) {
        }

        return version;
    }

    private void saveVersion(String version) {
        iconWriteCount = 0;
        String imgPath = getResourceDir() + File.separator + versionFileName;
        try {
            File file = new File(imgPath);
            if (!file.exists()) {
                File parent = new File(file.getParent());
                parent.mkdirs();
                file.createNewFile();
            }

            FileOutputStream output = new FileOutputStream(file);
            output.write(version.getBytes());
            output.close();

            // localVersion changes only after the file is written; if writing throws, it keeps its
            // old value, which is "0" after a clean.
            localVersion = version;
            Logger.log("local resouce version update to:" + localVersion);
        } catch (Exception e) {
        }
    }

    /**
     * Resolved again on every call rather than cached.
     */
    private String getResourceDir() {
        String sd = FileUtil.getStorageDir(AppInfo.getContext());
        // Null when there is no storage folder. the icon paths then fall back to their bare names.
        return sd == null ? null : (sd + File.separator + "ImageCache");
    }

    private static class InstanceHolder {
        /**
         * Built once, when getInstance() first loads this holder class.
         */
        static final ResourceManager instance = new ResourceManager();
    }
}
