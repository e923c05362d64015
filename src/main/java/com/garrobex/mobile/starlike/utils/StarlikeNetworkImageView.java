/*
 * Volley NetworkImageView that can show each loaded bitmap clipped to a circle or to rounded
 * corners, or as a video thumbnail with a centred play icon. It can also report each new bitmap,
 * and each drawn plain bitmap, to listeners. The clip and thumbnail flags only shape later
 * setImageBitmap calls, because the drawable is chosen when a bitmap arrives.
 */
package com.garrobex.mobile.starlike.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.garrobex.mobile.starlike.R;

public class StarlikeNetworkImageView extends NetworkImageView {
    private boolean mIsCircleClip;
    private boolean mIsVideoThumbnail;
    private BitmapChangeCallback mCallback;
    private boolean mIsRoundedCornerClip;
    /**
     * Corner radii for the rounded clip; both take the same dimension resource at construction.
     */
    private float mRy, mRx;
    private OnDrawCallback mOnDrawCallback;

    public interface BitmapChangeCallback {
        void onBitmapChange(Bitmap bitmap);
    }

    public interface OnDrawCallback {
        void onDraw(Bitmap bitmap);
    }

    public StarlikeNetworkImageView(Context context) {
        super(context);
        initRadius(context);
    }

    public StarlikeNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRadius(context);
    }

    public StarlikeNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRadius(context);
    }

    private void initRadius(Context context) {
        mRx = mRy = context.getResources().getDimensionPixelSize(R.dimen.user_icon_image_corner_radius);
    }


    public void circleClip(boolean isCircleClip) {
        this.mIsCircleClip = isCircleClip;
    }

    public void roundedCornerClip(boolean isRoundedCornerClip) {
        mIsRoundedCornerClip = isRoundedCornerClip;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Modes are checked in the order circle, rounded, video, so an earlier flag wins when
        // several are set; a null bitmap always takes the default path.
        if (mIsCircleClip && bm != null) {
            setImageDrawable(new CircleDrawable(bm));
        } else if (mIsRoundedCornerClip && bm != null) {
            setImageDrawable(new RoundedCornerDrawable(bm, mRx, mRy));
        } else if (mIsVideoThumbnail && bm != null && bm.getHeight() > 0 && bm.getWidth() > 0) {
            // The play icon is a third of each side and inset a third from every edge, so it fills
            // the middle cell: a 300x180 bitmap gives a 100x60 icon inset 100 left and right and
            // 60 top and bottom.
            int videoPlayImageWidth = bm.getWidth() / 3;
            int videoPlayImageHeight = bm.getHeight() / 3;
            Bitmap foreground = BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_play_normal);
            foreground = Bitmap.createScaledBitmap(foreground, videoPlayImageWidth, videoPlayImageHeight, false);
            Drawable backgroundDrawable = new BitmapDrawable(getResources(), bm);
            Drawable foregroundDrawable = new BitmapDrawable(getResources(), foreground);
            Drawable layers[] = new Drawable[2];
            layers[0] = backgroundDrawable;
            layers[1] = foregroundDrawable;
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
            layerDrawable.setLayerInset(1, videoPlayImageWidth, videoPlayImageHeight,
                    videoPlayImageWidth, videoPlayImageHeight);
            setImageDrawable(layerDrawable);
        } else {
            super.setImageBitmap(bm);
        }

        // The change listener hears every non-null bitmap, whichever drawable was built from it.
        if (mCallback != null && bm != null)
            mCallback.onBitmapChange(bm);
    }

    public void setBitmapChangeCallback(BitmapChangeCallback callback) {
        mCallback = callback;
    }

    public void setIsVideoThumbnail(boolean isVideoThumbnail) {
        this.mIsVideoThumbnail = isVideoThumbnail;
    }

    public void setmOnDrawCallback(OnDrawCallback mOnDrawCallback){
        this.mOnDrawCallback = mOnDrawCallback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable d = getDrawable();
        // Only a plain BitmapDrawable is reported, so the LayerDrawable used for video thumbnails
        // never reaches the draw listener.
        if(mOnDrawCallback != null && d != null && d instanceof BitmapDrawable){
            mOnDrawCallback.onDraw(((BitmapDrawable)d).getBitmap());
        }
    }
}
