/*
 * Records a downloaded ad on external storage as one small file per ad id under a fixed sdcard
 * directory, holding the app id and a millisecond timestamp separated by #. It writes only when
 * storage is mounted and the file does not exist yet, so the first download's record is kept.
 * Errors are logged and swallowed.
 */
package com.ixvator.ad.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 将读取到的信息写入到指定的目录中
 */
public class LocalDataWriter {
	private final static String tag = LocalDataWriter.class.getName();
	public static void writeData(String adId, String appId) {

		FileOutputStream out = null;
		try{
			if (Environment.MEDIA_MOUNTED.equals(
					Environment.getExternalStorageState())) {
				File path = new File("/sdcard/ixvator/");
				if (!path.exists()) {
					// mkdir creates only the last directory level, and its result is not checked;
					// if it fails, opening the file below throws and the error is logged.
					path.mkdir();
				}
				File file = new File("/sdcard/ixvator/" + adId + ".data");
				if(!file.exists()) {
					out = new FileOutputStream(file);
					out.write(appId.getBytes());
					out.write(("#" + System.currentTimeMillis()).getBytes());	
				}
			}
		}catch (Exception ex) {
			AdLogger.debug(tag, ex.getMessage());
		}finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					AdLogger.debug(tag, e.getMessage());
				}
			}
		}
	}
}
