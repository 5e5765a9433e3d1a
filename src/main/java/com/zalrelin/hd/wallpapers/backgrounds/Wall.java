package com.zalrelin.hd.wallpapers.backgrounds;

/**
 * One wallpaper of a page, as libtest's getPageData creates it: its thumbnail's URL and its
 * picture's URL.
 */
public class Wall {

	public String thumbURL;
	public String bigURL;

	public Wall(String thumbURL, String bigURL) {
		this.thumbURL = thumbURL;
		this.bigURL = bigURL;
	}
}
