/*
 * Full-screen activity that shows one wallpaper image and lets the user zoom it, set it as the
 * wallpaper or save it to a chosen folder. onCreate runs initData (which turns the "bigURL" extra
 * into an image key and reads the screen size), then initView and initAD, and then starts
 * DownloadTask. DownloadTask loads the image from a "<key>_b.dat" file under app_local if one
 * exists. Otherwise it fetches the bytes through mIConnect with retries and writes them to that
 * file, then trims the bottom rows and sizes the ImageView. The static fields stopDownload and
 * progress are shared by the read loop in is2dataImage, MyHandler's once-a-second poll and the
 * back key. Zoom, wallpaper and save do nothing until clickable is set after a successful load.
 */
package com.zalrelin.hd.wallpapers.backgrounds.acv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalrelin.hd.wallpapers.backgrounds.DirectoryPicker;
import com.zalrelin.hd.wallpapers.backgrounds.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AcvImage extends AcvBase {
	static final int SHOW_PROGRESS_DIALOG = 51;
	static final int SHOW_ALERT_DIALOG = 52;

	static boolean isOk = false;
	static int retry = 0;
	static int progress = 0;
	static boolean stopDownload = false;
	private AdView adView;

	String h, w;
	String id;
	ImageView mImage;
	ProgressBar mProgress,mProgressSmall;
	ImageButton mWallpaper, mSave, mRefresh, mZoomIn, mZoomOut;
	WebView mWebView;
	LinearLayout layout;

	String bigURL = null,mPath=null;
	int zoomLevel = 0;
	float screenWidth, screenHeight, h2w = 0;

	Bitmap mBitmap = null;
	MyHandler mHandler = new MyHandler();
	String type = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.acv_image);
		initData();
		initView();
		initAD();
		new DownloadTask().execute("");
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the DirectoryPicker launch from the save button, and the chosen
		// folder comes back in the "M_DIR" extra.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String dir = data.getStringExtra("M_DIR");
				try {
					if(mPath!=null){
						// Only the last path segment of mPath is kept, and it is joined to dir
						// with no separator added, so dir must end with one. For example
						// ".../a-7/pic" becomes "pic". Since mPath is overwritten here, a later
						// save finds no slash and keeps the same name.
						int start = mPath.lastIndexOf("/");
						if (start != -1)
							mPath = mPath.substring(start + 1);
						File imageFile = new File(dir + mPath);
						FileOutputStream outFile = new FileOutputStream(
								imageFile);
						if (mBitmap != null) {
							// The displayed, already trimmed bitmap is re-encoded as JPEG at
							// quality 100, rather than the cached download bytes being copied.
							mBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									outFile);
							// The scan registers the new file with the media store so that gallery
							// apps can list it.
							new SingleMediaScanner(AcvImage.this, imageFile);
							Toast.makeText(AcvImage.this, "Save Picture Done",
									Toast.LENGTH_LONG).show();
						}
						outFile.close();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AcvImage.this, "Save Picture Failed",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	String app_local = "/sdcard/cache/";
	/**
	 * The banner container is shown only after an ad loads and is hidden again when loading fails.
	 */
	AdListener adListener = new AdListener() {
		public void onAdLoaded() {
			layout.setVisibility(View.VISIBLE);
		}

		public void onAdFailedToLoad(int errorCode) {
			layout.setVisibility(View.GONE);
		}
	};

	void initAD() {
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdListener(adListener);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);

	}

	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.destroy();
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	void initData() {
		// 初始化
		app_local = "/sdcard/cache/com.zalrelin.hd.wallpapers.backgrounds.v2/";
		Intent intent = this.getIntent();
		if (intent != null) {
			bigURL = intent.getStringExtra("bigURL");
			mPath = bigURL;
		}
		// The key is what follows the last '-', cut at the next-to-end '/'. For example,
		// "x/foo-99/bar" gives "99/bar" and then "99". mPath keeps the full string for naming
		// saved files.
		if (bigURL != null) {
			int start = bigURL.lastIndexOf("-");
			if (start != -1)
				bigURL = bigURL.substring(start + 1);
			int end = bigURL.lastIndexOf("/");
			if (end != -1)
				bigURL = bigURL.substring(0, end);
		}

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The pixel counts are already in pixels: a 1080-pixel-wide screen gives screenWidth 1080.5.
		screenWidth = dm.widthPixels + 0.5f;
		screenHeight = dm.heightPixels + 0.5f;
		

	}

	void initView() {
		layout=(LinearLayout)findViewById(R.id.mainLayout);
		mImage = (ImageView) findViewById(R.id.image);
		mProgressSmall = (ProgressBar)findViewById(R.id.image_progress_small);
		mProgress = (ProgressBar) findViewById(R.id.image_progress);
		mWallpaper = (ImageButton) findViewById(R.id.image_wallpaper);
		mWallpaper.setOnClickListener(mOnClickListener);
		mSave = (ImageButton) findViewById(R.id.image_save);
		mSave.setOnClickListener(mOnClickListener);
		mZoomIn = (ImageButton) findViewById(R.id.image_zoomin);
		mZoomIn.setOnClickListener(mOnClickListener);
		mZoomOut = (ImageButton) findViewById(R.id.image_zoomout);
		mZoomOut.setOnClickListener(mOnClickListener);
		mRefresh = (ImageButton) findViewById(R.id.image_refresh);
		mRefresh.setOnClickListener(mOnClickListener);
		
		

	}
	
	
	/**
	 * Cleared at the start of each download and set only when DownloadTask succeeds.
	 */
	boolean clickable = false;
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.image_refresh:
				// Refresh reruns DownloadTask on the same bigURL. The button stays hidden until a
				// failed load shows it again.
				if(mPath!=null){
					new DownloadTask().execute();		
					mRefresh.setVisibility(View.GONE);
				}
				break;

			case R.id.image_zoomin:
				if (clickable)
					zoomIn();
				break;
			case R.id.image_zoomout:
				if (clickable)
					zoomOut();
				break;

			case R.id.image_wallpaper:
				if (clickable && mBitmap!=null) {
					int width = mBitmap.getWidth();
					int height = mBitmap.getHeight();
					// One factor scales both axes so the height fills the screen and the aspect
					// ratio is kept. For example, a 1920.5 screen height and a 540x960 bitmap give
					// 2.0, so the result is about 1080x1920.
					float sh = screenHeight / height;
					Matrix mt = new Matrix();
					mt.postScale(sh, sh);
					Bitmap bitmap = Bitmap.createBitmap(mBitmap, 0, 0, width,
							height, mt, true);
					if (bitmap != null) {
						try {
							setWallpaper(bitmap);
							// The scaled copy is needed only for this call, so it is recycled at
							// once, while mBitmap stays on screen.
							bitmap.recycle();
							Toast.makeText(AcvImage.this,
									"Set Wallpaper Done!", Toast.LENGTH_LONG)
									.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
				}
				break;

			case R.id.image_save:
				if (clickable) {
					Intent intent = new Intent(AcvImage.this,
							DirectoryPicker.class);
					// The saved file name comes from mPath in onActivityResult, not from this
					// extra.
					intent.putExtra("com.appbun.DirectoryPicker.filename", "aaa");
					startActivityForResult(intent, 1);
				}
				break;
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void zoomIn() {
		// zoomLevel stays within 0..8, and the factor m = 1 + 0.5*level runs from 1.0 to 5.0. The
		// height follows from the width through h2w, so the aspect ratio holds. For example, level
		// 3 on a 1080.5-wide screen gives m = 2.5 and a width of 2701.
		if (zoomLevel < 8 && zoomLevel >= 0) {
			zoomLevel++;
			float m = (float) (1.0 + (0.5 * zoomLevel));
			ViewGroup.LayoutParams lp = mImage.getLayoutParams();
			lp.width = (int) (screenWidth * m);
			lp.height = (int) (screenWidth * h2w * m);
			mImage.setLayoutParams(lp);
		}
	}

	private void zoomOut() {
		// This mirrors zoomIn and stops at level 0, where the image is exactly the screen width.
		if (zoomLevel <= 8 && zoomLevel > 0) {
			zoomLevel--;
			float m = (float) (1.0 + (0.5 * zoomLevel));
			ViewGroup.LayoutParams lp = mImage.getLayoutParams();
			lp.width = (int) (screenWidth * m);
			lp.height = (int) (screenWidth * h2w * m);
			mImage.setLayoutParams(lp);
		}
	}
	
	String syncRemoteData(String link){
		return null;		
	}

	/**
	 * A cached file of 400 bytes or less counts as incomplete, and the image is downloaded again,
	 * which overwrites it. The key is cut to its last segment, the same way checkFileExist does,
	 * so both methods look at the same file.
	 */
	Bitmap getImageLocal(String id) {
		Bitmap bitmap = null;
		int start = id.lastIndexOf("/");
		if (start != -1)
			id = id.substring(start + 1);

		File file = new File(app_local + id + "_b.dat");
		if (file.length() > 400) {
			bitmap = BitmapFactory
					.decodeFile(app_local + id + "_b.dat");
		} else {
			bitmap = downloadImage(id, 0);
		}
		return bitmap;
	}

	/**
	 * Only existence is tested here. A short or partial file is still sent to getImageLocal, whose
	 * size check decides.
	 */
	boolean checkFileExist(String id) {
		boolean yes = false;
		File file = null;
		String str = id;
		int start = str.lastIndexOf("/");
		if (start != -1)
			str = str.substring(start + 1);

		file = new File(app_local + str + "_b.dat");
		if (file.exists())
			yes = true;
		return yes;

	}

	/**
	 * Each failure calls this method again with retryTimes + 1 until it reaches 3, so there are at
	 * most four attempts, and stopDownload cuts this short. A failed cache write is only logged,
	 * and the bytes already in memory are still decoded.
	 */
	private Bitmap downloadImage(String path, int retryTimes) {
		Bitmap bitmap = null;
		try {
			contentLength = 0;
			String imageURL = path + ".jpg";
			byte[] data = mIConnect(this, imageURL, type);

			if (data != null) {
				try {
					File file = new File(app_local + path + "_b.dat");
					if(!file.exists()){
						file.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(data);
					} finally {
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				// This gives the decoder a 16 KB scratch buffer.
				options.inTempStorage = new byte[16 * 1024];
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						options);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bitmap == null && retryTimes < 3&&!stopDownload)
			bitmap = downloadImage(path, retryTimes + 1);
		return bitmap;
	}


	/**
	 * Setting stopDownload makes the read loop and the retries give up, so the background task
	 * ends soon after the activity closes. The key is reported as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			stopDownload = true;
			finish();
			break;

		default:
			isDown = super.onKeyDown(keyCode, event);
			break;
		}
		return isDown;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground, which fills
	 * mBitmap on a worker thread.
	 */
	class DownloadTask extends AsyncTask<String, Bitmap, Boolean> {

		@Override
		protected void onPreExecute() {
			mProgress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgress.setVisibility(View.GONE);
			if (result) {
				mImage.setImageBitmap(mBitmap);
				// h2w is the height-to-width ratio that both zoom methods use. Level 2 gives
				// factor 2.0, so a 1080.5-wide screen and a ratio of 1.5 give 2161x3241.
				h2w = (float) mBitmap.getHeight() / mBitmap.getWidth();
				zoomLevel = 2;
				float m = (float) (1.0 + (0.5 * zoomLevel));
				ViewGroup.LayoutParams lp = mImage.getLayoutParams();
				lp.width = (int) (screenWidth * m);
				lp.height = (int) (screenWidth * h2w * m);
				mImage.setLayoutParams(lp);
				clickable = true;
			} else {
				Toast.makeText(AcvImage.this, "Download failed,try again.",
						Toast.LENGTH_LONG).show();
				// Setting stopDownload ends MyHandler's polling, and the refresh button lets the
				// user try again.
				stopDownload = true;
				mRefresh.setVisibility(View.VISIBLE);
			}
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// stopDownload is static and stays true after a back press or an earlier failure, so
			// it is cleared before each load starts.
			stopDownload = false;
			clickable = false;
			Boolean b = false;
			if (checkFileExist(bigURL))
				mBitmap = getImageLocal(bigURL);
			else
				mBitmap = downloadImage(bigURL, 0);

			if (mBitmap != null) {
				b = true;
				int initWidth = mBitmap.getWidth();
				int initheight = mBitmap.getHeight();
				// Cut the bottom 20 pixels off the image
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, initWidth,
						initheight - IMAGE_SIZE_MIU);
			}
			return b;
		}
	}

	/**
	 * This handler is created while the activity is constructed, so its messages run on the UI
	 * thread, where the progress bar may be touched.
	 */
	class MyHandler extends Handler {
		static final int SHOW_DOWNLOAD_PROGRESS = 1;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DOWNLOAD_PROGRESS:
				// Keep polling once a second until the download finishes or stops
				if (progress < 100 && !stopDownload)
					showDownloadProgress();

				mProgress.setProgress(progress);
				break;
			}
			super.handleMessage(msg);
		}

		public void showDownloadProgress() {
			sendEmptyMessageDelayed(SHOW_DOWNLOAD_PROGRESS, 1 * 1000);
		}
	}

	/**
	 * Dialogs are built on demand for the showDialog ids. The progress dialog backs SyncData, and
	 * YES on the exit dialog ends the whole process with System.exit(0).
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case SHOW_PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("Loading");
			progressDialog.setMessage("Please Wait");
			progressDialog.show();
			return progressDialog;

		case SHOW_ALERT_DIALOG: {
			AlertDialog dialog = new AlertDialog.Builder(AcvImage.this)
					.setTitle(R.string.app_name)
					.setMessage(
							"Do you want to exit " + getString(R.string.app_name)+"?")
					.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									System.exit(0);
								}
							})
					.setNegativeButton("NO",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			return dialog;
		}
		}
		return super.onCreateDialog(id);
	}

	/**
	 * This connects at construction, scans the single file once connected and disconnects when the
	 * scan completes.
	 */
	class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

		private MediaScannerConnection mMs;
		private File mFile;

		public SingleMediaScanner(Context context, File f) {
			mFile = f;
			mMs = new MediaScannerConnection(context, this);
			mMs.connect();
		}

		public void onMediaScannerConnected() {
			mMs.scanFile(mFile.getAbsolutePath(), null);
		}

		public void onScanCompleted(String path, Uri uri) {
			mMs.disconnect();
		}

	}

	/**
	 * SyncData asks syncRemoteData for a path behind a progress dialog and starts DownloadTask
	 * only when it gets one back.
	 */
	class SyncData extends AsyncTask<String, Bitmap, Boolean> {

		@Override
		protected void onPreExecute() {
			showDialog(SHOW_PROGRESS_DIALOG);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// dismissDialog throws if the dialog was never shown, so that case is only logged.
			try {
				dismissDialog(SHOW_PROGRESS_DIALOG);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result) {
				new DownloadTask().execute();
				clickable = true;
			} else {
				Toast.makeText(AcvImage.this, "Download failed,try again.",
						Toast.LENGTH_LONG).show();
				mRefresh.setVisibility(View.VISIBLE);
			}
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			clickable = false;
			mPath = syncRemoteData(bigURL);
			if (mPath != null)
				return true;
			else
				return false;
		}
	}

	/**
	 * Reads into an array of exactly contentLength bytes and returns it only when the stream ran
	 * to its end. A stop, an error, or a stream longer than contentLength (which makes arraycopy
	 * throw) yields null. Progress is index*100/contentLength, so 256000 of 512000 bytes gives 50.
	 */
	byte[] is2dataImage(InputStream is, int contentLength) {
		byte[] content = null;
		try {
			if (is != null && contentLength > 0) {
				byte[] buf = new byte[1024];
				byte[] dataImage = new byte[contentLength];
				int index = 0;
				int read = -1;
				mHandler.showDownloadProgress();
				while (((read = is.read(buf)) != -1) && !stopDownload) {
					System.arraycopy(buf, 0, dataImage, index, read);
					index += read;
					float mm = (float) index / contentLength;
					progress = (int) (mm * 100);
				}
				// 结束情况
				is.close();
				if (read == -1) {
					content = dataImage;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				is.close();
			} catch (Exception ignored) {
			}
		}
		return content;
	}

}
