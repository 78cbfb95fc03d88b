/*
 * Writes the app id, channel and user id into one file per app on external storage, replacing any
 * earlier copy; errors are logged and never thrown to the caller.
 */
package com.ixvator.ad.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataFileWriter
{
  private static final String TAG = DataFileWriter.class.getName();

  public static void write(String appId, String channel, String userId)
  {
    FileOutputStream fos = null;
    try
    {
      // When external storage is not mounted nothing is written and fos stays null.
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
      {
        File dir = new File("/sdcard/adnetwork/");
        if (!dir.exists()) {
          // mkdir creates only the last directory level and its result is not checked, so a
          // failure shows up later as an exception when the stream opens.
          dir.mkdir();
        }
        File f = new File("/sdcard/adnetwork/" + appId + ".data");
        if (f.exists()) {
          f.delete();
        }
        // The values are joined with this literal text, e.g. a1, c, u gives a1%23c%23u.
        String separator = "%23";
        fos = new FileOutputStream(f);
        fos.write(appId.getBytes());
        fos.write(separator.getBytes());
        fos.write(channel.getBytes());
        fos.write(separator.getBytes());
        fos.write(userId.getBytes());
      }
    }
    catch (Exception e)
    {
      AdLogger.error(TAG, e.getMessage());
    }
    finally
    {
      // fos is null when storage was unmounted or the stream failed to open, so close is skipped
      // then.
      if (fos != null)
        try {
          fos.close();
        } catch (IOException e) {
          AdLogger.error(TAG, e.getMessage());
        }
    }
  }
}
