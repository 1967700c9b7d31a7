/*
 * Loads a page URL passed in the intent's "data" bundle into a WebView with JavaScript enabled.
 */
package com.garrirel.lapsurg;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays the "video" URL of the "data" bundle in a WebView, inside the app.
 */
public class YoutubeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_activity);
        WebView webView = findViewById(R.id.videoWebView);
        // Scripts on the loaded page do not run unless this is on.
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the player's pages in this WebView instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        // The caller must supply the "data" bundle; without it getBundleExtra returns null and
        // this line throws.
        webView.loadUrl(getIntent().getBundleExtra("data").getString("video"));
    }
}
