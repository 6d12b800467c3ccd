/*
 * Glide application module whose body also carries photo-view helpers: views bound with
 * ButterKnife, a query that turns a content URI into a file path, a search for the current image's
 * position in imageFiles, and EXIF orientation decoding. The helpers share imageFiles and
 * currentImageFileIndex. calculateCurrentImageIndex sets the index that decodeExifRotate then
 * reads, so imageFiles must be filled and the index set first. decodeExifRotate also needs
 * exifRotateEnumMap, which exists only after initializeExifRotateEnumMap has run. The show-grid
 * click swaps the photo for the grid of pieces.
 */
package com.fensatro.carddesignclient;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.module.AppGlideModule;
import com.huiti.clipcms.publishercontrol.tools.PreferenceManagerUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

/**
 * Glide 应用模块。
 */
@com.bumptech.glide.annotation.GlideModule
public class MyAppGlideModule extends AppGlideModule
{

  private static final String TAG = "PhotoEditActivity"; // 日志标签。

  @BindView(R.id.MinaPhotoimageView1)
  ImageView photoImageView;

  /**
   * 切片的gridview。
   */
  @BindView(R.id.chopGridView)
  GridView chopGridView;

  int bitmapWidth = 0; // 图片的宽度。 用于动态生成有多少列gridview。

  int pieceWidth = 0; // 切片的宽度。

  /**
   * 照片文件列表。
   */
  private File[] imageFiles;

  @BindView(R.id.resulttextView)
  TextView resulttextView; // 显示当前图片文件名的文本域。

  @BindView(R.id.showGridbutton)
  Button showGridbutton; // 显示网格按钮。

  /**
   * 记住当前的图片的名字。
   * @param imageFileName 图片文件名。
   */
  private void rememberCurrentImageFileName(String imageFileName)
  {
    PreferenceManagerUtil.setCurrentImageFileName(imageFileName);
  }

  /**
   * 根据图片的URI，获取文件路径。
   * @param context 当前活动。
   * @param contentUri 图片的URI。
   * @return 文件路径。
   */
  private String getRealPathFromUri(Context context, Uri contentUri)
  {
    Cursor cursor = null;

    try
    {
      String[] proj = { MediaStore.Images.Media.DATA };

      // Projecting only the DATA column limits the query to the file-path column that the method
      // returns.
      cursor = context.getContentResolver().query(contentUri, proj, null, null, null);

      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

      // Only the first row's path is returned.
      cursor.moveToFirst();

      return cursor.getString(column_index);
    }
    finally
    {
      // The finally block closes the cursor both after the return and after any exception thrown
      // once the query has run.
      if (cursor != null)
      {
        cursor.close();
      }
    }
  }

  /**
   * 计算当前图片的索引，并保存到 this.currentImageFileIndex变量。
   * @param filePath 当前图片的路径。
   */
  private void calculateCurrentImageIndex(String filePath)
  {
    int imageFileIndexNew = 0; // 新的图片文件索引。

    String fileName = FilenameUtils.getName(filePath); // 获取当前图片的名称。

    // Resetting first means a name that is absent from imageFiles leaves index 0 rather than the
    // previous image's index.
    currentImageFileIndex = 0; // 默认设置为零。

    Log.d(TAG, "calculateCurrentImageIndex, imageFiles: " + imageFiles);
    Log.d(TAG, "calculateCurrentImageIndex, imageFiles length: " +  imageFiles.length);
    Log.d(TAG, "calculateCurrentImageIndex, file path: " + filePath);

    for (File currentImageFile:imageFiles) // 依次检查每个文件。
    {
      Log.d(TAG, "calculateCurrentImageIndex, current file name: " + currentImageFile.getName());

      // Only names are compared, not directories, and the first match ends the loop. For example,
      // names a.jpg, b.jpg and c.jpg with the path /x/b.jpg give index 1.
      if (currentImageFile.getName().equals(fileName))
      {
        currentImageFileIndex = imageFileIndexNew;

        break; // 退出循环。
      }

      imageFileIndexNew++; // 递增文件索引。
    }
  }

