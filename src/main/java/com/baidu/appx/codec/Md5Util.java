package com.baidu.appx.codec;

import com.baidu.appx.util.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类
 * 
 */
public class Md5Util {

  /**
   * 获取字节数组的 MD5
   * 
   * @param input
   * @return the MD5 bytes
   */
  public static byte[] md5(byte[] input) {
    MessageDigest digest = null;
    try {
      digest = MessageDigest.getInstance("MD5");
      digest.update(input, 0, input.length);
      return digest.digest();
    } catch (NoSuchAlgorithmException e) {
      Logger.logException(e);
    }
    return null;
  }

  /**
   * 获取字节的 MD5 的十六进制字符串形式
   * 
   * @param input
   * @return the MD5 hex string
   */
  public static String md5Hex(byte[] input) {
    byte[] md5 = md5(input);
    return md5 != null ? HexUtil.toHex(md5) : null;
  }
}
