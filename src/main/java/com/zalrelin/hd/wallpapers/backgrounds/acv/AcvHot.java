package com.zalrelin.hd.wallpapers.backgrounds.acv;

/**
 * The category's wallpapers as AcvLatest shows them, most downloaded first.
 */
public class AcvHot extends AcvLatest {
	{
		order = "&order=hot";
	}
}
