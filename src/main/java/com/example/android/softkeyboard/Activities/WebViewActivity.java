/*
 * Builds a WebView in code as the whole content, titles the screen from the intent and loads the
 * given url.
 */
package com.example.android.softkeyboard.Activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page at extra "url", titled by extra "title_text".
 */
public class WebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title_text"));
        ActionBar actionBar = getSupportActionBar();
        // The action bar is hidden unless extra show_action_bar is true; a missing extra counts as
        // false.
        if (actionBar != null && !getIntent().getBooleanExtra("show_action_bar", false))
            actionBar.hide();
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
