/*
 * Shows the page at the "url" intent extra in a WebView with JavaScript on, a progress bar, and
 * the URL host as the title. loadWebViewLoad sets up a chrome client that moves and hides the
 * progress bar. It also sets a view client that shows the bar again on each page start and swaps
 * the WebView for a text view when a load fails. The back arrow and the back key both close the
 * screen.
 */
package com.ixnedex.folo.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnedex.folo.R;

import java.net.MalformedURLException;
import java.net.URL;

public class WebActivity extends Activity {
    private final String TAG = WebActivity.class.getSimpleName();
    private final String getWebViewUrl="url";
    ProgressBar mProgressbar;
    LinearLayout parentlayoutwebview,backarrowleftweb;
    String url="";
    WebView webview;
    TextView textView,titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mProgressbar = findViewById(R.id.progressBar);
        parentlayoutwebview = findViewById(R.id.parentlayoutwebview);
        webview = findViewById(R.id.webview);
        textView=findViewById(R.id.webviewTV);
        titleTv=findViewById(R.id.titleWebview);
        backarrowleftweb=findViewById(R.id.backarrowleftweb);

        // Null if the extra is missing.
        url=getIntent().getStringExtra("url");
        backarrowleftweb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tints the progress drawable with a fixed colour; SRC_IN keeps the drawable's shape.
        mProgressbar.getProgressDrawable().setColorFilter(
                Color.parseColor("#3F8EFD"), PorterDuff.Mode.SRC_IN);

        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(true);
        loadWebViewLoad(webview, url);
        try {
            // The title is only the host part, without scheme or path. A URL that cannot be parsed
            // is printed, and the title keeps its layout text.
            URL url1=new URL(url);
            String host=url1.getHost();

            Log.e("WebActivity","getHost url is"+host);
            titleTv.setText(host);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebViewLoad(final WebView webview,String url) {
        webview.setVisibility(View.VISIBLE);
        // Starts with the page visible and the error text hidden; onReceivedError reverses this.
        textView.setVisibility(View.GONE);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        setProgressBarIndeterminateVisibility(true);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The progress meter disappears when we reach 100%
                mProgressbar.setProgress(progress);
                // At 100 the bar hides; onPageStarted shows it again for the next page.
                if (progress == 100) {
                    mProgressbar.setVisibility(View.GONE);
                }
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted (WebView view, String url, Bitmap favicon) {
                 // Shows the bar again for a new navigation, since onProgressChanged hid it at
                 // 100.
                 mProgressbar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Log.e("from webActivity","error code is:"+errorCode);
                mProgressbar.setVisibility(View.GONE);
                // On a load error, the page is hidden and the text view is shown in its place.
                webview.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
        });
        webview.loadUrl(url);
    }
    @Override
    public void onBackPressed() {
    // Closes the screen directly instead of going back through the WebView's history.
    finish();
    }
}
