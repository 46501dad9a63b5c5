package com.baidu.appx.model;

/**
 * 请求错误：code 为 0 表示成功
 * 
 */
public class ErrorInfo {
  public int code;
  public String message;

  public static ErrorInfo create(int code, String message) {
    ErrorInfo error = new ErrorInfo();
    error.code = code;
    error.message = message;
    return error;
  }

  @Override
  public String toString() {
    return "<ErrorInfo: code = " + code + ", message = " + message + ">";
  }
}
