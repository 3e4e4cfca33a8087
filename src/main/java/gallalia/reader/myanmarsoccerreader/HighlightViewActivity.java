/*
 * Opens a single WebView on the url taken from the launching intent's extra.
 */
package gallalia.reader.myanmarsoccerreader;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads the page of the "articleUrl" extra.
 */
public class HighlightViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_highlight_view);

		WebView webView = (WebView) findViewById(R.id.webView1);
		// With a plain WebViewClient set, links followed from the page load inside this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("articleUrl"));
	}
}
