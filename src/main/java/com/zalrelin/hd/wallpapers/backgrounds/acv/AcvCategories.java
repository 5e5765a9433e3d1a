/*
 * Shows a fixed list of wallpaper category names. Tapping a row stores that name in the
 * application-wide GlobalValue and opens AcvTab. onCreate relies on super.onCreate measuring the
 * screen before initData scales the category image size. initData must also run before initView,
 * because the adapter reads categoriesNames.
 */
package com.zalrelin.hd.wallpapers.backgrounds.acv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelin.hd.wallpapers.backgrounds.GlobalValue;
import com.zalrelin.hd.wallpapers.backgrounds.R;

public class AcvCategories extends AcvBase {

	ListView listView;
	String[] categoriesNames;
	int[] categoriesImages;
	MyAdapter adapter;
	int categoryImageWidth;
	int categoryImageHeight;
	

	View preConvertView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hiddenStatusbar();
		// The custom title must be requested before setContentView, and its layout can only be set
		// with setFeatureInt after the content is in place.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.acv_categories);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_categories);
		initData();
		initView();
	}


	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Adapter positions index categoriesNames directly, so the tapped position gives its
			// name.
			String categoryName = categoriesNames[position];

			if (categoryName != null) {
				Intent i = new Intent(AcvCategories.this, AcvTab.class);
				GlobalValue gv = (GlobalValue) getApplicationContext();
				gv.setCategoryName(categoryName);
				startActivity(i);
			}
		}
	};

	void initView() {
		listView = (ListView) findViewById(R.id.categoriesList);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setSelector(R.drawable.list_press);
		listView.setOnItemClickListener(onItemClickListener);
	}

	void initData() {
		categoriesNames = new String[] { "3D", "Abstract", "Aircraft", "Animals", "Anime", "Artistic", "Beaches", "Cars", "Cartoons",
				"Celebrities", "Computers", "Fantasy", "Flowers", "Games", "Girls", "Male Celebrities", "Memes", "Motorcycles", "Movies",
				"Nature", "Space", "Sports", "Vector", "World" };
		// Scales the 640x120 source to the screen width while keeping its aspect ratio: at 1080 px
		// wide, rate is 1.6875 and the height is 202, because the cast truncates 202.5.
		float rate = screenWidth / (float) CATEGORY_IMAGE_WIDTH;
		categoryImageWidth = screenWidth;
		categoryImageHeight = (int) (CATEGORY_IMAGE_HEIGHT * rate);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categoriesNames.length;
		}

		@Override
		public Object getItem(int position) {
			return categoriesNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder viewHolder;
			// New rows are inflated with a fresh holder that is stored by setTag below, and
			// recycled rows read that holder back instead of calling findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(AcvCategories.this).inflate(R.layout.adp_categories, null);
				viewHolder = new ViewHolder();
				viewHolder.category_name = (TextView) convertView.findViewById(R.id.category_txt);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (viewHolder != null) {

				viewHolder.category_name.setText(categoriesNames[position]);

				convertView.setTag(viewHolder);
			}

			return convertView;
		}

	}

	class ViewHolder {
		TextView category_name;
	}

}
