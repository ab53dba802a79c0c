/*
 * Shows a help web page in a WebView, loading a fixed address with the device's language code as a
 * query parameter. Links followed inside the page stay in the same WebView, and a loading overlay
 * is hidden once a page finishes. Hardware back first steps back through the page history and
 * closes the screen only when there is none.
 */
package com.yw.lkgps2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.utils.App;

public class AppInstructions extends BaseActivity implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_instructions);
		findViewById(R.id.global_back).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.wvMain);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Private app directory named "database", used below as the geolocation database path;
		// getDir creates it if it is missing.
		String dir = getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs on every finished page, including later ones opened inside the view;
				// nothing here shows the overlay again.
				AppInstructions.this.findViewById(R.id.loadingLayout)
						.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each link in this view and returns true, so no outside browser is opened.
				view.loadUrl(url);
				return true;
			}

		});
		applyTheme();
		// Language code of the current locale, such as "en", which makes the query "?language=en".
		String language = getResources().getConfiguration().locale
				.getLanguage();
		webView.loadUrl("http://www.devicehelp.example/acsh2.html?language=" + language);
		System.out.println("http://www.devicehelp.example/acsh2.html?language="
				+ language);
	}

	private void applyTheme() {
		findViewById(R.id.tlTitle).setBackgroundResource(
				App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.tl_bg).setBackgroundResource(
				App.getInstance().getStyleConfig().getBackgroundRes());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.global_back:
			// The close animation is set right after finish so it replaces the default exit
			// transition.
			finish();
			overridePendingTransition(R.anim.activity_close_in,
					R.anim.activity_close_out);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true in both branches, so default back handling never also closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finishWithAnimation(R.anim.activity_close_in, R.anim.activity_close_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
