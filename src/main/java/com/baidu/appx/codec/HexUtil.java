package com.baidu.appx.codec;

/**
 * 十六进制编码
 * 
 */
public class HexUtil {
  private static final char[] DIGITS = "0123456789abcdef".toCharArray();

  public static String toHex(byte[] input) {
    StringBuilder builder = new StringBuilder(input.length * 2);
    for (byte b : input) {
      builder.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
    }
    return builder.toString();
  }
}
