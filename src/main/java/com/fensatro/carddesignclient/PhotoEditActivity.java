/*
 * Shows one image chosen by a VIEW intent and sends its file off to be chopped into pieces, which
 * populateGrid later lays out in a grid. onCreate binds the views, builds the EXIF map and reads
 * the piece width. For a VIEW intent it then lists and sorts the files of the image's directory
 * into imageFiles and calls addImage; any other launch opens GallerayActivity and finishes.
 * addImage finds the image's index in imageFiles, reads its EXIF orientation, displays the image,
 * records its pixel width and starts a GrpcTask with the path. The rotate button adds 90 degrees
 * to the manual angle and redraws the image.
 */
package com.fensatro.carddesignclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.huiti.clipcms.publishercontrol.tools.PreferenceManagerUtil;
import com.squareup.picasso.Picasso;
import com.fensatro.simageview.GallerayActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

/**
 * Load an image from a file specified by Intent.
 */
public class PhotoEditActivity extends Activity implements PhotoViewActivityInterface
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

  int pieceWidth = 0; // 切片的宽度，从资源中读取。

  /**
   * 照片文件列表。
   */
  private File[] imageFiles;

  @Override
  public void populateGrid(ArrayList<ChopPiece> pieces)
  {
    // The show-grid button is made visible here, when the pieces are ready.
    showGridbutton.setVisibility(View.VISIBLE); // 显示网格按钮。

    // 首先计算需要有多少列。
    int columnAmount;

    // Rounds up so that a partial last piece still gets a column. For example, width 1000 with
    // piece width 300 gives (1000 + 299) / 300 = 4. pieceWidth must be positive, and a bitmapWidth
    // of 0 gives 0 columns.
    columnAmount = (bitmapWidth + pieceWidth - 1) / pieceWidth; // 计算应当有多少列。


    Log.d(TAG, "populateGrid, column amount: " + columnAmount + ", piece amount: " + pieces.size()); // 打印日志。


    chopGridView.setNumColumns(columnAmount); // 设置列数。

    chopGridView.setAdapter(new ImageAdapter(pieces, this)); // 设置图像适配器。

    ViewGroup.LayoutParams params = chopGridView.getLayoutParams();

    // Makes the grid exactly as wide as its columns, 4 × 300 = 1200 in that example.
    params.width = columnAmount * pieceWidth;

    chopGridView.setLayoutParams(params); // 设置图像宽度。

  }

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

        // Only the DATA column is requested, and the path from its first row is returned.
        cursor = context.getContentResolver().query(contentUri, proj, null, null, null);

        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        cursor.moveToFirst();

        return cursor.getString(column_index);
      }
    finally
      {
        // Closed in finally, whether the path was returned or a step after the query threw.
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

    // Starting at 0 means a name missing from imageFiles falls back to the first image.
    currentImageFileIndex = 0; // 默认设置为零。

    Log.d(TAG, "calculateCurrentImageIndex, imageFiles: " + imageFiles);
    Log.d(TAG, "calculateCurrentImageIndex, imageFiles length: " +  imageFiles.length);
    Log.d(TAG, "calculateCurrentImageIndex, file path: " + filePath);

    for (File currentImageFile:imageFiles) // 依次检查每个文件。
      {
        Log.d(TAG, "calculateCurrentImageIndex, current file name: " + currentImageFile.getName());

        // Matches on the file name only; imageFiles comes from the same directory, and the loop
        // stops at the first match.
        if (currentImageFile.getName().equals(fileName))
          {
            currentImageFileIndex = imageFileIndexNew;

            break; // 退出循环。
          }

        imageFileIndexNew++; // 递增文件索引。
      }
  }

  @BindView(R.id.resulttextView)
  TextView resulttextView; // 显示当前图片文件名的文本域。

  @BindView(R.id.showGridbutton)
  Button showGridbutton; // 显示网格按钮。

  /**
   * 按下“显示网格”按钮。
   */
  @OnClick(R.id.showGridbutton)
  public void showGridbutton()
  {

    chopGridView.setVisibility(View.VISIBLE); // 显示切片Gridview
    // INVISIBLE keeps the photo's layout space, so the grid appears without the layout shifting.
    photoImageView.setVisibility(View.INVISIBLE); // 隐藏图片。

  }

  private int currentImageFileIndex; // 当前的图片文件索引。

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

    // All nine orientation codes, ORIENTATION_UNDEFINED included, map to degrees. Mirrored codes
    // take the degrees listed beside them.
    exifRotateEnumMap.put(ExifInterface.ORIENTATION_UNDEFINED, 0);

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

  /**
   *  按下旋转按钮，将图片再旋转90度。
   */
  @OnClick(R.id.rotateshowGridbutton)
  public void rotateshowGridbutton() {

    // Steps through 0, 90, 180, 270 and back to 0; for example, (270 + 90) % 360 = 0.
    this.rotate = (this.rotate+90) % 360;

    manualRotatetextView2.setText("" + this.rotate);

    // Redrawing applies the new angle through Picasso's rotate.
    showCurrentImage();

  }

  // start of 关于手工旋转按钮。

  @BindView(R.id.manualRotatetextView2)
  TextView manualRotatetextView2; // 显示当前手工选择的旋转角度。

  // end of 关于手工旋转按钮。

  // start of 关于exif旋转。

  @BindView(R.id.exifRotatetextView)
  TextView exifRotatetextView; // 显示exif旋转角度的文本域。

  // 解码exif方向。
  private void decodeExifRotate()
  {
    String imageFilePath = imageFiles[currentImageFileIndex].getAbsolutePath(); // 获取当前图片文件的路径。

    try {
      ExifInterface exif = new ExifInterface(imageFilePath);

      // 没有方向信息时返回 ORIENTATION_UNDEFINED，即 0。
      int exifRotateEnum = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

      Log.d(TAG, "decodeExifRotate, exifRotateEnum: " + exifRotateEnum);

      // The default passed above is ORIENTATION_NORMAL, so a file without the tag gives 0 degrees,
      // while ROTATE_270 gives 270.
      this.exifRotate = exifRotateEnumMap.get(exifRotateEnum);

      Log.d(TAG, "decodeExifRotate, exifRotate: " + this.exifRotate);

    } catch (IOException e) {
      // On a read failure, exifRotate keeps its earlier value and the label still shows it.
      e.printStackTrace();

    }

    exifRotatetextView.setText("" + exifRotate);

  }

  // end of 关于exif旋转。

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {

    // Both items go in the action bar, with their titles, when there is room. The ids Menu.FIRST
    // and Menu.FIRST + 1 identify them.
    menu.add(Menu.NONE, PhotoBorderItemId, Menu.NONE, "边框").setIcon(R.drawable.ic_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT); // "边框"

    menu.add(Menu.NONE, TextItemId, Menu.NONE, "文字").setIcon(R.drawable.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT); // "文字"


    // Returning true makes the menu show.
    return true;
  }

  /**
   * 列出传入图片所在目录中的所有文件，并排序保存到 imageFiles。
   * @param file 传入的图片Uri。
   */
  private void listImages(Uri file)
  {
    if(file != null)
      {
        String filePath;

        // A file URI already holds the path; other schemes, such as content URIs, are resolved
        // through the media store.
        if (file.getScheme().equals("file")) {
          filePath = file.getPath();
        } else {
          filePath = getRealPathFromUri(this, file);
        }

        File imageFile = new File(filePath);

        // The result keeps the trailing separator: "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/".
        String parentPath = FilenameUtils.getFullPath(filePath); // 父文件夹路径。

        Log.d(TAG, "listImages, photo directory path: " + parentPath);

        File imageDirectory = new File(parentPath); // 就用这个作为目录路径。

        // 列出所有文件。
        try
          {
            // listFiles returns every entry, not just images, and returns null when the path is
            // not a readable directory.
            imageFiles = imageDirectory.listFiles();

            if (imageFiles == null) // 目录列不出文件（不存在或没有权限）时，只有这张图片。
              {
                imageFiles = new File[] { imageFile };
              }

            // File ordering compares path names, so the index found later follows this sorted
            // order.
            Arrays.sort(imageFiles); // 排序。
          }
        catch(IllegalArgumentException e)
          {
            e.printStackTrace();
          }
      }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.photo_edit_activity_layout);

    // Binding must follow setContentView, since the views are looked up in the inflated layout.
    ButterKnife.bind(this); // 绑定。

    // Built before addImage, because its decodeExifRotate reads the map.
    this.initializeExifRotateEnumMap(); // 初始化exif映射。

    // Read before any grid is laid out, since populateGrid divides by it.
    pieceWidth = getResources().getInteger(R.integer.pieceWidth); // 从xml中获取图像碎片的宽度。

    Intent intent = getIntent();

    Log.e("URI:",""+intent.getData());

    if(intent.getAction()!=null && intent.getAction().equals(Intent.ACTION_VIEW))
      {
        Uri imageUri = intent.getData();

        // listImages must come first, because addImage looks the image up in imageFiles.
        listImages(imageUri); // 列出目录中的所有图片文件。

        addImage(imageUri); // 添加图片。
      }
    else
      {
        gotoGallerayActivity();
      }
  }

  /**
   * 到图片列表的Activity。
   */
  public void gotoGallerayActivity()
  {
    Intent gallerayIntent = new Intent(this, GallerayActivity.class); // 图片列表界面。

    startActivity(gallerayIntent);

    // finish removes this activity from the back stack, so pressing back does not return to it.
    finish();
  }

  private void addImage(Uri imageUri)
  {
    String picturePath; // 图片路径。

    if (imageUri.getScheme().equals("file")) {
      picturePath = imageUri.getPath(); // 获取图片文件路径。
    } else {
      picturePath = getRealPathFromUri(this, imageUri);
    }

    Log.d(TAG, "addImage, imageURI: " + imageUri.toString());

    // The index must be set before decodeExifRotate and showCurrentImage, which both read
    // imageFiles at that index.
    calculateCurrentImageIndex(picturePath); // 计算当前图片的索引。

    decodeExifRotate(); // 获取exif方向。

    showCurrentImage(); // 显示当前图片。

    photoImageView.setVisibility(View.VISIBLE); // 设置为可见。

    try
      {
        BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(picturePath, false);
        // The region decoder reports the dimensions without decoding the whole image.
        // On an IOException, bitmapWidth keeps its earlier value, 0 at first.
        this.bitmapWidth = regionDecoder.getWidth(); // 记住图片宽度。

        regionDecoder.recycle(); // 释放解码器的内存。
      }
    catch (IOException e)
      {
        e.printStackTrace();
      }

    // 对图片进行切片。
    chopImage(picturePath);
  }

  /**
   * 调用grpc客户端进行切片处理。
   * @param imgPath 图片存储的路径。
   */
  private void chopImage(String imgPath)
  {
    // GrpcTask receives this activity, which implements PhotoViewActivityInterface, together with
    // the image path.
    new GrpcTask(this, imgPath).execute();

  }

  private void showCurrentImage()
  {
    Log.d(TAG, "showCurrentImage, imageFiles: " + imageFiles);
    File currentImage = imageFiles[currentImageFileIndex];

    String currentImageFileName = currentImage.getName();

    resulttextView.setText(currentImageFileName); // 显示当前图片文件名。

    // The suffix test is case-sensitive, so a.gif goes to Glide as an animation while A.GIF goes
    // to Picasso. The manual rotation is applied only on the Picasso path.
    if (currentImageFileName.endsWith(".gif")) {
      GlideApp.with(this)
        .asGif()
        .load(currentImage)
        .into(photoImageView);

    } else {
      Picasso
        .get()
        .load(currentImage)
        .rotate(rotate)
        .fit()
        .centerInside()
        .into(photoImageView)
        ;
    }

    this.rememberCurrentImageFileName(currentImageFileName); // 记住图片名字。
  }

  // start of 显示第一张图片。

  private void showFirstImage() {
    // Resets to the first sorted file and shows it with its EXIF angle and the current manual
    // angle.
    this.currentImageFileIndex = 0; // 第一个。


    this.decodeExifRotate(); // 获取exif方向。
    // The manual angle is not reset, so the label shows the angle kept from earlier rotations.
    this.manualRotatetextView2.setText("" + rotate); // 手工调整的角度。

    this.showCurrentImage(); // 显示照片。

  }

  // end of 显示第一张图片。

}
