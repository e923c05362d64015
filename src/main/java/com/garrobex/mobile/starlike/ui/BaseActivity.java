/*
 * Base activity that restyles the action bar title with a bundled font and reports lifecycle
 * events to the metrics library and the app's foreground flag.
 */
package com.garrobex.mobile.starlike.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;

import com.garrobex.metrics.MetricsApplication;
import com.garrobex.mobile.starlike.StarlikeApplication;
import com.garrobex.mobile.starlike.utils.TypefaceSpan;

public class BaseActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The span covers every character of the title, from 0 to its length.
        SpannableString s = new SpannableString(getTitle());
        s.setSpan(new TypefaceSpan(this, "Roboto-Medium.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(s);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop are paired with onStart and onStop. Resume and pause also set the
        // foreground flag, which is true only between onResume and onPause.
        MetricsApplication.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MetricsApplication.stop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StarlikeApplication.setmIsForeground(true);
        MetricsApplication.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StarlikeApplication.setmIsForeground(false);
        MetricsApplication.pause();
    }
}
