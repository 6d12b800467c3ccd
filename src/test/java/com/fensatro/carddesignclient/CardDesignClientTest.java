/*
 * Drives the app's screens under Robolectric: PhotoEditActivity opened from the launcher, by file
 * URI and by content URI, the DCIM image list, the rotate and grid buttons, the options menu, and
 * chopping against a ChopServer started in this JVM on its default port. setUp writes blank images
 * into a fresh temporary folder and tags b.jpg with a 90-degree EXIF rotation, and tests open,
 * move or overwrite those files. Image loading and the chop call finish on background threads, so
 * tests poll with idleUntil, which advances the main looper between checks, before asserting.
 */
package com.fensatro.carddesignclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import chopserver.ChopServer;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.fensatro.simageview.GallerayActivity;
import com.squareup.picasso.PicassoProvider;

import io.grpc.Server;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class CardDesignClientTest
{
  /**
   * JUnit makes a new folder before each test and deletes it after, so files changed in one test
   * never reach another.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File a, b, c; // 文件夹中的三张图片。

  @Before
  public void setUp() throws Exception
  {
    Robolectric.setupContentProvider(PicassoProvider.class); // Android 在应用启动时创建它。
    // Sizes differ so width checks can tell the files apart: a.jpg 250x130, b.jpg 120x80, c.gif
    // 40x30.
    a = image("a.jpg", 250, 130);
    b = image("b.jpg", 120, 80);
    c = image("c.gif", 40, 30);
    // The orientation tag is written into the JPEG after it exists; opensImageByFileUri expects it
    // read back as 90.
    ExifInterface exif = new ExifInterface(b.getPath());
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
    exif.saveAttributes();
  }

  private File image(String name, int width, int height) throws Exception
  {
    File file = new File(folder.getRoot(), name);
    // substring(2) takes the format name after a one-letter base and dot, so "a.jpg" gives "jpg"
    // and "c.gif" gives "gif"; names must keep that shape. Writing again to the same name
    // overwrites the file.
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), name.substring(2), file);
    return file;
  }

  private static void idleUntil(BooleanSupplier done) throws InterruptedException
  {
    // Polls at most 200 times, each sleeping 25 ms for background threads and then running
    // main-looper work due in the next 25 ms, so it gives up after about 5 seconds without
    // failing; callers assert afterwards, and idleUntil(() -> false) simply waits the whole time.
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
      {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
      }
  }

  private static PhotoEditActivity open(Uri uri)
  {
    // setup() takes the activity through create, start and resume; the idle after it runs what
    // startup posted to the main looper.
    PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /**
   * 按下按钮，并让防抖按钮（ButterKnife 的静态开关）再次可按。
   */
  private static void click(View button)
  {
    button.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Intent nextStarted()
  {
    // Each call takes the next intent recorded by startActivity off the queue, or null when none
    // is left.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  @Test
  public void launcherOpensImageListAndFinishes()
  {
    // The launcher intent carries no image, so the activity is expected to hand off to the image
    // list and finish.
    Activity activity = Robolectric.buildActivity(PhotoEditActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

    assertEquals(GallerayActivity.class.getName(), nextStarted().getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void imageListShowsPhotoFolderAndOpensTappedImage() throws Exception
  {
    ListView empty = Robolectric.buildActivity(GallerayActivity.class).setup().get().getListView();
    assertEquals(0, empty.getCount()); // 目录还不存在。

    File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    dcim.mkdirs();
    // Moved in the order c, a, b so the order checked below can only come from sorting.
    for (File f : new File[] { c, a, b })
      {
        f.renameTo(new File(dcim, f.getName()));
      }
    // A non-image file in the same folder checks the extension filter: the list must count three,
    // not four.
    new File(dcim, "notes.txt").createNewFile();

    ListView list = Robolectric.buildActivity(GallerayActivity.class).setup().get().getListView();
    assertEquals(3, list.getCount());
    // Sorted by name, a.jpg is first and c.gif last, leaving b.jpg at position 1 for the tap
    // below.
    assertEquals("a.jpg", list.getItemAtPosition(0));
    assertEquals("c.gif", list.getItemAtPosition(2));

    shadowOf(list).performItemClick(1);
    Intent intent = nextStarted();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(Uri.fromFile(new File(dcim, "b.jpg")), intent.getData());
    assertEquals(PhotoEditActivity.class.getName(), intent.getComponent().getClassName());
  }

  @Test
  public void opensImageByFileUri() throws Exception
  {
    final PhotoEditActivity activity = open(Uri.fromFile(b));
    // The drawable is set only after the background load, hence the wait before checking.
    idleUntil(() -> activity.photoImageView.getDrawable() != null);

    assertEquals("b.jpg", activity.resulttextView.getText().toString());
    // 90 comes from the EXIF tag written in setUp.
    assertEquals("90", activity.exifRotatetextView.getText().toString());
    assertTrue(activity.photoImageView.getDrawable() != null);
    // 120 is b.jpg's stored width, not the 80 it would be after the 90-degree rotation.
    assertEquals(120, activity.bitmapWidth);
    // The opened file's name is expected under the default preferences key currentImageFileName.
    assertEquals("b.jpg", PreferenceManager.getDefaultSharedPreferences(activity).getString("currentImageFileName", null));

    final PhotoEditActivity gif = open(Uri.fromFile(c));
    idleUntil(() -> gif.photoImageView.getDrawable() instanceof GifDrawable);
    assertTrue(gif.photoImageView.getDrawable() instanceof GifDrawable); // 经 GlideApp 加载。

    PhotoEditActivity unlisted = open(Uri.fromFile(new File(folder.getRoot(), "gone/d.jpg"))); // 目录列不出文件。
    // The name shown is still d.jpg although neither the file nor its folder exists.
    assertEquals("d.jpg", unlisted.resulttextView.getText().toString());
  }

  /**
   * 代替设备的 MediaStore：按 DATA 列返回 a.jpg 的路径。
   */
  public static class MediaProvider extends ContentProvider
  {
    /**
     * Set by the test before the provider is registered; each query returns one row holding this
     * path, whatever the URI.
     */
    static String path;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
      // Only the DATA column exists; projection, selection and sort order are ignored.
      MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
      cursor.addRow(new Object[] { path });
      return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
  }

  @Test
  public void opensImageByContentUri() throws Exception
  {
    MediaProvider.path = a.getPath();
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    // The server binds the default port in this JVM; finally shuts it down so later tests can bind
    // the same port.
    Server server = ChopServer.start(ChopServer.DEFAULT_PORT);
    try
      {
        // The provider answers any id, so this URI resolves to a.jpg's path.
        final PhotoEditActivity activity = open(Uri.parse("content://media/external/images/media/7"));
        idleUntil(() -> activity.showGridbutton.getVisibility() == View.VISIBLE);

        assertEquals("a.jpg", activity.resulttextView.getText().toString());
        // a.jpg carries no orientation tag, so the rotation reads 0.
        assertEquals("0", activity.exifRotatetextView.getText().toString());
        assertEquals(250, activity.bitmapWidth);
        assertEquals(View.VISIBLE, activity.showGridbutton.getVisibility()); // 切片用的是文件路径。
      }
    finally
      {
        server.shutdownNow();
      }
  }

  @Test
  public void chopsImageIntoGrid() throws Exception
  {
    PhotoEditActivity offline = open(Uri.fromFile(a));
    // With no server running the chop call fails and the task returns null, so the full wait only
    // gives it time to fail before checking the button stays hidden.
    idleUntil(() -> false);
    assertEquals(View.GONE, offline.showGridbutton.getVisibility()); // 没有服务器：界面不变。

    Server server = ChopServer.start(ChopServer.DEFAULT_PORT);
    try
      {
        // Overwrites a.jpg with a 700x400 image before opening it again.
        image("a.jpg", 700, 400);
        final PhotoEditActivity activity = open(Uri.fromFile(a));
        idleUntil(() -> activity.showGridbutton.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, activity.showGridbutton.getVisibility());
        click(activity.showGridbutton); // 网格排版后才有列数。
        assertEquals(3, activity.chopGridView.getNumColumns()); // 300 宽的切片：3 列 2 行。
        // 6 is 3 x 2: across 700 the server cuts pieces 300, 300 and 100 wide, down 400 it cuts
        // 300 and 100 high.
        assertEquals(6, activity.chopGridView.getAdapter().getCount());
        // 900 is 3 columns times the 300-pixel piece width, wider than the 700-pixel image.
        assertEquals(900, activity.chopGridView.getLayoutParams().width);
      }
    finally
      {
        server.shutdownNow();
      }
  }

  @Test
  public void gridButtonShowsGridAndHidesImage()
  {
    PhotoEditActivity activity = open(Uri.fromFile(a));

    // Clicked at once with no server, so the toggle between grid and image is checked apart from
    // chopping.
    click(activity.showGridbutton);

    assertEquals(View.VISIBLE, activity.chopGridView.getVisibility());
    assertEquals(View.INVISIBLE, activity.photoImageView.getVisibility());
  }

  @Test
  public void rotateButtonTurnsImage90More() throws Exception
  {
    final PhotoEditActivity activity = open(Uri.fromFile(a));
    View rotate = activity.findViewById(R.id.rotateshowGridbutton);
    idleUntil(() -> activity.photoImageView.getDrawable() != null);
    final Drawable before = activity.photoImageView.getDrawable();

    click(rotate);
    // Each click adds 90 to the manual rotation shown here.
    assertEquals("90", activity.manualRotatetextView2.getText().toString());
    idleUntil(() -> activity.photoImageView.getDrawable() != before);
    // A different drawable object shows the image was redrawn, not just relabeled.
    assertNotSame(before, activity.photoImageView.getDrawable()); // 重新绘制。

    // Three more clicks go 180, 270 and then wrap to 0.
    for (int i = 0; i < 3; i++)
      {
        click(rotate);
      }
    assertEquals("0", activity.manualRotatetextView2.getText().toString());
  }

  @Test
  public void optionsMenuHasTwoItemsWithIcons()
  {
    Menu menu = new RoboMenu(RuntimeEnvironment.getApplication()); // 框架传入的菜单。
    // onCreateOptionsMenu must return true for Android to show the menu.
    assertTrue(open(Uri.fromFile(a)).onCreateOptionsMenu(menu));

    assertEquals(2, menu.size());
    assertEquals("边框", menu.getItem(0).getTitle());
    // getCreatedFromResId confirms the icon was inflated from that drawable resource.
    assertEquals(R.drawable.ic_search, shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());
    assertEquals("文字", menu.getItem(1).getTitle());
    assertEquals(R.drawable.ic_refresh, shadowOf(menu.getItem(1).getIcon()).getCreatedFromResId());
  }

  @Test
  public void glideModuleBindsViewsAndShowsGrid()
  {
    Activity host = Robolectric.setupActivity(Activity.class);
    host.setContentView(R.layout.photo_edit_activity_layout);
    MyAppGlideModule module = new MyAppGlideModule();

    // Binds the module's annotated fields to views of the edit layout inside a plain Activity, so
    // its grid click handler is exercised without PhotoEditActivity.
    ButterKnife.bind(module, host.getWindow().getDecorView());
    click(module.showGridbutton);

    assertEquals(View.VISIBLE, module.chopGridView.getVisibility());
    assertEquals(View.INVISIBLE, module.photoImageView.getVisibility());
  }
}
