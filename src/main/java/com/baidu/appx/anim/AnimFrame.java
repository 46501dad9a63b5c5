/*
 * Holds one animation frame: a bitmap, its delay, and a link to the following frame.
 */
package com.baidu.appx.anim;

import android.graphics.Bitmap;

/**
 * 单帧
 * 
 */
public class AnimFrame {
  public Bitmap bitmap;
  public int delay;
  public AnimFrame next = null;

  public AnimFrame(Bitmap bitmap, int delay) {
    this.bitmap = bitmap;
    this.delay = delay;
  }
}
