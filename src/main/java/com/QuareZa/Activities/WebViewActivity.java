package com.QuareZa.Activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.QuareZa.Framework.ActionBarActivityBase;

/**
 * Shows the page of the "url" extra under the title of the "webtitle" extra. Back goes back in
 * the page's history before it closes the screen.
 */
public class WebViewActivity extends ActionBarActivityBase {
    private WebView _webView;

    @Override
    protected String getActionBarTitle() {
        return getIntent().getStringExtra("webtitle");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _webView = new WebView(this);
        _webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in a browser.
        _webView.setWebViewClient(new WebViewClient());
        setContentView(_webView);

        _webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (_webView.canGoBack()) {
            _webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
