package com.evratix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress bar shown while data loads, hidden once it is done.
 */
public class ProgressView extends ProgressBar {
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Hides the view, leaving no space in the layout.
	 */
	public void hide() {
		setVisibility(GONE);
	}
}
