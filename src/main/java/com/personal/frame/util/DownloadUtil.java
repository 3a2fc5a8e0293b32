/*
 * Downloads a file from a URL through the system DownloadManager into a folder on external
 * storage, then opens it with a package-install view intent. DownloadFile gets the manager on
 * first use and registers one completion receiver. It then opens a file that is already present,
 * enqueues a new download, retries after a finished one, or only checks status. A static
 * path-to-id map is shared by DownloadFile, queryDownloadStatus and the receiver, which removes
 * finished entries and unregisters itself once the map is empty.
 */
package com.personal.frame.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.L;
import com.calvotec.shzw.MyLog;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DownloadUtil {

	private static final String EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	/**
	 * Single completion receiver, created on the first download and set back to null after it
	 * unregisters itself.
	 */
	private static BroadcastReceiver receiver;

	public static final String FILE_PATH = "/xine/shzw";

	private static DownloadManager downManager;

	/**
	 * Maps each target file path to its DownloadManager id; an entry means a download was enqueued
	 * and has not yet completed or failed.
	 */
	private static Map<String, Long> map = new HashMap<String, Long>();

	@SuppressLint("NewApi")
	public static void DownloadFile(Context context, String url) {
		if (receiver == null) {
			receiver = new DownloadCompleteReceiver();
			context.registerReceiver(receiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		if (downManager == null) {
			downManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		// Nothing happens when external storage is not mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String folder = getExternalFile(context).getPath();
			// The file name is the decoded last path segment, so a URL ending in /my%20shop.apk
			// saves as my shop.apk.
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			fileName = URLDecoder.decode(fileName);
			String filePath = folder + "/" + fileName;
			File file = new File(filePath);
			// A file already at that path is opened straight away instead of being downloaded
			// again.
			if (file.exists()) {
				Intent openFile = getApkFileIntent(file);
				try {
					context.startActivity(openFile);
				} catch (Exception e) {
					Toast.makeText(context, "没有合适的软件来打开这个文件", Toast.LENGTH_SHORT).show();
				}
			} else if (!map.containsKey(filePath)) {
				Request down = new Request(Uri.parse(url));
				down.setShowRunningNotification(true);
				down.setVisibleInDownloadsUi(true);
				down.setDestinationUri(Uri.fromFile(file));
				down.setTitle("下载");
				try {
					long id = downManager.enqueue(down);
					map.put(filePath, id);
				} catch (Exception e) {
					MyLog.setLog(e.toString());
				}
			} else if (downManager.getUriForDownloadedFile(map.get(filePath)) != null) {
				map.remove(filePath);
				DownloadFile(context, url);
			} else {
				// Otherwise the download is still pending, running or failed, and only its status
				// is checked.
				queryDownloadStatus(filePath);
			}
		}
	}

	public static void unregisterReceiver(Context context) {
		context.unregisterReceiver(receiver);
	}

	@SuppressLint("NewApi")
	private static void queryDownloadStatus(String filePath) {
		Query query = new Query();
		query.setFilterById(map.get(filePath));
		Cursor c = downManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// Paused and pending have no break, so they fall through and also log the later
			// states; a failed download is removed from both the manager and the map, so the next
			// call enqueues it again.
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				Log.v("down", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				Log.v("down", "下载完成");
				break;
			case DownloadManager.STATUS_FAILED:
				Log.v("down", "STATUS_FAILED");
				downManager.remove(map.get(filePath));
				map.remove(filePath);
				break;
			}
		}
		c.close();
	}

	// 下载完成后调用系统程序打开并安装特定格式的文件
	public static Intent getApkFileIntent(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		return intent;
	}

	// 获得SD卡地址
	public static File getExternalFile(Context context) {
		File fileFolder = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasExternalStoragePermission(context)) {
			fileFolder = new File(Environment.getExternalStorageDirectory()+FILE_PATH);
			if (!fileFolder.exists()) {
				if (!fileFolder.mkdirs()) {
					L.w("Unable to create external cache directory");
					return null;
				}
				try {
					new File(fileFolder, ".nomedia").createNewFile();
				} catch (IOException e) {
					L.i("Can't create \".nomedia\" file in application external cache directory");
				}
			}
		}
		if (fileFolder == null) {
			fileFolder = context.getCacheDir();
		}
		if (!fileFolder.exists()) {
			fileFolder.mkdir();
		}
		return fileFolder;
	}

	private static boolean hasExternalStoragePermission(Context context) {
		int perm = context
				.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Finds the finished download's path by scanning the map for its id, removes that entry and
	 * opens the file if it exists.
	 */
	public static class DownloadCompleteReceiver extends BroadcastReceiver {
		@SuppressLint("InlinedApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				String filePath = "";
				long id = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				Set<Entry<String, Long>> set = map.entrySet();
				for (Iterator<Entry<String, Long>> it = set.iterator(); it
						.hasNext();) {
					Entry<String, Long> entry = it.next();
					if (entry.getValue().equals(id)) {
						filePath = entry.getKey();
						break;
					}
				}
				map.remove(filePath);
				File file = new File(filePath);
				if (file.exists()) {
					Intent openFile = getApkFileIntent(file);
					try {
						context.startActivity(openFile);
					} catch (Exception e) {
						Toast.makeText(context, "没有合适的软件来打开这个文件",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			// This check runs on every broadcast; once no downloads are recorded, the receiver
			// unregisters and is cleared so the next DownloadFile registers a fresh one.
			if (map.isEmpty()) {
				DownloadUtil.unregisterReceiver(context);
				receiver = null;
			}
		}
	}

}
