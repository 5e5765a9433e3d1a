/*
 * Robolectric checks of AcvImage against the served pictures: showing and caching a picture,
 * retrying a failed download, zoom steps, setting the wallpaper, saving through DirectoryPicker,
 * and hiding the ad banner. Each test opens the screen through open, which waits until the
 * download ends either way.
 */
package com.zalrelin.hd.wallpapers.backgrounds.acv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zalrelin.hd.wallpapers.backgrounds.DirectoryPicker;
import com.zalrelin.hd.wallpapers.backgrounds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageTest extends ServedTest {

	AcvImage open(String bigURL) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcvImage.class).putExtra("bigURL", bigURL);
		AcvImage activity = Robolectric.buildActivity(AcvImage.class, intent).setup().get();
		// Either clickable (picture shown) or a visible refresh button (download failed) ends the
		// wait.
		await(() -> activity.clickable || activity.mRefresh.getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void viewShowsThePictureCroppedAtZoomTwoAndCachesIt() throws Exception {
		new File(CACHE).mkdirs();
		String bigURL = bigURL("p19");
		AcvImage activity = open(bigURL);
		Bitmap shown = ((BitmapDrawable) activity.mImage.getDrawable()).getBitmap();
		// The 80x60 picture is shown 80 wide and 20 rows shorter, 40 high.
		assertEquals(80, shown.getWidth());
		assertEquals(60 - 20, shown.getHeight());
		// At the host's default 320-pixel screen width, zoom two gives twice that, within 2
		// pixels.
		assertEquals(2 * 320, activity.mImage.getLayoutParams().width, 2);
		assertTrue(new File(CACHE + activity.bigURL + "_b.dat").length() > 400);

		// With the server stopped, opening the same bigURL still succeeds, so the picture comes
		// from the cache file checked above.
		server.stop();
		assertTrue(open(bigURL).clickable);
	}

	@Test
	public void aFailedDownloadOffersRefreshWhichRetries() throws Exception {
		String port = System.getProperty("wallpaper.server");
		// Nothing listens on localhost port 1, so the download fails. The real port is restored
		// before refresh is pressed.
		System.setProperty("wallpaper.server", "localhost:1");
		AcvImage activity = open(bigURL("p05"));
		assertEquals("Download failed,try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.mRefresh.getVisibility());

		System.setProperty("wallpaper.server", port);
		activity.mRefresh.performClick();
		await(() -> activity.clickable);
		assertEquals(View.GONE, activity.mRefresh.getVisibility());
	}

	@Test
	public void zoomStepsByHalfTheScreenWidthWithinLevelsZeroToEight() throws Exception {
		RuntimeEnvironment.setQualifiers("xhdpi");
		AcvImage activity = open(bigURL("p19"));
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		activity.mZoomIn.performClick();
		// The expected widths follow screen width × (1 + level / 2). Level 2 gives 2×, and one
		// zoom-in gives level 3, which is 2.5×.
		assertEquals(2.5 * width, activity.mImage.getLayoutParams().width, 2);
		for (int i = 0; i < 7; i++)
			activity.mZoomIn.performClick();
		// Seven more clicks would reach level 10, but the width stops at level 8, which is 5×.
		assertEquals(5 * width, activity.mImage.getLayoutParams().width, 3);
		for (int i = 0; i < 9; i++)
			activity.mZoomOut.performClick();
		// Nine zoom-outs from level 8 stop at level 0, the screen width itself.
		assertEquals(width, activity.mImage.getLayoutParams().width, 1);
	}

	@Test
	public void setAsWallpaperScalesThePictureToTheScreenHeight() throws Exception {
		AcvImage activity = open(bigURL("p19"));
		activity.mWallpaper.performClick();
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, wallpaper.getHeight(), 1);
		assertEquals("Set Wallpaper Done!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWritesTheJpegIntoThePickedFolder() throws Exception {
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		pictures.mkdirs();
		AcvImage activity = open(bigURL("p19"));
		activity.mSave.performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, pick).setup().get();
		ListView folders = (ListView) picker.findViewById(R.id.folders);
		// The test expects Pictures to be the last sorted row. The path label confirms the picker
		// went into it.
		folders.performItemClick(null, folders.getCount() - 1, 0);
		assertEquals(pictures.getPath(), ((TextView) picker.findViewById(R.id.path)).getText().toString());
		picker.findViewById(R.id.choose).performClick();
		assertTrue(picker.isFinishing());

		// Hands the picker's result code and intent back to AcvImage as the answer to its request,
		// and that answer writes p19.jpg.
		shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		BufferedImage saved = ImageIO.read(new File(pictures, "p19.jpg"));
		assertEquals(60 - 20, saved.getHeight());
		assertEquals("Save Picture Done", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBannerIsHiddenWithNoAd() throws Exception {
		AcvImage activity = open(bigURL("p19"));
		LinearLayout banner = (LinearLayout) activity.findViewById(R.id.mainLayout);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		// AdView's loadAd reports that no ad loaded, and the banner is hidden in response.
		assertEquals(View.GONE, banner.getVisibility());
	}
}
