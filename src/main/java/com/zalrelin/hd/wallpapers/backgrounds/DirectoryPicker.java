/*
 * Picks a folder under external storage for AcvImage's save: tapping a folder goes into it, and the
 * choose button returns RESULT_OK with the extra M_DIR, the folder's path ending in "/". Back returns
 * nothing.
 */
package com.zalrelin.hd.wallpapers.backgrounds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Each call to showFolder replaces all the picker's state, so the screen, dir and folders always
 * describe the same folder.
 */
public class DirectoryPicker extends Activity {

	/**
	 * The folder on screen. Choose returns its absolute path with "/" appended, so
	 * /sdcard/Pictures comes back as "/sdcard/Pictures/".
	 */
	File dir;
	/**
	 * Subfolders of dir in sorted order. Row i of the list shows folders[i], so a tapped position
	 * indexes this array directly.
	 */
	File[] folders;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directory_picker);
		listView = (ListView) findViewById(R.id.folders);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFolder(folders[position]);
			}
		});
		findViewById(R.id.choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("M_DIR", dir.getAbsolutePath() + "/"));
				finish();
			}
		});
		// Browsing starts at the external storage root and only goes deeper, one tapped folder at
		// a time.
		showFolder(Environment.getExternalStorageDirectory());
	}

	void showFolder(File folder) {
		dir = folder;
		folders = folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
		// listFiles gives null for a folder it can't read. That case becomes an empty list rather
		// than an error in sort.
		if (folders == null)
			folders = new File[0];
		// File sorts by path name character by character, so on Unix "Music" comes before
		// "Pictures", and capitals come before lowercase.
		Arrays.sort(folders);
		String[] names = new String[folders.length];
		for (int i = 0; i < folders.length; i++)
			names[i] = folders[i].getName();
		((TextView) findViewById(R.id.path)).setText(folder.getPath());
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
