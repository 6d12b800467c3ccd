package com.fensatro.carddesignclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app in Robolectric, its host here, the way Android would, and saves a
 * screenshot to target/screen.png. Run by the README's start command:
 * mvn test -Dtest=AppLauncher [-Dimage=photo.jpg | -Dimage=folder [-Dtap=N]]
 * An image file is opened by a VIEW intent; otherwise the app starts from the launcher, a folder
 * given becomes the device's photo folder, and tap=N taps row N of the image list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher
{
  @Test
  public void run() throws Exception
  {
    Application app = RuntimeEnvironment.getApplication();
    Robolectric.setupContentProvider(PicassoProvider.class); // Android 在应用启动时创建它。

    String image = System.getProperty("image", "");
    String tap = System.getProperty("tap");
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    if (new File(image).isFile())
      {
        intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(image).getAbsoluteFile()));
      }
    else if (new File(image).isDirectory())
      {
        FileUtils.copyDirectory(new File(image), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
      }

    // 启动界面，并跟随它启动的下一个界面。
    Activity activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
    for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
      {
        activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        if (activity instanceof ListActivity && tap != null)
          {
            shadowOf(((ListActivity) activity).getListView()).performItemClick(Integer.parseInt(tap));
            tap = null;
          }
      }

    // 等后台工作（切片、图片加载）结束。
    ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    for (int i = 0; i < 1200 && (i < 40 || pool.getActiveCount() > 0); i++)
      {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      }

    View screen = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    File out = new File("target/screen.png").getAbsoluteFile();
    try (FileOutputStream stream = new FileOutputStream(out))
      {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      }
    System.out.println("Screenshot of " + activity.getClass().getSimpleName() + ": " + out);
  }
}
