/*
 * Shows a web page whose URL comes from the launching intent's data, and finishes with a toast
 * when there is none. The action bar title is chosen by comparing the URL with known string
 * resources, and two of those pages also record a page view. The WebView is set up with
 * JavaScript, a wide viewport, overview mode and pinch zoom before the page loads.
 */
package com.garrobex.mobile.starlike.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.utils.MetricsHelper;

public class StarlikeWebviewActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starlike_webview);

        // With no intent data the URL is null, and TextUtils.isEmpty covers both null and empty.
        final String url = getIntent().getData() != null ? getIntent().getData().toString() : null;

        if (TextUtils.isEmpty(url))
        {
            Toast.makeText(this, "No URL found.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Exact string match; any other URL, even one differing only in its query, gets the app
        // name as its title.
        if (url.equals(getString(R.string.privacy_policy_url)))
        {
            getSupportActionBar().setTitle(getString(R.string.prefPolicyTitle));
        }
        else if (url.equals(getString(R.string.eula_url)))
        {
            getSupportActionBar().setTitle(getString(R.string.prefEULATitle));
        }
        else if (url.equals(getString(R.string.aol_alpha_url)))
        {
            getSupportActionBar().setTitle(getString(R.string.prefAboutAOLAlphaTitle));

            MetricsHelper.trackPageView("PAGEVIEW: About Alpha View");
        }
        else if (url.equals(getString(R.string.about_starlike_url)))
        {
            getSupportActionBar().setTitle(getString(R.string.prefAboutStarlikeTitle));

            MetricsHelper.trackPageView("PAGEVIEW: About Starlike View");
        }
        else
            getSupportActionBar().setTitle(getString(R.string.app_name));

        WebView webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        // Overview mode was just turned on, so this holds and the initial scale is set to 100
        // percent.
        if (webview.getSettings().getLoadWithOverviewMode()) 
        {
            webview.setInitialScale(100);
        }

        webview.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webview.getSettings().setDisplayZoomControls(false);
        webview.setWebViewClient(new WebViewClient()  
        {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {  
                // Returning false lets this WebView load each link itself instead of handing it to
                // another app.
                return false; // use default behavior -> show page.
            }  
        });  
        webview.loadUrl(url);
    }
}
