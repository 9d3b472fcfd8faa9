package com.evratix.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Text view showing the title of a view pager's current page. It follows the pager once added as
 * its adapter change listener, and then updates on page selection and adapter data changes.
 */
public class PagerTitleStrip extends TextView implements ViewPager.OnAdapterChangeListener {
	private ViewPager pager = null;
	
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			updateText(position);
		}
	};
	
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateText(pager.getCurrentItem());
		}
	};
	
	
	public PagerTitleStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
		pager = viewPager;
		// Removing first keeps a single registration when the adapter is changed again.
		pager.removeOnPageChangeListener(pageChangeListener);
		pager.addOnPageChangeListener(pageChangeListener);
		
		if (oldAdapter != null)
			oldAdapter.unregisterDataSetObserver(dataSetObserver);
		if (newAdapter != null)
			newAdapter.registerDataSetObserver(dataSetObserver);
		
		updateText(pager.getCurrentItem());
	}
	
	/**
	 * Shows the title of the page at position, or nothing when the adapter has no such page.
	 */
	private void updateText(int position) {
		PagerAdapter adapter = pager.getAdapter();
		setText((adapter != null && position < adapter.getCount()) ? adapter.getPageTitle(position) : null);
	}
}
