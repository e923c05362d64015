/*
 * Paints the bitmap through a shader rather than drawing it directly, so any shape drawn with
 * mPaint is filled with the image. onBoundsChange maps the bitmap onto the bounds, and draw fills
 * a rounded rectangle with that paint. The subclass CircleDrawable reuses the paint to fill a
 * circle instead.
 */
package com.garrobex.mobile.starlike.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap stretched to the bounds, with its corners rounded by the given radii.
 */
public class RoundedCornerDrawable extends Drawable {
    private final Bitmap mBitmap;
    /**
     * Protected so CircleDrawable can draw its circle with the same shader.
     */
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader mShader;
    private final float mRx, mRy;

    public RoundedCornerDrawable(Bitmap bitmap, float rx, float ry) {
        mBitmap = bitmap;
        mRx = rx;
        mRy = ry;
        // CLAMP repeats edge pixels outside the bitmap, but the bounds mapping below keeps the
        // shape within the bitmap's area.
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        Matrix matrix = new Matrix();
        // FILL stretches each axis on its own. For example, a 100×50 bitmap in 200×200 bounds
        // scales x by 2 and y by 4, with no aspect kept.
        matrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), new RectF(bounds),
                Matrix.ScaleToFit.FILL);
        mShader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(new RectF(getBounds()), mRx, mRy, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
