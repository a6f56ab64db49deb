/*
 * Shows the page named by the "app_url" intent extra in an embedded WebView with JavaScript turned
 * on, with a banner ad below. WebViewController keeps link clicks inside the view. The copy button
 * puts the URL from the intent on the clipboard, and the back button closes the screen. Without
 * the extra, no page is loaded.
 */
package com.ixtebex.app.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixtebex.app.R;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    String url;
    WebView webView;
    ImageView back, copy;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // This is null when the extra is missing, and then loadUrl is skipped.
        url = this.getIntent().getStringExtra("app_url");

        webView = (WebView) findViewById(R.id.webView);
        copy = (ImageView) findViewById(R.id.copy);
        mAdView = (AdView) findViewById(R.id.smart_banner_ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        setAdViewLoadListener();

        back = (ImageView) findViewById(R.id.back);
        copy.setOnClickListener(this);
        back.setOnClickListener(this);

        webView.getSettings().setJavaScriptEnabled(true);
        // Without this client, a tapped link may be handed to an external browser instead of
        // loading here.
        webView.setWebViewClient(new WebViewController());

        if (url != null) {
            webView.loadUrl(url);
        }
    }

    void setAdViewLoadListener() {
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);

            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Keeps link navigation inside this WebView
    public class WebViewController extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the link in this same view and returns true to tell the WebView the load has
            // been handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    public void copyUrl() {

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // Copies the URL that came with the intent, not the address of any page the user has
        // navigated to since. Inside WebViewController a parameter with the same name hides this
        // field.
        ClipData clip = ClipData.newPlainText("Copied url:", url);
        clipboard.setPrimaryClip(clip);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.copy:
                copyUrl();
                Toast.makeText(this,"Url copied", Toast.LENGTH_SHORT).show();
                break;

            case R.id.back:
                // Closes the screen directly instead of stepping back through the WebView's
                // history.
                super.onBackPressed();
                break;

        }
    }
}
