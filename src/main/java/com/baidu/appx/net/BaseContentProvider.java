/*
 * Supplies the URL, body bytes and headers that Connection reads to build each POST.
 */
package com.baidu.appx.net;

import java.util.HashMap;

/**
 * 提供网络请求所需要的数据
 * 
 */
public abstract class BaseContentProvider {
  public abstract String getUrl();

  public abstract byte[] getBody();

  public abstract HashMap<String, String> getHeaders();
}
