/*
 * Width and height for thumbnails, fixed once built because there are no setters. The no-argument
 * constructor leaves both at 0.
 */
package com.alsalor.core.config;

/**
 * Tamaño de los thumbnails del sistema.
 */
public class ThumbnailConfig {

  private int width;

  private int height;

  public ThumbnailConfig() {
  }

  public ThumbnailConfig(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

}
