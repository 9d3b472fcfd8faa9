package com.evratix.markdown.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lib.common.text.regex.Markdown;

/**
 * WebView that shows Markdown text converted to HTML, and reports clicked links to a listener.
 */
public class MarkdownView extends WebView {
	/**
	 * Receives the links clicked in the view.
	 */
	public interface OnLinkClickListener {
		/**
		 * Returns true when the link was handled, false to let the view load it.
		 */
		boolean onLinkClick(String url);
	}

	private final Markdown markdown = new Markdown();
	private OnLinkClickListener onLinkClickListener = null;
	private int textSize;
	private String baseUrl = null;
	/** The HTML of the text shown, null before the first load. */
	private String body = null;

	public MarkdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return onLinkClickListener != null && onLinkClickListener.onLinkClick(url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return shouldOverrideUrlLoading(view, request.getUrl().toString());
			}
		});
	}

	public void loadMarkdown(CharSequence text) {
		loadMarkdown(null, text);
	}

	/**
	 * Shows the text converted to HTML; relative links resolve against baseUrl. Null text shows an
	 * empty page.
	 */
	public void loadMarkdown(String baseUrl, CharSequence text) {
		this.baseUrl = baseUrl;
		body = (text != null) ? markdown.convert(text) : "";
		load();
	}

	/**
	 * Sets the page's font size in px, reloading the text already shown.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		if (body != null)
			load();
	}

	public void setOnLinkClickListener(OnLinkClickListener listener) {
		onLinkClickListener = listener;
	}

	private void load() {
		final String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>\n"
				+ "<body style=\"font-size: " + textSize + "px\">\n" + body + "\n</body></html>";
		loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
	}
}
