/*
 * Checks that the app's data calls return what WallServer serves, and that the latest and hot
 * grids show it. The grid tests first store the category in GlobalValue, as choosing a category
 * does, then build the activity and wait with await for its LoadTask. The order of walls is
 * checked against the modification times and download counts that ServedTest and the test itself
 * set up.
 */
package com.zalrelin.hd.wallpapers.backgrounds.acv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalrelin.hd.wallpapers.backgrounds.GlobalValue;
import com.zalrelin.hd.wallpapers.backgrounds.R;
import com.zalrelin.hd.wallpapers.backgrounds.Wall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WallsTest extends ServedTest {

	@Test
	public void nativeCallsReturnTheServersData() throws Exception {
		// Any AcvBase activity can make the data calls. AcvCategories is built only to have one.
		AcvBase screen = Robolectric.buildActivity(AcvCategories.class).setup().get();
		ArrayList<String> pages = screen.getAllPages(screen, CATEGORY, AcvBase.TYPE_WALLPAPER, AcvBase.PACKAGE_NAME);
		// 20 pictures at 18 a page make 2 pages.
		assertEquals(2, pages.size());
		ArrayList<Wall> walls = screen.getPageData(screen, pages.get(1) + "&order=new");
		// The second page holds the last 2 newest-first, p01 then p00, so index 1 is p00.
		assertEquals(2, walls.size());
		assertTrue(walls.get(1).bigURL.endsWith("/p00.jpg"));
		byte[] thumb = screen.mTConnect(screen, walls.get(1).thumbURL, null);
		Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		assertEquals(AcvBase.THUMB_WIDTH, bitmap.getWidth());
		assertEquals(AcvBase.THUMB_HEIGHT, bitmap.getHeight());
		// The greedy match keeps the digits between the last '-' and the following '/', which is
		// the server's id of the picture.
		String id = walls.get(1).bigURL.replaceAll(".*-(\\d+)/.*", "$1");
		byte[] picture = Files.readAllBytes(new File(folder.getRoot(), CATEGORY + "/p00.jpg").toPath());
		assertArrayEquals(picture, screen.mIConnect(screen, id + ".jpg", null));

		// An unknown id, an unknown category and a stopped server each yield null.
		assertNull(screen.mIConnect(screen, "999.jpg", null));
		assertNull(screen.getAllPages(screen, "None", AcvBase.TYPE_WALLPAPER, AcvBase.PACKAGE_NAME));
		server.stop();
		assertNull(screen.getAllPages(screen, CATEGORY, AcvBase.TYPE_WALLPAPER, AcvBase.PACKAGE_NAME));
	}

	@Test
	public void latestShowsNewestFirstLoadsTheNextPageAndOpensAPicture() throws Exception {
		((GlobalValue) RuntimeEnvironment.getApplication()).setCategoryName(CATEGORY);
		AcvLatest activity = Robolectric.buildActivity(AcvLatest.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.grid);
		await(() -> grid.getChildCount() > 0);
		// Only the first page is loaded: 18 cells, p19 first and p02 last.
		assertEquals(18, grid.getCount());
		assertTrue(activity.walls.get(0).bigURL.endsWith("/p19.jpg"));
		assertTrue(activity.walls.get(17).bigURL.endsWith("/p02.jpg"));
		Bitmap thumb = ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(AcvBase.THUMB_WIDTH, thumb.getWidth());

		// Selecting the last cell scrolls the grid to its end, which starts the load of page two
		// and brings the count to 20.
		grid.setSelection(17);
		await(() -> grid.getCount() == 20);
		assertTrue(activity.walls.get(19).bigURL.endsWith("/p00.jpg"));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AcvImage.class.getName(), started.getComponent().getClassName());
		assertEquals(activity.walls.get(0).bigURL, started.getStringExtra("bigURL"));
	}

	@Test
	public void hotListsTheMostDownloadedFirst() throws Exception {
		((GlobalValue) RuntimeEnvironment.getApplication()).setCategoryName(CATEGORY);
		AcvBase screen = Robolectric.buildActivity(AcvCategories.class).setup().get();
		// Each full download is counted by the server, so p03 has 2 and p07 has 1. Hot sorts by
		// count, then newest, giving p03, p07, then p19 first among those with none.
		for (String name : new String[] { "p03", "p07", "p03" })
			screen.mIConnect(screen, bigURL(name).replaceAll(".*-(\\d+)/.*", "$1.jpg"), null);
		AcvHot activity = Robolectric.buildActivity(AcvHot.class).setup().get();
		await(() -> activity.walls.size() == 18);
		assertTrue(activity.walls.get(0).bigURL.endsWith("/p03.jpg"));
		assertTrue(activity.walls.get(1).bigURL.endsWith("/p07.jpg"));
		assertTrue(activity.walls.get(2).bigURL.endsWith("/p19.jpg"));
	}

	@Test
	public void aFailedLoadLeavesTheGridEmpty() throws Exception {
		((GlobalValue) RuntimeEnvironment.getApplication()).setCategoryName("None");
		AcvLatest activity = Robolectric.buildActivity(AcvLatest.class).setup().get();
		await(() -> !activity.loading);
		assertEquals("Load failed, try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.adapter.getCount());
	}
}
