package com.zalrelin.hd.wallpapers.backgrounds;

import android.app.Application;

/**
 * The application. It keeps the category that AcvCategories chose, for the screens of AcvTab.
 */
public class GlobalValue extends Application {

	String categoryName;

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
