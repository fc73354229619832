package com.obmevo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmevo.android.R;

/**
 * Shows the promo page of a notification (extra "url"). Opened from a notification
 * ("from_notification" true) the task was cleared, so closing it opens the main screen.
 */
public class WebViewActivity extends ActivityBase {

	private WebView webView;
	private boolean fromNotification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		fromNotification = getIntent().getBooleanExtra("from_notification", false);

		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		if (fromNotification) {
			startActivity(new Intent(this, MainActivity.class));
		}
		super.finish();
	}
}