  /**
   * 按下“显示网格”按钮。
   */
  @OnClick(R.id.showGridbutton)
  public void showGridbutton()
  {

    chopGridView.setVisibility(View.VISIBLE); // 显示切片Gridview
    // INVISIBLE hides the photo but keeps its layout space, unlike GONE.
    photoImageView.setVisibility(View.INVISIBLE); // 隐藏图片。

  }

  private int currentImageFileIndex; // 当前的图片文件索引。

  /**
   * The ids are consecutive from Menu.FIRST, so the two menu items get distinct ids.
   */
  private static final int PhotoBorderItemId = Menu.FIRST; // 用于“显示边框”的菜单项目编号。

  private static final int TextItemId = Menu.FIRST + 1; // 用于“显示文字”的菜单项目。


  // start of 与exif旋转相关的定义或配置。
  private int exifRotate; // 照片文件exif的旋转角度。

  private HashMap<Integer, Integer> exifRotateEnumMap; // exif旋转角度映射。

  /**
   * 初始化exif角度映射。
   */
  private void initializeExifRotateEnumMap() {
    // 根据 ExifInterface.ORIENTATION_ROTATE_180 等常量，创建 exifRotate 枚举值到 exifRotate 的映射

    exifRotateEnumMap = new HashMap<Integer, Integer>();

    // Mirrored codes are paired with plain rotation degrees: FLIP_HORIZONTAL with 0, FLIP_VERTICAL
    // with 180, TRANSPOSE with 90 and TRANSVERSE with 270. The mirroring itself has no value in
    // this map.
    exifRotateEnumMap.put(ExifInterface.ORIENTATION_NORMAL, 0);

    exifRotateEnumMap.put(ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0);

    exifRotateEnumMap.put(ExifInterface.ORIENTATION_ROTATE_180, 180);

    exifRotateEnumMap.put(ExifInterface.ORIENTATION_FLIP_VERTICAL, 180);

    exifRotateEnumMap.put(ExifInterface.ORIENTATION_ROTATE_90, 90);

    exifRotateEnumMap.put(ExifInterface.ORIENTATION_TRANSPOSE, 90);

    exifRotateEnumMap.put(ExifInterface.ORIENTATION_ROTATE_270, 270);

    exifRotateEnumMap.put(ExifInterface.ORIENTATION_TRANSVERSE, 270);

  }

  private int rotate; // 手工设置的旋转角度。

  // end of 与exif旋转相关的定义或配置。

  @BindView(R.id.manualRotatetextView2)
  TextView manualRotatetextView2; // 显示当前手工选择的旋转角度。

  // start of 关于exif旋转。

  @BindView(R.id.exifRotatetextView)
  TextView exifRotatetextView; // 显示exif旋转角度的文本域。

  // 解码exif方向。
  private void decodeExifRotate()
  {
    String imageFilePath = imageFiles[currentImageFileIndex].getAbsolutePath(); // 获取当前图片文件的路径。

    try {
      ExifInterface exif = new ExifInterface(imageFilePath);

      // 没有方向信息时默认返回 ORIENTATION_NORMAL，即 1。
      int exifRotateEnum = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

      Log.d(TAG, "decodeExifRotate, exifRotateEnum: " + exifRotateEnum);

      // Turns the orientation code into degrees; for example, ORIENTATION_ROTATE_180 gives 180.
      this.exifRotate = exifRotateEnumMap.get(exifRotateEnum);

      Log.d(TAG, "decodeExifRotate, exifRotate: " + this.exifRotate);

    } catch (IOException e) {
      // When the file cannot be read, exifRotate keeps its previous value (0 on the first call),
      // and the label below still shows it.
      e.printStackTrace();

    }

    // String concatenation turns the int into decimal text, so 90 is shown as "90".
    exifRotatetextView.setText("" + exifRotate);

  }

  // end of 关于exif旋转。

}
