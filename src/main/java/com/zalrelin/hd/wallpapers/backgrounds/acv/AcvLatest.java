/*
 * The wallpapers of the category that AcvCategories stored in GlobalValue, newest first, as a grid
 * of thumbnails. LoadTask asks for the category's pages once, then loads page indexNum and its
 * thumbnails; scrolling to the end of the grid loads the next page until there is none. Tapping a
 * thumbnail opens AcvImage with that wall's bigURL.
 */
package com.zalrelin.hd.wallpapers.backgrounds.acv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrelin.hd.wallpapers.backgrounds.GlobalValue;
import com.zalrelin.hd.wallpapers.backgrounds.R;
import com.zalrelin.hd.wallpapers.backgrounds.Wall;

import java.util.ArrayList;

/**
 * Shares paging state with LoadTask. The inherited indexNum counts the pages already added, and
 * walls and thumbs grow in step, one entry per grid cell.
 */
public class AcvLatest extends AcvBase {

	/**
	 * Appended to each page's params. AcvHot's instance initializer runs after this one and
	 * replaces it with "&order=hot".
	 */
	String order = "&order=new";
	GridView gridView;
	/**
	 * Null until a LoadTask fetches the page list. It stays null after a failed fetch, so the next
	 * task asks again.
	 */
	ArrayList<String> pages;
	ArrayList<Wall> walls = new ArrayList<Wall>();
	/**
	 * Parallel to walls, index for index. An entry is null when its thumbnail download failed, and
	 * that cell then shows no picture.
	 */
	ArrayList<Bitmap> thumbs = new ArrayList<Bitmap>();
	MyAdapter adapter;
	/**
	 * Set and cleared on the UI thread by LoadTask, so scrolling never starts a second task while
	 * one runs.
	 */
	boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acv_latest);
		initView();
		new LoadTask().execute();
	}

	void initView() {
		gridView = (GridView) findViewById(R.id.grid);
		adapter = new MyAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(onItemClickListener);
		gridView.setOnScrollListener(onScrollListener);
	}

	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent i = new Intent(AcvLatest.this, AcvImage.class);
			// The adapter's rows are walls in order, so position picks the tapped wall.
			i.putExtra("bigURL", walls.get(position).bigURL);
			startActivity(i);
		}
	};

	OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The last cell in sight loads the next page, while there is one.
			if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
					&& pages != null && indexNum < pages.size())
				new LoadTask().execute();
		}
	};

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return walls.size();
		}

		@Override
		public Object getItem(int position) {
			return walls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getView only ever builds ImageViews, so a recycled view can be cast and reused.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(AcvLatest.this);
				// A third of the screen wide, and high in the thumbnail's proportion. For a
				// 480-pixel screen, width is 160 and height is 160 * THUMB_HEIGHT / THUMB_WIDTH,
				// multiplied before the integer division.
				int width = screenWidth / 3;
				imageView.setLayoutParams(new AbsListView.LayoutParams(width, width * THUMB_HEIGHT / THUMB_WIDTH));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			imageView.setImageBitmap(thumbs.get(position));
			return imageView;
		}
	}

	class LoadTask extends AsyncTask<Integer, Integer, Boolean> {

		/**
		 * Stays null when the task returns without fetching a page, and onPostExecute then leaves
		 * the grid and indexNum alone.
		 */
		ArrayList<Wall> pageWalls;
		ArrayList<Bitmap> pageThumbs = new ArrayList<Bitmap>();

		@Override
		protected void onPreExecute() {
			loading = true;
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			if (pages == null) {
				GlobalValue gv = (GlobalValue) getApplicationContext();
				pages = getAllPages(AcvLatest.this, gv.getCategoryName(), TYPE_WALLPAPER, PACKAGE_NAME);
			}
			// Returns true with nothing new once every page is loaded, so no toast shows. It
			// returns false when the page list can't be had.
			if (pages == null || indexNum >= pages.size())
				return pages != null;
			pageWalls = getPageData(AcvLatest.this, pages.get(indexNum) + order);
			if (pageWalls == null)
				return false;
			for (Wall wall : pageWalls) {
				byte[] data = mTConnect(AcvLatest.this, wall.thumbURL, PACKAGE_NAME);
				// A failed thumbnail still adds an entry (null), so pageThumbs stays aligned with
				// pageWalls.
				pageThumbs.add(data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, so walls, thumbs and indexNum only change there and the
			// adapter reads them consistently.
			loading = false;
			if (!result) {
				Toast.makeText(AcvLatest.this, "Load failed, try again.", Toast.LENGTH_SHORT).show();
			} else if (pageWalls != null) {
				// indexNum advances only after a whole page arrived, so a failed page is asked for
				// again at the same index on the next scroll.
				indexNum++;
				walls.addAll(pageWalls);
				thumbs.addAll(pageThumbs);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
}
