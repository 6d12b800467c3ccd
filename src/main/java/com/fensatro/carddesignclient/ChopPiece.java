/*
 * Holds one decoded piece bitmap for the grid adapter's list.
 */
package com.fensatro.carddesignclient;

import android.graphics.Bitmap;

/**
 * 一个切片。
 */
public class ChopPiece
{
  Bitmap bitmap; // 切片的图像。

  public ChopPiece(Bitmap bitmap)
  {
    this.bitmap = bitmap;
  }
}
