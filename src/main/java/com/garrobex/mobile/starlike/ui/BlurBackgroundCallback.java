/*
 * Lets a card view ask its activity for a blurred or default background.
 */
package com.garrobex.mobile.starlike.ui;

import android.graphics.Bitmap;

public interface BlurBackgroundCallback {
    public void showBlurBackground(Bitmap blur);
    public void showDefaultBackground();
}
