package app.ads;

import ads.AdVisibilityListener;

import com.evratix.widget.AdView;

public class AdViewHolder extends AdVisibilityListener {
	/**
	 * The ad view.
	 */
	public final AdView adView;

	/**
	 * Instantiates a new {@link AdViewHolder}.
	 * 
	 * @param view the ad view
	 */
	public AdViewHolder(AdView view) {
		super();
		adView = view;
	}

	@Override
	public void onAdShown(int visibility) {
		adView.banner.setVisibility(android.view.View.VISIBLE);
	}

	@Override
	public void onAdHidden() {
		adView.banner.setVisibility(android.view.View.GONE);
	}
}
