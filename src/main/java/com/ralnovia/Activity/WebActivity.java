/*
 * Shows a web page inside the app. The launching intent's extras supply "TITLE" for the header and
 * "WEB_URL" for the page. When the device is online, the page loads with JavaScript and zoom
 * enabled; otherwise only the connection-lost notice appears. LoadingWebClient keeps link
 * navigation in the same WebView and shows a loader for each link, which is hidden when a page
 * finishes.
 */
package com.ralnovia.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConstants;
import app.util.AppUtils;

import com.ralnovia.R;

public class WebActivity extends AppCompatActivity {
        private WebView webView;
        ImageButton backButton;

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        backButton = (ImageButton) findViewById(R.id.backbutn);
        TextView tv = (TextView) findViewById(R.id.txtmain);
        webView = (WebView) findViewById(R.id.webView1);
        String web_url;
        // The intent must carry extras, because they are read without a null check.
        Bundle extras = getIntent().getExtras();
        tv.setText(extras.getString("TITLE"));
        web_url = extras.getString("WEB_URL");
        webView.getSettings().setJavaScriptEnabled(true);
        if (AppConstants.appUtils.isOnline(this.getApplicationContext())) {

            webView.setWebViewClient(new LoadingWebClient());

            webView.setWebChromeClient(new WebChromeClient());

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.loadUrl(web_url);
        } else {
            AppConstants.appUtils.showConnectionLost(this);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Links open inside this WebView rather than in another app. The first loadUrl does not pass
     * through shouldOverrideUrlLoading, so it shows no loader.
     */
    public class LoadingWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");
            AppUtils.hideLoader();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            AppUtils.showLoader(WebActivity.this.getApplicationContext(), "Loading...");
            // Returning true cancels the original navigation, since loadUrl above has already
            // started it.
            return true;
        }
    }
    }
