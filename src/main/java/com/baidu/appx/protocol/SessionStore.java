package com.baidu.appx.protocol;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * 保存服务器下发的 session，并作为请求头 SessionId 发送
 */
public class SessionStore {
    private static volatile byte[] session;

    public static byte[] getSession() {
        return session;
    }

    public static void setSession(byte[] session_) {
        session = session_;
    }

    public static void clearSession() {
        session = null;
    }

    public static HashMap<String, String> getRequestHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        byte[] current = session;
        if (current != null) {
            headers.put("SessionId", new String(current, StandardCharsets.UTF_8));
        }
        return headers;
    }
}
