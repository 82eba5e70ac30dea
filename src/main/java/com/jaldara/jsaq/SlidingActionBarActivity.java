package com.jaldara.jsaq;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * An ActionBarActivity whose content sits inside a SlidingMenu. With the sliding action bar
 * enabled the whole window (action bar included) slides; otherwise only the content view does.
 */
public class SlidingActionBarActivity extends ActionBarActivity {
	private SlidingMenu mSlidingMenu;
	private boolean mSlidingActionBar = true;
	private boolean mAttached = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		mSlidingActionBar = slidingActionBarEnabled;
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		attachSlidingMenu();
	}

	/**
	 * Moves the window's content into the SlidingMenu and puts the menu in its place, so that
	 * the menus' containers are in the window as soon as the content is set.
	 */
	private void attachSlidingMenu() {
		if (mAttached)
			return;
		mAttached = true;
		ViewGroup parent = mSlidingActionBar ? (ViewGroup) getWindow().getDecorView()
				: (ViewGroup) findViewById(android.R.id.content);
		View content = parent.getChildAt(0);
		parent.removeView(content);
		mSlidingMenu.setContent(content);
		parent.addView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
