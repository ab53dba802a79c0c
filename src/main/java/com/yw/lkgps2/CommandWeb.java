/*
 * Loads the "url" extra of the launching intent into the layout's WebView as soon as the screen is
 * created.
 */
package com.yw.lkgps2;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of a type-0 command: the "url" extra that Command and Instructions pass.
 */
public class CommandWeb extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.command_web);
		WebView webView = (WebView) findViewById(R.id.web_view);
		// Links open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		// The page loads once, in onCreate; nothing reloads it later.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
