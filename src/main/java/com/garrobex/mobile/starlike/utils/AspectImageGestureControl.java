/*
 * Keeps the image scaled by one factor that fits it whole inside the view, times a pinch zoom
 * clamped to 1x–4x, and centred. Every change to the zoom, the drawable or the view size rebuilds
 * the image matrix in updateImageMatrix. The zoom lives in mZoom and is not reset when a new
 * drawable arrives.
 */
package com.garrobex.mobile.starlike.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image fitted and centred in the view, which a pinch zooms about the centre with one
 * scale for both axes, between 1x and 4x the fitted size.
 */
public class AspectImageGestureControl extends NetworkImageView {
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private final ScaleGestureDetector mScaleDetector;
    private float mZoom = MIN_ZOOM;

    public AspectImageGestureControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With MATRIX the view draws using exactly the matrix set in updateImageMatrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The gesture's factor multiplies the current zoom, then is clamped. For example,
                // 3.5 × 1.5 = 5.25 becomes 4, and 1.2 × 0.5 = 0.6 becomes 1.
                mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                updateImageMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Returning true keeps this view receiving the rest of the gesture, and every event goes
        // to the scale detector.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The network image arrives through here, so each new image is refitted at the current
        // zoom.
        updateImageMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    private void updateImageMatrix() {
        Drawable d = getDrawable();
        // Drawables without an intrinsic size report -1, and fitting needs positive sizes.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // In a 400×300 view, a 200×200 image fits at min(2, 1.5) = 1.5; zoom 2 gives 3. The
        // translate below then gives (400−600)/2 = −100 and (300−600)/2 = −150, keeping the centre
        // fixed.
        float scale = Math.min(getWidth() / dw, getHeight() / dh) * mZoom;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
        setImageMatrix(matrix);
    }
}
