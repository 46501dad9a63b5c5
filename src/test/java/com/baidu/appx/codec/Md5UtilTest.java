package com.baidu.appx.codec;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Md5UtilTest {

  @Test
  public void md5HexGivesTheKnownDigest() {
    assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Hex("abc".getBytes(StandardCharsets.UTF_8)));
  }
}
