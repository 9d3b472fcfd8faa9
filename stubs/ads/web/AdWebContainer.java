// Stand-in for the ad service's web ad container: there is no ad server, so the server's answer
// is already there and empty, and the ad url is a local blank page.
package ads.web;

import android.webkit.WebView;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * The web view an ad is loaded into, with the ad server's answer.
 */
public class AdWebContainer {
	public final WebView webView;
	public String result = null;
	public final Future<String> resultFuture;


	public AdWebContainer(WebView webView) {
		this.webView = webView;
		FutureTask<String> noAnswer = new FutureTask<>(() -> null);
		noAnswer.run();
		this.resultFuture = noAnswer;
	}


	/**
	 * The url of the ad page: a local blank page.
	 */
	public String createUrl() {
		return "about:blank";
	}
}
