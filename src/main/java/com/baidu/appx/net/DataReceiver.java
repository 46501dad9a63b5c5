package com.baidu.appx.net;

import com.baidu.appx.model.ErrorInfo;

/**
 * 接收响应数据并解析，close() 可以被多次调用
 * 
 */
public interface DataReceiver<T> {
  void open();

  void write(byte[] data, int length);

  void close();

  void parse();

  ErrorInfo getError();

  T getData();
}
