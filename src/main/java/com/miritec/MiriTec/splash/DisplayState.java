package com.miritec.MiriTec.splash;

/** Where a letter is drawn at one moment: centre x and y in pixels, scale, and alpha 0..1. */
public class DisplayState {

  private final int x;
  private final int y;
  private final float scale;
  private final float alpha;

  public DisplayState(final int x, final int y, final float scale, final float alpha) {
    this.x = x;
    this.y = y;
    this.scale = scale;
    this.alpha = alpha;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public float getScale() {
    return scale;
  }

  public float getAlpha() {
    return alpha;
  }

}
