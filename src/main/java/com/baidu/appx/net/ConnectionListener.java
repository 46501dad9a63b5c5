package com.baidu.appx.net;

import com.baidu.appx.model.ErrorInfo;

/**
 * 连接结束时在 UI 线程回调
 * 
 */
public interface ConnectionListener {
  void onFinished(Connection connection, ErrorInfo error, Object result);
}
