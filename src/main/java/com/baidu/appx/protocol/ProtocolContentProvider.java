package com.baidu.appx.protocol;

import android.annotation.SuppressLint;

import com.baidu.appx.net.BaseContentProvider;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolContentProvider extends BaseContentProvider {
    private int actionId = 0;
    private Encrypter.Scheme encrypter = null;
    protected static String serverUrl = System.getProperty("appx.server", "http://adserver.example/api.ashx");

    public ProtocolContentProvider(int paramActionId, Encrypter.Scheme paramEncrypter) {
        actionId = paramActionId;
        encrypter = paramEncrypter;
    }

    @Override
    public String getUrl() {
        return serverUrl;
    }

    /** 构建json参数 */
    public JSONObject buildJsonParam() throws JSONException {
        return null;
    }

    @Override
    public byte[] getBody() {
        RequestEncoder encoder = null;
        try {
            encoder = new RequestEncoder(actionId, encrypter, buildJsonParam());
            return encoder.encode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return SessionStore.getRequestHeaders();
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        String json = "catched exception when get json param.";
        try {
            json = buildJsonParam().toString();
        } catch (Exception e) {
        }
        return String.format("<ProtocolContentProvider: action_id = %d, \n  param = %s>", new Object[] { Integer.valueOf(actionId), json != null ? json : "" });
    }
}
