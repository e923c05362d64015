/*
 * Runs a web sign-in inside a WebView and turns the final redirect into a stored access token.
 * onCreate wipes cookies and saved form data, then loads either a caller-supplied auth URL or the
 * built-in auth URL with the account type as login hint. The WebViewClient hides the progress bar
 * when a page finishes and checks each navigation for the app's redirect scheme. A token on that
 * redirect is saved through Utils and reported as RESULT_OK, and any redirect on that scheme
 * closes the activity.
 */
package com.garrobex.mobile.starlike.ui.services;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.ProgressBar;

import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.ui.BaseActivity;
import com.garrobex.mobile.starlike.utils.Utils;

public class LoginActivity extends BaseActivity {

    public static final String EXTRA_ACCOUNT_TYPE = "account_type";

    public static final String EXTRA_WEB_AUTH_URL = "web_auth_url";

    /**
     * Prefix of a successful redirect; the token starts right after it, so the prefix length is
     * the substring offset used in shouldOverrideUrlLoading.
     */
    private static final String STARLIKE_AUTH_REDIRECT_URL_WITH_ACCESS_TOKEN = "aolid://aol.starlike#access_token=";

    /**
     * Checked after the token prefix, so it only catches redirects on the app's scheme that carry
     * no access_token fragment, such as a denial.
     */
    private static final String STARLIKE_AUTH_REDIRECT_BASE_URL = "aolid://aol.starlike";

    private static final String STARLIKE_AUTH_URL_DEV = "https://auth.service.example/oauth2/auth?response_type=token&client_id=1&login_hint=%s";

    private static final String STARLIKE_AUTH_URL = STARLIKE_AUTH_URL_DEV;

    private ProgressBar mProgressBar;

    private String mAccountType;

    private String mWebAuthUrl;

    /**
     * Fills the single %s with the hint as given; a null hint is formatted as the text "null".
     */
    public static String getStarlikeAuthUrl(String loginHintStr) {

        return String.format(STARLIKE_AUTH_URL, loginHintStr);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(EXTRA_ACCOUNT_TYPE, mAccountType);
        outState.putString(EXTRA_WEB_AUTH_URL, mWebAuthUrl);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before any content is set, so it precedes both super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        final WebView loginWebView = (WebView) findViewById(R.id.login_webview);

        mProgressBar = (ProgressBar) findViewById(R.id.login_webview_progress);

        mProgressBar.setVisibility(View.VISIBLE);

        // Clear all cookies.
        CookieManager cookieManager = CookieManager.getInstance();
        // Removing every cookie means the sign-in page cannot reuse an earlier session and always
        // asks for credentials.
        cookieManager.removeAllCookie();
        // Accept cookies
        cookieManager.setAcceptCookie(true);

        loginWebView.getSettings().setJavaScriptEnabled(true);

        // setSavePassword only has an effect below API 18, so it is called only on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            loginWebView.getSettings().setSavePassword(false);
        }

        // Clear saved form data.
        loginWebView.getSettings().setSaveFormData(false);
        loginWebView.clearFormData();
        // Clears both this WebView's form data and the app-wide WebView form database, so no
        // earlier entries are offered as suggestions.
        WebViewDatabase.getInstance(this).clearFormData();

        loginWebView.setWebViewClient(getWebViewClient());

        if (getIntent() != null) {
            mWebAuthUrl = getIntent().getStringExtra(EXTRA_WEB_AUTH_URL);

            // A caller-supplied auth URL takes priority; only when it is null or empty is the
            // built-in URL built from the account type.
            if (!TextUtils.isEmpty(mWebAuthUrl)) {
                loginWebView.loadUrl(mWebAuthUrl);
            } else {

                mAccountType = getIntent().getStringExtra(EXTRA_ACCOUNT_TYPE);
                loginWebView.loadUrl(getStarlikeAuthUrl(mAccountType));
            }
        }
    }

    private WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, not just the first, so the bar stays hidden after
                // later pages.
                mProgressBar.setVisibility(View.GONE);
            }

            // Any redirect to the app's scheme ends the activity. Only a non-empty token after the
            // access_token marker, up to the next parameter, stores the token and sets RESULT_OK.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    if (url.startsWith(STARLIKE_AUTH_REDIRECT_URL_WITH_ACCESS_TOKEN)) {
                        // Takes the text after the prefix up to the first "&". For example, a
                        // redirect ending in "access_token=abc&expires_in=60" yields "abc"; a
                        // redirect ending right after "access_token=" yields "", which is not
                        // stored.
                        String starlikeAccessToken = url.substring(STARLIKE_AUTH_REDIRECT_URL_WITH_ACCESS_TOKEN.length()).split("&")[0];
                        if (!TextUtils.isEmpty(starlikeAccessToken)) {
                            Utils.setStarlikeAccessToken(LoginActivity.this, starlikeAccessToken);
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);
                        }
                        // The activity closes even when the token is empty, and in that case no
                        // result code is set here.
                        finish();
                    } else if (url.startsWith(STARLIKE_AUTH_REDIRECT_BASE_URL)) {
                        finish();
                    }
                }

                // Returns the default client's answer, so the WebView still handles the URL
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated and super is not called, so the activity shows no menu entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
    }
}
