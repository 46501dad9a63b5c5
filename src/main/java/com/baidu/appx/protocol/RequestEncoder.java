package com.baidu.appx.protocol;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 请求体：{"ActionId": id, "Param": json 或 null}，经 Encrypter.Scheme 加密
 */
public class RequestEncoder {
    private int actionId;
    private Encrypter.Scheme scheme;
    private JSONObject param;

    public RequestEncoder(int actionId, Encrypter.Scheme scheme, JSONObject param) {
        this.actionId = actionId;
        this.scheme = scheme;
        this.param = param;
    }

    public byte[] encode() throws Exception {
        JSONObject request = new JSONObject();
        request.put("ActionId", actionId);
        request.put("Param", param == null ? JSONObject.NULL : param);
        return scheme.encrypt(request.toString().getBytes(StandardCharsets.UTF_8));
    }
}
