/*
 * Shows a web page whose URL and optional title come from the launching intent, in a WebView with
 * JavaScript enabled and a progress bar that tracks loading. Links followed in the page open in
 * the same WebView. When no title extra is given, the title is derived by matching the URL against
 * string resources. On destroy, the WebView's history and cache are cleared before it is
 * destroyed.
 */
package br.com.prilafen.tdjakes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import br.com.prilafen.nivlive.R;

public class Webview extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String urlTocall;
        String titleTocall;
        setContentView(R.layout.activity_webview);

        Intent intent = getIntent();
        urlTocall = intent.getStringExtra("com.example.app.MESSAGE");
        titleTocall = intent.getStringExtra("com.example.app.TITLE");

        webView = findViewById(R.id.webView);
        final ProgressBar progressBar = findViewById(R.id.progressBar);

        // UrlLoadingClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new UrlLoadingClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(true);

        webView.loadUrl(urlTocall);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden only at 100 percent and shown again as soon as a new load
                // reports less.
                if (newProgress == 100)
                    progressBar.setVisibility(View.GONE);
                else
                    progressBar.setVisibility(View.VISIBLE);
            }
        });

        // An explicit title extra always wins over any title derived from the URL.
        if (titleTocall != null) {
            this.setTitle(titleTocall);
        } else {

            // Each check runs independently, so when several resource strings occur in the URL the
            // last match sets the title; with no match the activity keeps its default title.
            if(urlTocall.contains(getString(R.string.donations_link)))
            this.setTitle(getString(R.string.donations_title));

            if(urlTocall.contains(getString(R.string.itinerary_link)))
                this.setTitle(getString(R.string.itinerary_title));

            if(urlTocall.contains(getString(R.string.prayer_link)))
                this.setTitle(getString(R.string.prayer_title));

            if(urlTocall.contains(getString(R.string.store_link)))
                this.setTitle(getString(R.string.store_title));

            if(urlTocall.contains(getString(R.string.locations_link)))
                this.setTitle(getString(R.string.locations_title));

            if(urlTocall.contains(getString(R.string.about_link)))
                this.setTitle(getString(R.string.about_title));

            if(urlTocall.contains(getString(R.string.social_link)))
                this.setTitle(getString(R.string.social_title));

            if(urlTocall.contains(getString(R.string.help_link)))
                this.setTitle(getString(R.string.help_title));

            if(urlTocall.contains(getString(R.string.content_link)))
                this.setTitle(getString(R.string.content_title));

            if(urlTocall.contains("http://www.ministry.example/app/help.html"))
                this.setTitle("Help");

        }


    }

    private class UrlLoadingClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true tells the WebView this method handled the navigation, which is done
            // by loading the URL in the same view.
            webView.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History and cache, including files on disk, are cleared before destroy, and the field is
        // nulled so the destroyed view is not used again.
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearView();
        webView.destroy();
        webView = null;
    }
}
