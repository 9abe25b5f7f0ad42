/*
 * Shows the page named by the WebPageAddress extra in an embedded WebView with back, forward and
 * home buttons, a progress bar and an address label. onCreate applies the language preference to
 * the resources, wires the buttons and both WebView clients, enables JavaScript and zoom, loads
 * the page and offers a startup tip about disabled links. When the DISABLE_LINKS extra is set, the
 * WebViewClient lets one link navigation through and shows a tip for later clicks. Pause and
 * resume are passed on to the WebView.
 */
package com.sollazo.mobileobservatorypro.activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog;

import java.util.Locale;
import java.util.Objects;

public class WebViewActivity extends AbstractMobileObservatoryActivity {
    /**
     * True only when the DISABLE_LINKS extra equals "DISABLE_LINKS_TRUE".
     */
    private boolean linksDisabled = false;
    /**
     * Set by the first navigation allowed in shouldOverrideUrlLoading. While linksDisabled is
     * true, it blocks every later one.
     */
    private boolean hasNavigated = false;
    private ProgressBar progressBar;
    private TextView titleView;
    /**
     * The start address, kept empty when there are no extras, and reloaded by the home button.
     */
    private String pageUrl = "";
    private WebView webView;

    /**
     * Serves both the first load and the home button, so home goes back to pageUrl rather than to
     * the start of the WebView history.
     */
    private void loadPage(String str) {
        this.webView.loadUrl(str);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle extras = getIntent().getExtras();
        // Reset on each create, so a recreated activity again allows one navigation.
        this.hasNavigated = false;
        if (extras != null) {
            this.pageUrl = extras.getString("WebPageAddress");
            extras.getString("WebPageScreenshot");
            if (this.pageUrl == null) {
                finish();
            }
            this.linksDisabled = Objects.equals(extras.getString("DISABLE_LINKS"), "DISABLE_LINKS_TRUE");
        }
        Log.d("disableLinks", "" + this.linksDisabled);
        setContentView(R.layout.webview);
        // The value "default" falls back to the device language, so a device set to German gives
        // "de". That code becomes the locale of the base context's resources.
        String string2 = PreferenceManager.getDefaultSharedPreferences(this).getString("preferenceLanguage", "default");
        if (Objects.equals(string2, "default")) {
            string2 = Locale.getDefault().getLanguage();
        }
        Resources resources = getBaseContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(new Locale(string2));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        this.webView = (WebView) findViewById(R.id.webView);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ImageView imageView = (ImageView) findViewById(R.id.imageViewBack);
        ImageView imageView2 = (ImageView) findViewById(R.id.imageViewForward);
        ImageView imageView3 = (ImageView) findViewById(R.id.imageViewHome);
        this.titleView = (TextView) findViewById(R.id.textViewUrl);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                WebViewActivity.this.webView.goBack();
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                WebViewActivity.this.webView.goForward();
            }
        });
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                WebViewActivity webViewActivity = WebViewActivity.this;
                webViewActivity.loadPage(webViewActivity.pageUrl);
            }
        });
        this.progressBar.setVisibility(8);
        // The bar is shown on every progress report and hidden again at 100. The label always
        // shows pageUrl, not the address now loading, so it does not follow navigation.
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override // android.webkit.WebChromeClient
            public void onProgressChanged(WebView webView, int i2) {
                WebViewActivity.this.progressBar.setVisibility(0);
                WebViewActivity.this.progressBar.setProgress(i2);
                WebViewActivity.this.titleView.setText(WebViewActivity.this.pageUrl);
                if (i2 == 100) {
                    WebViewActivity.this.progressBar.setVisibility(8);
                    webView.saveState(new Bundle());
                }
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override // android.webkit.WebViewClient
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // A load error is reported as a short toast that carries the WebView's own
                // description.
                me.drakeet.support.toast.ToastCompat.makeText(WebViewActivity.this, "Failure! " + webResourceError.getDescription(), 0).show();
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override // android.webkit.WebViewClient
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // With links disabled, only the first navigation is allowed
                if (!WebViewActivity.this.linksDisabled || !WebViewActivity.this.hasNavigated) {
                    webView.loadUrl(webResourceRequest.getUrl().toString());
                    WebViewActivity.this.hasNavigated = true;
                } else {
                    // This tip passes a key separate from the one used by the startup tip below.
                    TipOfTheDayDialog.newInstance(R.string.EmptyString, R.string.LinksDisabled, "LINKS_DISABLED_LINK_CLICKED").showIfNeeded(WebViewActivity.this.getSupportFragmentManager(), "LINKS_DISABLED_LINK_CLICKED", WebViewActivity.this.getApplicationContext(), "LINKS_DISABLED_LINK_CLICKED");
                }
                return true;
            }
        });
        WebSettings settings = this.webView.getSettings();
        this.webView.setScrollBarStyle(33554432);
        this.webView.setScrollbarFadingEnabled(false);
        // Wide viewport together with overview mode opens pages zoomed out to their full width,
        // and zoom uses the built-in controls.
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        loadPage(this.pageUrl);
        // The startup tip is requested on every create whatever linksDisabled is, and showIfNeeded
        // decides whether it appears.
        TipOfTheDayDialog.newInstance(R.string.EmptyString, R.string.LinksDisabled, "LINKS_DISABLED").showIfNeeded(getSupportFragmentManager(), "LINKS_DISABLED", this, "LINKS_DISABLED");
    }

    @Override // android.app.Activity
    protected void onPause() {
        // The null check covers lifecycle calls that come before onCreate has assigned the
        // WebView.
        WebView webView = this.webView;
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        WebView webView = this.webView;
        if (webView != null) {
            webView.onResume();
        }
    }
}
