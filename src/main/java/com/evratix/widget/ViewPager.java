package com.evratix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

/**
 * View pager whose pages slide vertically: each page is moved from its horizontal place to the
 * matching vertical one, and touch events have their X and Y swapped before the pager reads them.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(true, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// Cancel the horizontal offset and apply it vertically instead.
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(page.getHeight() * position);
			}
		});
		setOverScrollMode(OVER_SCROLL_NEVER);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
		// Give the children back the event as it was.
		swapXY(event);
		return intercepted;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(swapXY(event));
	}
	
	/**
	 * Swaps the X and Y of the event, scaled to the other dimension of the pager.
	 */
	private MotionEvent swapXY(MotionEvent event) {
		float width = getWidth();
		float height = getHeight();
		event.setLocation(event.getY() / height * width, event.getX() / width * height);
		return event;
	}
	
	
	/**
	 * Base adapter for the pages of this view pager.
	 */
	public abstract static class ViewPagerAdapter extends PagerAdapter {
	}
}
