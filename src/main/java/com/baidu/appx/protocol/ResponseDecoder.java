package com.baidu.appx.protocol;

import com.baidu.appx.model.ErrorInfo;
import com.baidu.appx.net.DataReceiver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 响应体：加密的 {"code": 0, "message": "", "data": {...}}，code 为 0 表示成功
 */
public class ResponseDecoder implements DataReceiver<JSONObject> {
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private ErrorInfo error;
    private JSONObject data;

    @Override
    public void open() {
        buffer.reset();
    }

    @Override
    public void write(byte[] bytes, int length) {
        buffer.write(bytes, 0, length);
    }

    /** The bytes stay for parse(), so closing again changes nothing. */
    @Override
    public void close() {
    }

    @Override
    public void parse() {
        try {
            byte[] plain = Encrypter.getScheme().decrypt(buffer.toByteArray());
            JSONObject answer = new JSONObject(new String(plain, StandardCharsets.UTF_8));
            error = ErrorInfo.create(answer.getInt("code"), answer.optString("message"));
            data = answer.optJSONObject("data");
        } catch (Exception e) {
            error = ErrorInfo.create(-3, "invalid answer: " + e);
            data = null;
        }
    }

    @Override
    public ErrorInfo getError() {
        return error;
    }

    @Override
    public JSONObject getData() {
        return data;
    }
}
