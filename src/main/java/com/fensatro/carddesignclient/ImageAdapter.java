/*
 * Backs the piece grid: each position maps to one ChopPiece in the list given at construction, and
 * the item id is the position itself. getView reuses the view the grid offers when it is an
 * ImageView, otherwise creates one, then shows that piece's bitmap.
 */
package com.fensatro.carddesignclient;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 切片 gridview 的图像适配器，每个切片一个 ImageView。
 */
public class ImageAdapter extends BaseAdapter
{
  private ArrayList<ChopPiece> pieces; // 切片列表。

  private Context context;

  public ImageAdapter(ArrayList<ChopPiece> pieces, Context context)
  {
    this.pieces = pieces;
    this.context = context;
  }

  @Override
  public int getCount()
  {
    return pieces.size();
  }

  @Override
  public Object getItem(int position)
  {
    return pieces.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // The instanceof test also covers a null convertView, which is when a new view must be made.
    ImageView imageView = (convertView instanceof ImageView) ? (ImageView) convertView : new ImageView(context);

    imageView.setImageBitmap(pieces.get(position).bitmap); // 显示切片。

    return imageView;
  }
}
