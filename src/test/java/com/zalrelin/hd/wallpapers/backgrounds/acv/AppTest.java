/*
 * Robolectric checks of the category list, the tab host and the options menu's cache clearing.
 * Each test builds its activity through setup(). Where the screen fills in from background work,
 * the test waits with ServedTest.await, which drives the main looper until a condition holds.
 */
package com.zalrelin.hd.wallpapers.backgrounds.acv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelin.hd.wallpapers.backgrounds.GlobalValue;
import com.zalrelin.hd.wallpapers.backgrounds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void categoriesShowTheirNamesUnderTheCustomTitle() throws Exception {
		AcvCategories activity = Robolectric.buildActivity(AcvCategories.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.categoriesList);
		// Rows appear only after background work, so the test waits until the list has drawn some.
		ServedTest.await(() -> list.getChildCount() > 0);
		assertEquals(24, list.getCount());
		assertEquals("World", list.getItemAtPosition(23));
		assertEquals("3D", ((TextView) list.getChildAt(0).findViewById(R.id.category_txt)).getText().toString());
		ArrayList<View> titles = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(titles, "HD Wallpapers", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, titles.size());
		assertTrue(titles.get(0).isShown());
	}

	@Test
	public void tappingACategoryStoresItAndOpensTheTabs() throws Exception {
		AcvCategories activity = Robolectric.buildActivity(AcvCategories.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.categoriesList);
		ServedTest.await(() -> list.getChildCount() > 3);
		// performItemClick needs the row's view, which exists only after the list drew at least
		// four children. Position 3 holds "Animals".
		list.performItemClick(list.getChildAt(3), 3, 3);
		assertEquals("Animals", ((GlobalValue) activity.getApplication()).getCategoryName());
		assertEquals(AcvTab.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsHostLatestAndHotAndConsumeBack() {
		AcvTab activity = Robolectric.buildActivity(AcvTab.class).setup().get();
		assertEquals(2, activity.getTabHost().getTabWidget().getTabCount());
		assertEquals(AcvLatest.class, activity.getCurrentActivity().getClass());
		activity.getTabHost().setCurrentTabByTag("hot");
		assertEquals(AcvHot.class, activity.getCurrentActivity().getClass());
		// onKeyDown returns true while the activity keeps running, so back is consumed rather than
		// closing the tabs.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void clearItemEmptiesTheCacheFolder() throws Exception {
		// A nested folder and loose files make clearing remove subfolders and files alike.
		File cache = new File(ServedTest.CACHE);
		new File(cache, "old").mkdirs();
		new File(cache, "old/1_b.dat").createNewFile();
		new File(cache, "2_b.dat").createNewFile();
		AcvCategories activity = Robolectric.buildActivity(AcvCategories.class).setup().get();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.clear));
		Dialog dialog = shadowOf(activity).getDialogById(AcvBase.BASE_DIALOG_CLEARING);
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		// The host's removeDialog forgets the dialog without dismissing it.
		ServedTest.await(() -> shadowOf(activity).getDialogById(AcvBase.BASE_DIALOG_CLEARING) == null);
		// cache.list() would be null if the folder itself were gone, so this also requires the
		// folder to remain while emptied.
		assertEquals(0, cache.list().length);
	}
}
