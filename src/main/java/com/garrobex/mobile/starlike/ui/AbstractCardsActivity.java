/*
 * Lets card screens swap the window background and mute users. A caller passes a bitmap to
 * showBlurBackground, which blurs it on a BlurTask and cross-fades mBackgroundView to the result.
 * showDefaultBackground fades the same view to the plain window color instead. Both paths go
 * through crossFadeToNextPage, which acts only while the static scroll flag is true. Muting takes
 * two steps: showMuteUserDialog stores the person, then a dialog button acts on the stored fields
 * and clears them, and those fields survive recreation through the saved state.
 */
package com.garrobex.mobile.starlike.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.utils.Utils;

public abstract class AbstractCardsActivity extends BaseActivity implements BlurBackgroundCallback, 
    MuteUserDialogFragment.NoticeDialogListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen keeps the person of an open mute dialog.
        if(savedInstanceState != null) {
            mMuteUserId = savedInstanceState.getString("mute_user_id");
            mMuteUserServiceName = savedInstanceState.getString("mute_user_service_name");
            mMuteUserDisplayName = savedInstanceState.getString("mute_user_display_name");
            mMuteUserScreenName = savedInstanceState.getString("mute_user_screen_name");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When no dialog is pending these are nulls, and getString restores them as null.
        outState.putString("mute_user_id", mMuteUserId);
        outState.putString("mute_user_service_name", mMuteUserServiceName);
        outState.putString("mute_user_display_name", mMuteUserDisplayName);
        outState.putString("mute_user_screen_name", mMuteUserScreenName);
    }

    @Override
    public void showBlurBackground(Bitmap blur) {
        // A null bitmap, or one with zero width or height, is ignored and the current background
        // stays.
        if(blur != null && blur.getWidth() > 0 && blur.getHeight() > 0) {
            // Generate a blurred background from a non-empty bitmap
            if(mTask != null) {
                // Cancelling keeps the older task's onPostExecute from running, so a slow earlier
                // blur cannot fade in over a newer one.
                mTask.cancel(true);
            }

            // mBackgroundView must already be set by the subclass, because the task paints its
            // result onto this view.
            mTask = new BlurTask(getApplicationContext(), blur, mBackgroundView);
            mTask.execute();
        }
    }

    @Override
    public void showDefaultBackground() {
        final ColorDrawable c = new ColorDrawable();
        c.setColor(getResources().getColor(R.color.window_background_color));
        crossFadeToNextPage(mBackgroundView, c);
    }

    /**
     * Static nested class, so it holds the application context and the given view rather than an
     * implicit reference to the activity.
     */
    private static class BlurTask extends AsyncTask<Void, Void, Bitmap> {

        private Bitmap mOriginalBitmap;
        private Context mContext;
        private View mView;

        BlurTask(final Context context, final Bitmap originalBitmap,
                        final View view) {
            mContext = context;
            mOriginalBitmap = originalBitmap;
            mView = view;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return Utils.blur(mOriginalBitmap, mView,
                            mContext, 25f);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Bitmap blur) {
            super.onPostExecute(blur);

            if(blur==null) {
                return;
            }

            AbstractCardsActivity.crossFadeToNextPage(mView,
                        new BitmapDrawable(mContext.getResources(), blur));
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void crossFadeToNextPage(View view, Drawable newBackgroundDrawable) {
        // A change that arrives while the shared flag is false is dropped, not queued. The flag
        // stays false until a subclass scroll listener reports an idle state.
        if(!mScrollStateIdle) {
            return;
        }

        Drawable currentDrawable = view.getBackground();
        if(currentDrawable != null) {
            Drawable[] arrayDrawable = new Drawable[2];
            // Starting from layer 1 of an earlier transition keeps layers from nesting: after A to
            // B, a change to C builds B to C, not (A to B) to C.
            if(currentDrawable instanceof TransitionDrawable) {
                arrayDrawable[0] = ((TransitionDrawable)currentDrawable).getDrawable(1);
            } else {
                arrayDrawable[0] = currentDrawable;
            }
            arrayDrawable[1] = newBackgroundDrawable;

            TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);
            // With cross-fade on, the old layer fades out as the new one fades in over 800 ms,
            // rather than the new layer simply being drawn over it.
            transitionDrawable.setCrossFadeEnabled(true);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(transitionDrawable);
            } else {
                view.setBackgroundDrawable(transitionDrawable);
            }
            transitionDrawable.startTransition(800);
        } else {

            // With no current background there is nothing to fade from, so the new drawable is set
            // at once.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(newBackgroundDrawable);
            } else {
                view.setBackgroundDrawable(newBackgroundDrawable);
            }
        }
    }

    /**
     * The dialog callbacks receive only the dialog and a flag, so the person must be stored here
     * before showing it.
     */
    public void showMuteUserDialog(final String likerId, final String serviceName, final String displayName, 
            final String screenName) {
        mMuteUserId = likerId;
        mMuteUserServiceName = serviceName;
        mMuteUserDisplayName = displayName;
        mMuteUserScreenName = screenName;

        MuteUserDialogFragment newFragment = MuteUserDialogFragment.newInstance(true);
        newFragment.show(getSupportFragmentManager(), "mute_user_dialog");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, boolean mute) {
        String accessToken = Utils.getStarlikeAccessToken(this);
        if(!TextUtils.isEmpty(accessToken)) {
            // The mute call runs only with a non-empty token and mute true; the stored user is
            // cleared either way.
            if(mute) {
                Utils.callAddMute(this, accessToken, mMuteUserServiceName, mMuteUserId, mMuteUserDisplayName, mMuteUserScreenName);
            }
        }

        mMuteUserId = null;
        mMuteUserServiceName = null;
        mMuteUserDisplayName = null;
        mMuteUserScreenName = null;
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog){
        // Cancelling forgets the stored person without any call.
        mMuteUserId = null;
        mMuteUserServiceName = null;
        mMuteUserDisplayName = null;
        mMuteUserScreenName = null;
    }

    /**
     * The latest blur request, kept so that the next request can cancel it.
     */
    private BlurTask mTask;
    protected View mBackgroundView;
    /**
     * Static, so one value is shared by every instance of every subclass.
     */
    protected static boolean mScrollStateIdle;
    /**
     * The person awaiting a mute decision, set by showMuteUserDialog and cleared by either dialog
     * button.
     */
    String mMuteUserId;
    String mMuteUserServiceName;
    String mMuteUserDisplayName;
    String mMuteUserScreenName;
}
