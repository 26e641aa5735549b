/*
 * Shows the link in a WebView that fills the screen, with JavaScript on; the plain WebViewClient
 * keeps followed links inside this view instead of passing them to another app.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser for a link in a message (extra "urlintextmsg"); a link without a scheme, such
 * as "www.example.com", opens as http.
 */
public class XNExplorerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String url = getIntent().getStringExtra("urlintextmsg");
        // Only the presence of "://" counts as a scheme.
        webView.loadUrl(url.contains("://") ? url : "http://" + url);
    }
}
