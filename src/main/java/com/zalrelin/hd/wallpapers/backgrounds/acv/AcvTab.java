/*
 * Full-screen tab activity that hosts two tabs, "new" and "hot", which run AcvLatest and AcvHot.
 * Each tab's indicator is an icon inflated from tab_view_layout. The back key is swallowed, so
 * this screen is not closed by it.
 */
package com.zalrelin.hd.wallpapers.backgrounds.acv;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.zalrelin.hd.wallpapers.backgrounds.R;

public class AcvTab extends TabActivity {
	 /**
	  * TAB_COUNT is used only by getScreenInfo, where it divides the screen width.
	  */
	 private static final int TAB_COUNT = 3;
     private static final int TAB_NEW = 0;
     private static final int TAB_HOT = 1;
     private static final int TAB_STAR = 2;
	 TabHost mTabHost;
     int nowTab,preTab,tabWidgetHeight = 50;
     
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
        mTabHost = getTabHost();
        
        //new
        Intent intentNew = new Intent(AcvTab.this, AcvLatest.class);
        creatTab("new", intentNew);
        //hot
		Intent intentHot = new Intent(AcvTab.this,AcvHot.class);
        creatTab("hot", intentHot);
	}
	
	void creatTab(String txt,Intent intent) {
		 mTabHost.addTab(mTabHost.newTabSpec(txt).setIndicator(creatTabView(txt)).setContent(intent));
	}
	
	/**
	 * Any text other than "new" or "hot" returns null.
	 */
	View creatTabView(String txt) {
		View v=null;
		if(txt.equals("new")){
			 v = LayoutInflater.from(this).inflate(R.layout.tab_view_layout, null);
			((ImageView)v.findViewById(R.id.iv)).setImageResource(R.drawable.xml_tab_new);
		}else if(txt.equals("hot")){
			 v = LayoutInflater.from(this).inflate(R.layout.tab_view_layout, null);
			((ImageView)v.findViewById(R.id.iv)).setImageResource(R.drawable.xml_tab_hot);
		}
		
		return v;
	}
	
	/**
	 * Sizes the tab strip so the tab_new picture keeps its aspect ratio at a third of the screen
	 * width. For example, a 1080-pixel width and a 120x60 picture give w = 3.0 and a height of
	 * 180.
	 */
	void getScreenInfo(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		Drawable tabPic= getResources().getDrawable(R.drawable.tab_new);
		float w=width/(tabPic.getIntrinsicWidth()*(float)TAB_COUNT);
		tabWidgetHeight=Math.round(tabPic.getIntrinsicHeight()*w);
	}
	
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean isDown = true;
	        switch (keyCode) {
	            // This returns true without calling super, so back presses never finish this
	            // activity.
	            case KeyEvent.KEYCODE_BACK:
	                break;

	            default:
	            	isDown = super.onKeyDown(keyCode, event);
	                break;
	         }

	        return isDown;
	    }
}
