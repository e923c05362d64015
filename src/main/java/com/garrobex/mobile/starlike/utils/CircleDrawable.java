package com.garrobex.mobile.starlike.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws a bitmap stretched to the bounds and clipped to the largest circle centred in them.
 */
public class CircleDrawable extends RoundedCornerDrawable {

    public CircleDrawable(Bitmap bitmap) {
        super(bitmap, 0, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, mPaint);
    }
}
