package com.huiti.clipcms.publishercontrol.tools;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in for the outside PreferenceManagerUtil library: only the member this app calls. It keeps
 * the name in the running application's default SharedPreferences.
 */
public class PreferenceManagerUtil
{
  private static final String CURRENT_IMAGE_FILE_NAME = "currentImageFileName";

  public static void setCurrentImageFileName(String imageFileName)
  {
    try
      {
        // 调用者不传 Context：从框架取当前运行的应用。
        Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CURRENT_IMAGE_FILE_NAME, imageFileName).apply();
      }
    catch (ReflectiveOperationException e)
      {
        throw new IllegalStateException(e);
      }
  }
}
