/*
 * Opens a web page in a WebView that is built in code and added to the inflated layout under its
 * action bar. onCreate returns early when the base activity sets mApplicationStopedUnexpectedly,
 * and finishes when the intent has no url. In those cases mWebView stays null, which is why
 * onBackPressed and onDestroy check it.
 */
package com.oblalor.android.jujiabibei.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.widget.SLActionBar;

/**
 * Shows the page at the extra "url" under an action bar titled with the extra "title". Links open
 * in the same view; Back goes back in the page history first.
 */
public class SLWebViewActivity extends SLActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mApplicationStopedUnexpectedly) {
            return;
        }
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.sl_a_webview, null);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 gives the WebView whatever space the root's other children leave,
        // provided the root is vertical.
        root.addView(mWebView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        SLActionBar actionBar = (SLActionBar) findViewById(R.id.sl_actionbar);
        String title = getIntent().getStringExtra("title");
        // A missing title leaves the action bar's own title in place.
        if (title != null) {
            actionBar.setTitle(title);
        }
        // The back image finishes at once, unlike the Back key, which walks the page history
        // first.
        actionBar.setBackImage(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // This frees the WebView's resources before the activity goes away.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
