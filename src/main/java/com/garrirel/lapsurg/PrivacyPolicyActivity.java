/*
 * Shows the privacy policy page bundled in the app's assets in a WebView, so it loads without a
 * network connection.
 */
package com.garrirel.lapsurg;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyPolicyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		((WebView) findViewById(R.id.privacyPolicyWebView)).loadUrl("file:///android_asset/privacy_policy.html");
	}
}
