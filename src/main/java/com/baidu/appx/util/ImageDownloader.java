package com.baidu.appx.util;

import android.os.Handler;
import android.os.Message;

import com.baidu.appx.codec.Md5Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageDownloader {
    private static final String cacheDir = FileUtil.getStorageDir(AppInfo.getContext()) + "/com.baidu.appx.images.downloads/";

    public interface Callback {
        public void onResult(Error error, String url, String path);
    }

    private static class InstanceHolder {
        private static ImageDownloader instance = new ImageDownloader();
    }

    private ImageDownloader() {

    }

    public static ImageDownloader getInstance() {
        return InstanceHolder.instance;
    }

    public void download(String url, Callback cb) {
        download(url, null, cb);
    }

    public void download(String url, String specialForName, Callback cb) {
        if (url == null) {
            if (cb != null) {
                cb.onResult(new Error("DownloadImageMng: url cannot be empty!"), null, null);
            }

            return;
        }

        String filePath = buildCachePath(url, specialForName);
        File imageFile = new File(filePath);
        if (imageFile.exists()) {
            if (cb != null) {
                cb.onResult(null, url, buildCachePath(url, specialForName));
            }

            return;
        }

        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("KEY_URL", url);
        item.put("KEY_CALLBACK", cb);
        item.put("KEY_SPECIAL_NAME", specialForName);

        getPendingQueue().add(item);
        startNextDownload();
    }

    public void removeCachedFiles(String specialForName) {
        File dir = new File(cacheDir);
        File[] files = dir.listFiles();

        for (int i = 0; files != null && i < files.length; ++i) {
            File file = files[i];
            String fileName = file.getName();
            if (fileName.contains(specialForName)) {
                file.delete();
            }
        }
    }

    private Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                InputStream stream = openStream(currentUrl);
                currentStream = (stream != null) ? new StreamWrapper(stream) : null;
                networkHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.obj = new Error("DownloadImageMng: getImageStream exception");
                networkHandler.sendMessage(msg);
            }
        }
    };

    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                saveStream(currentStream, currentUrl);

                callbackHandler.sendMessage(callbackHandler.obtainMessage());

            } catch (IOException e) {
                e.printStackTrace();

                Message msg = new Message();
                msg.obj = new Error("DownloadImageMng: IOException");
                networkHandler.sendMessage(msg);
            }
        }
    };

    private Handler networkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Error) {
                finishDownload((Error) msg.obj, null);
            } else {
                new Thread(downloadRunnable).start();
            }
        }
    };

    private Handler callbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Error) {
                finishDownload((Error) msg.obj, null);
            } else {
                finishDownload(null, buildCachePath(currentUrl, currentSpecialName));
            }
        }
    };

    private String currentUrl = null;
    private String currentSpecialName = null;
    private boolean busy = false;
    private StreamWrapper currentStream = null;
    private Callback callback;
    private ArrayList<HashMap<String, Object>> pendingQueue;

    private ArrayList<HashMap<String, Object>> getPendingQueue() {
        if (pendingQueue == null) {
            pendingQueue = new ArrayList<HashMap<String, Object>>();
        }

        return pendingQueue;
    }

    private String buildCachePath(String url, String specialForName) {
        String specialName = "";
        if (specialForName != null && specialForName.length() > 0) {
            specialName = specialForName;
        }

        String fileName = Md5Util.md5Hex(url.getBytes());
        String[] fileType = url.split("\\.");
        String ext = "";
        if (fileType.length >= 2) {
            ext = "." + fileType[fileType.length - 1];
        }

        return cacheDir + specialName + fileName + ext;
    }

    private void startNextDownload() {
        if (!busy && getPendingQueue().size() > 0) {
            HashMap<String, Object> queueItem = getPendingQueue().get(0);
            currentUrl = (String) queueItem.get("KEY_URL");
            currentSpecialName = (String) queueItem.get("KEY_SPECIAL_NAME");
            callback = (Callback) queueItem.get("KEY_CALLBACK");
            busy = true;

            new Thread(fetchRunnable).start();
        }
    }

    private InputStream openStream(String imageUrl) throws Exception {
        HttpURLConnection urlConnection = null;
        URL url = null;
        try {
            url = new URL(imageUrl);
        } catch (Exception e1) {
            return null;
        }
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(5000);
        urlConnection.setRequestMethod("GET");
        System.out.println("!!!!!!!!!!!!!!! url =" + url + " resonseCode = " + urlConnection.getResponseCode());
        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return urlConnection.getInputStream();

        } else {
            System.out.println("!!!!!!!!!!!!!!! connection fail");
        }
        return null;
    }

    private void saveStream(InputStream stream, String url) throws IOException {
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdir();
        }

        String path = buildCachePath(url, currentSpecialName);
        System.out.println("!!!!!!!!!!!!! path = " + path);
        FileUtil.writeStream(path, stream);
    }

    private void finishDownload(Error error, String path) {
        if (callback != null) {
            callback.onResult(error, currentUrl, path);
        }

        currentUrl = null;
        currentSpecialName = null;
        callback = null;
        busy = false;

        if (getPendingQueue().size() > 0) {
            getPendingQueue().remove(0);
        }

        startNextDownload();
    }
}
