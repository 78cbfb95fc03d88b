/*
 * Downloads one linked file into external storage on its own thread, reporting progress to
 * IxvaTorAdWebView through dispatchMessage and its progress bar, then opens the package installer
 * for the result. setDownloadUrl and setFileName must be called before start, because run reads
 * both. finished is set only when the byte count equals the server's Content-Length, and
 * installApk acts only then.
 */
package com.ixvator.ad.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class FileDownloadThread extends Thread {
	private int downloadedBytes = 0;
	private int bytesRead = 0;
	private int totalSize = 0;
	private File apkFile;
	private Context context;
	private boolean finished = false;
	private boolean installStarted = false;

	private String downloadUrl;
	private String fileName;
	final IxvaTorAdWebView webView;

	public FileDownloadThread(IxvaTorAdWebView webView,Context context) {
		super();
		this.webView = webView;
		this.context = context;
	}
	
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public void run() {
		Looper.prepare();
		FileOutputStream outputStream = null;
		FileInputStream inputStream = null;
		InputStream is = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(downloadUrl);
			connection = (HttpURLConnection) url.openConnection();
			// The file goes to the root of external storage under the name taken from the URL, and
			// FileOutputStream truncates any existing file of that name.
			apkFile = new File(Environment.getExternalStorageDirectory() + "/"
					+ fileName);
			outputStream = new FileOutputStream(apkFile);
			inputStream = new FileInputStream(apkFile);
			connection.connect();
			totalSize = connection.getContentLength();
			is = connection.getInputStream();
			// A missing or zero Content-Length aborts before any bytes are read, since progress
			// and completion both depend on it; getContentLength gives -1 when the length is
			// unknown.
			if (totalSize <= 0) {
				webView.dispatchMessage(1,
						"无法获知文件大小");
				AdLogger.debug("DownloadSDK", "无法获知文件大小");
				return;
			}
			if (is == null) {
				AdLogger.debug("DownloadSDK", "下载失败");
				webView.dispatchMessage(1, "文件下载失败");
				return;
			}
			byte buf[] = new byte[1024];
			bytesRead = 0;
			AdLogger.info("info", "download start...");
			webView.dispatchMessage(1, "开始文件下载");
			webView.progressBar.setMax(totalSize);
			// The loop ends on end of stream (-1) or once finished is set. For example, a
			// 2500-byte file arrives as 1024, 1024 and 452 bytes, so downloadedBytes reaches
			// totalSize and finished is set on the third pass.
			do {
				if (bytesRead == -1) {
					break;
				}
				if (finished) {
					break;
				}
				bytesRead = is.read(buf);
				if (bytesRead > 0) {
					outputStream.write(buf, 0, bytesRead);
					downloadedBytes += bytesRead;
					webView.progressBar.setProgress(downloadedBytes);
					webView.dispatchMessage(2,
							"已下载：" + webView.calculatePercent(downloadedBytes, totalSize) + "%");
				}
				if (downloadedBytes == totalSize) {
					finished = true;
					AdLogger.info("DownloadSDK", "下载完成");
					webView.dispatchMessage(1, "文件下载完成");
				}
			} while (true);
		} catch (Exception e) {
			e.printStackTrace();
			AdLogger.debug("DownLoadSDK", e.getMessage());
			webView.dispatchMessage(1,  "文件下载失败");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (connection != null)
				connection.disconnect();
		}
		// Reached only after the loop ends or an exception is caught; the early returns above skip
		// it.
		installApk();
	}

	private void installApk() {
		if (installStarted) {
			return;
		}
		if (apkFile != null && finished) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// The package-archive MIME type makes the system offer the file to the package
			// installer.
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			webView.startActivity(intent);
		}
	}
}
