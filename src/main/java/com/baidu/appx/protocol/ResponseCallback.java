package com.baidu.appx.protocol;

import com.baidu.appx.model.ErrorInfo;
import com.baidu.appx.net.Connection;
import com.baidu.appx.net.ConnectionListener;

import org.json.JSONObject;

/**
 * 协议请求的回调：连接结果为 ResponseDecoder 解析出的 JSON
 */
public abstract class ResponseCallback implements ConnectionListener {

    public abstract void onResponse(Connection connection, ErrorInfo error, JSONObject json);

    @Override
    public void onFinished(Connection connection, ErrorInfo error, Object result) {
        onResponse(connection, error, (JSONObject) result);
    }
}
