package com.baidu.appx.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * The app's own storage folder, or null without a context.
     */
    public static String getStorageDir(Context context) {
        return context == null ? null : context.getFilesDir().getAbsolutePath();
    }

    /**
     * A null stream (the download failed) is an IOException, and no file is written.
     */
    public static void writeStream(String path, InputStream stream) throws IOException {
        if (stream == null) {
            throw new IOException("no stream to write to " + path);
        }
        OutputStream output = new FileOutputStream(path);
        try {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = stream.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
        } finally {
            output.close();
            stream.close();
        }
    }
}
