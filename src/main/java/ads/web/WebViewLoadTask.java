package ads.web;

import android.os.AsyncTask;
import android.webkit.WebView;

import support.util.LogUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An asynchronous task which loads the URL built by an {@link AdWebContainer}
 * into its {@link WebView}.
 */
public final class WebViewLoadTask extends AsyncTask<Void, Void, String> {
	/**
	 * The {@link AdWebContainer}.
	 */
	public final AdWebContainer container;

	/**
	 * Instantiates a new {@link WebViewLoadTask}.
	 * 
	 * @param container the {@link AdWebContainer}
	 */
	public WebViewLoadTask(AdWebContainer container, AdRequest request) {
		super();
		this.container = container;
	}

	@Override
	public final String doInBackground(Void... args) {
		try {
			container.result = container.resultFuture.get(1000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			LogUtils.log("", e);
		}
		return container.createUrl();
	}

	@Override
	public final void onPostExecute(String url) {
		WebView webView = container.webView;
		if (webView != null && url != null) {
			webView.loadUrl(url);
		}
	}
}
