// Stand-in for the ad service's banner view: the banner loads a local blank page, no ad server.
package com.evratix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import ads.web.AdRequest;
import ads.web.AdWebContainer;
import ads.web.WebViewLoadTask;
import app.ads.AdViewHolder;

/**
 * Ad banner: a web view shown and hidden through an {@link AdViewHolder}.
 */
public class AdView extends FrameLayout {
	public final WebView banner;
	public final AdViewHolder holder;


	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		banner = new WebView(context);
		banner.setVisibility(View.GONE);
		addView(banner);
		holder = new AdViewHolder(this);
	}


	/**
	 * Loads and shows the banner, or hides it.
	 */
	public void setShowAds(boolean showAds) {
		if (showAds) {
			new WebViewLoadTask(new AdWebContainer(banner), new AdRequest()).execute();
			holder.onAdShown(View.VISIBLE);
		}
		else {
			holder.onAdHidden();
		}
	}
}
