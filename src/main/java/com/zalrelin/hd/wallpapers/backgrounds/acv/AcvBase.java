/*
 * Base activity for the wallpaper screens. It measures the screen during onCreate and offers
 * window helpers, stream-reading helpers and native data calls to subclasses. Its options menu
 * clears the on-disk cache: the clear item starts ClearCacheTask, which shows progress dialog 1
 * (built in onCreateDialog), recursively deletes the cache folder off the UI thread, then
 * dismisses the dialog and recreates the empty folder.
 */
package com.zalrelin.hd.wallpapers.backgrounds.acv;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.zalrelin.hd.wallpapers.backgrounds.R;
import com.zalrelin.hd.wallpapers.backgrounds.Wall;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AcvBase extends Activity {

	final static String AD_ID = "YOUR_AD_UNIT_ID"; // admob id

	final static String PACKAGE_NAME = "com.zalrelin.hd.wallpapers.backgrounds.v2";
	final static String TYPE_WALLPAPER = "wallpaper";

	final static int LOAD_EVERY_PAGE_CATEGORY = 6;
	final static int LOAD_REMOTE_EVERY_PAGE = 18;

	/**
	 * Joined with PACKAGE_NAME and a trailing "/" to form the per-app cache folder that
	 * ClearCacheTask empties and recreates.
	 */
	final static String CACHE_DIR = "/sdcard/cache/"; // cache folder

	final static int CATEGORY_IMAGE_WIDTH = 640; // category's image resolution
	final static int CATEGORY_IMAGE_HEIGHT = 120;

	final static int THUMB_WIDTH = 160; // thumbnail's resolution
	final static int THUMB_HEIGHT = 120;

	final static int OUTLET_WIDTH = 160; // outlet image's resolution
	final static int OUTLET_HEIGHT = 140;

	final static int IMAGE_SIZE_MIU = 20;

	/**
	 * Id of the progress dialog that onCreateDialog builds and ClearCacheTask shows while clearing.
	 */
	final static int BASE_DIALOG_CLEARING = 1;

	/**
	 * Static and mutable, so one value is shared by every instance of this class and its
	 * subclasses.
	 */
	public static String CATEGORY_NAME = "All";

	int indexNum = 0;
	int contentLength = 0;
	final static int PAGENUM = 6;
	/**
	 * Zero until getScreenInfo runs in onCreate.
	 */
	int screenWidth = 0; // screen resolution
	int screenHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Measuring here lets subclasses that call super.onCreate first use the real screen size
		// in their own setup.
		super.onCreate(savedInstanceState);
		getScreenInfo();
	}

	void fullScreen() {
		hiddenStatusbar();
		hiddenTitlebar();
	}

	void hiddenStatusbar() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * requestWindowFeature must run before setContentView, so callers have to invoke this early in
	 * onCreate.
	 */
	void hiddenTitlebar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	static {
		// Runs once when the class is loaded; the native methods below need this library loaded or
		// they throw UnsatisfiedLinkError.
		System.loadLibrary("test");
	}

	public native byte[] mIConnect(Context context, String url, String applicationName);

	public native byte[] mTConnect(Context context, String url, String applicationName);

	/**
	 * readLine drops line terminators, so lines are joined with no separator: "a\nb" becomes "ab".
	 * The stream is left open.
	 */
	public String inputStream2String(InputStream inStream) throws Exception {
		BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
		StringBuilder data = new StringBuilder();
		String line;
		while ((line = bufferReader.readLine()) != null)
			data.append(line);
		return data.toString();
	}

	/**
	 * Returns null for a null stream or any read failure. It closes the input stream either way,
	 * and on success returns every byte read.
	 */
	public byte[] is2byte(InputStream inStream) {

		try {
			if (inStream != null) {
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				int k = 0;

				while ((k = inStream.read(buffer)) != -1) {
					// Only k bytes are copied because a read can fill just part of the buffer: a
					// 2500-byte stream is written as 1024, 1024, then 452.
					outStream.write(buffer, 0, k);
				}

				byte[] buf = outStream.toByteArray();

				inStream.close();
				outStream.close();

				return buf;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				inStream.close();
			} catch (Exception ignored) {
			}
		}

		return null;
	}

	public native ArrayList<String> getAllPages(Context context, String categoryName, String type, String packageName);

	public native ArrayList<Wall> getPageData(Context context, String params);

	@SuppressWarnings("deprecation")
	void getScreenInfo() { // initialize screen resolution
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu, menu); // inflate menus
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.clear:
			// Other items fall through to the superclass handler.
			new ClearCacheTask().execute();
			break;

		}

		return super.onOptionsItemSelected(item); // menu actions
	}

	public static void delFolder(String folderPath) {
		// File.delete cannot remove a non-empty directory, so the contents are removed first. Any
		// exception is printed and swallowed.
		try {
			delAllFile(folderPath); // delete files under folder
			new File(folderPath).delete(); // delete this folder

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the path is missing or is not a directory. It returns true only if at
	 * least one subdirectory was found, so a folder holding only plain files gives false even
	 * after they are deleted.
	 */
	public static boolean delAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator when the caller's path already ends with one, as the
			// cache path does.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// delete files under this folder
				delFolder(path + "/" + tempList[i]);// delete this folder
				flag = true;
			}
		}
		return flag;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		case BASE_DIALOG_CLEARING:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setIndeterminate(true);
			dialog.setCancelable(true);
			((ProgressDialog) dialog).setMessage(this.getString(R.string.clearCache));
			((ProgressDialog) dialog).show();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	class ClearCacheTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			showDialog(BASE_DIALOG_CLEARING);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// After the folder is deleted, it is recreated empty so later cache writes have a
			// directory to use.
			removeDialog(BASE_DIALOG_CLEARING);
			String folderName = CACHE_DIR + PACKAGE_NAME + "/";
			File app_local_path = new File(folderName);
			if (!app_local_path.exists()) {
				app_local_path.mkdirs();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Runs on a background thread so that deleting files does not block the UI.
			String path = CACHE_DIR + PACKAGE_NAME + "/";
			delFolder(path);
			return true;
		}

	}

}
