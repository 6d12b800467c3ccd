/*
 * Lists image files in the public DCIM directory by name and, on a tap, starts PhotoEditActivity
 * with a VIEW intent carrying that file's URI. The names shown are built from imageFiles after
 * sorting, in the same order, so a list position indexes the matching file.
 */
package com.fensatro.simageview;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fensatro.carddesignclient.PhotoEditActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 图片列表界面：列出相册目录中的图片文件，点击一张即打开它。
 */
public class GallerayActivity extends ListActivity
{
  private File[] imageFiles; // 图片文件列表。

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    File photoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM); // 相册目录。

    imageFiles = photoDirectory.listFiles(new FilenameFilter()
    {
      @Override
      public boolean accept(File dir, String name)
      {
        // Case-insensitive extension match, so PHOTO.JPG is listed and notes.txt is not; only
        // direct children of the folder are seen.
        return name.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif)");
      }
    });

    // listFiles also returns null for a path that is not a directory or cannot be read; the empty
    // array keeps sorting and the adapter working.
    if (imageFiles == null) // 目录不存在。
      {
        imageFiles = new File[0];
      }

    // Sorting must happen before names are collected, or positions would not line up with files.
    Arrays.sort(imageFiles); // 按名字排序。

    ArrayList<String> names = new ArrayList<String>();

    for (File imageFile : imageFiles)
      {
        names.add(imageFile.getName());
      }

    setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    Intent viewIntent = new Intent(this, PhotoEditActivity.class); // 图片编辑界面。

    viewIntent.setAction(Intent.ACTION_VIEW);
    viewIntent.setData(Uri.fromFile(imageFiles[position]));

    startActivity(viewIntent);
  }
}
