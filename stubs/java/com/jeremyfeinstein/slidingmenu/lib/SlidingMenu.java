// Small replacement for the SlidingMenu library: a FrameLayout with the content over a left and a right menu, no sliding animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Opening a menu only makes it visible and shifts the content sideways at once through
 * translationX. showContent hides both menus and calls the closed listener straight away. The
 * library instead animates the slide and lets the user swipe the menus open and shut.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	private View content;
	private View menu;
	private View secondaryMenu;
	private int mode = LEFT;
	private boolean slidingEnabled = true;
	private int shadowWidth;
	private int shadowDrawable;
	private int secondaryShadowDrawable;
	private int behindOffset;
	private float behindScrollScale;
	private float fadeDegree;
	private int touchModeAbove;
	private OnClosedListener onClosedListener;

	public interface OnClosedListener {
		void onClosed();
	}

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		if (content != null)
			removeView(content);
		content = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return content;
	}

	public void setMenu(int layoutId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
	}

	public void setMenu(View view) {
		if (menu != null)
			removeView(menu);
		menu = view;
		view.setVisibility(GONE);
		// index 0 keeps the menu behind the content
		addView(view, 0, menuParams(Gravity.LEFT));
	}

	public void setSecondaryMenu(int layoutId) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
	}

	public void setSecondaryMenu(View view) {
		if (secondaryMenu != null)
			removeView(secondaryMenu);
		secondaryMenu = view;
		view.setVisibility(GONE);
		addView(view, 0, menuParams(Gravity.RIGHT));
	}

	/** The menu is as wide as this view less the behind offset. */
	private LayoutParams menuParams(int gravity) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity);
		if (gravity == Gravity.LEFT)
			lp.rightMargin = behindOffset;
		else
			lp.leftMargin = behindOffset;
		return lp;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * This setter only stores its value, as do the shadow, fade, scroll-scale and touch-mode
	 * setters below. Nothing here reads those values, so the effects the library applies for them
	 * (shadows, fading, behind scrolling and swipe handling) never happen in this stub.
	 */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadowDrawable = resId;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		if (menu != null)
			menu.setLayoutParams(menuParams(Gravity.LEFT));
		if (secondaryMenu != null)
			secondaryMenu.setLayoutParams(menuParams(Gravity.RIGHT));
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	public void showMenu() {
		show(menu, secondaryMenu, getWidth() - behindOffset);
	}

	/** Never shows in LEFT mode. */
	public void showSecondaryMenu() {
		if (mode != LEFT)
			show(secondaryMenu, menu, behindOffset - getWidth());
	}

	private void show(View shown, View other, int dx) {
		if (other != null)
			other.setVisibility(GONE);
		shown.setVisibility(VISIBLE);
		content.setTranslationX(dx);
	}

	public void showContent() {
		boolean wasOpen = isMenuShowing() || isSecondaryMenuShowing();
		if (menu != null)
			menu.setVisibility(GONE);
		if (secondaryMenu != null)
			secondaryMenu.setVisibility(GONE);
		content.setTranslationX(0);
		if (wasOpen && onClosedListener != null)
			onClosedListener.onClosed();
	}

	public void toggle() {
		if (isMenuShowing() || isSecondaryMenuShowing())
			showContent();
		else
			showMenu();
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == VISIBLE;
	}

	public boolean isSecondaryMenuShowing() {
		return secondaryMenu != null && secondaryMenu.getVisibility() == VISIBLE;
	}
}
