// Stands in for the unserved com.fastlib library: an activity that shows the page of its "URL" extra in a WebView.
package com.fastlib.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;

public abstract class AbsWebViewActivity extends AppCompatActivity {

    /**
     * Loads the "URL" extra into the WebView; the progress view shows while the page loads
     */
    protected void init(int webViewId, int progressViewId) throws UnsupportedEncodingException {
        final View progress = findViewById(progressViewId);
        WebView webView = (WebView) findViewById(webViewId);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progress instanceof ProgressBar)
                    ((ProgressBar) progress).setProgress(newProgress);
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                webTitle(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    public abstract void webTitle(String title);
}
