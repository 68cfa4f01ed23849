/*
 * Holds a capture format: a frame width and height and a top frame rate, all zero until set.
 */
package org.webrtc.videoengine;

public class CaptureCapabilityAndroid {
  public int width;
  public int height;
  public int maxFPS;
  public CaptureCapabilityAndroid() {
    width  = 0;
    height = 0;
    maxFPS = 0;
  }
};
