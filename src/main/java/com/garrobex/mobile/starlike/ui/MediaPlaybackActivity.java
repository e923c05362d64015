/*
 * Plays one video, whose path or URL comes from the "url" intent extra, in a full-screen VideoView
 * with standard media controls and a loading spinner. The spinner hides once the player is
 * prepared or reports an error. The screen closes when playback completes. The playback position
 * is saved on pause and restored on resume.
 */
package com.garrobex.mobile.starlike.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.garrobex.mobile.starlike.R;

public class MediaPlaybackActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    private VideoView mVideoView;
    private ProgressBar mProgressBar;

	/**
	 * Position in milliseconds, captured in onPause; zero means there is nothing to restore on
	 * resume.
	 */
	private int mCurrentPos;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_playback);
		getSupportActionBar().hide();
		
		final String url = getIntent().getStringExtra("url");
		mCurrentPos = 0;
		mVideoView = (VideoView) findViewById(R.id.video_player_videoview);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.video_player_loading);
		mProgressBar.setVisibility(View.VISIBLE);
		// With no extra, the spinner stays visible and nothing is played.
		if (url != null) 
		{
			mVideoView.setVideoPath(url);
			mVideoView.requestFocus();
			mVideoView.start();
        }
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		mProgressBar.setVisibility(View.GONE);
		// Returning false leaves the error unhandled, so under the MediaPlayer contract the
		// completion listener runs next and finishes the activity.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		finish();
	}

	@Override
	public void onPrepared(MediaPlayer mp)
    {
		mProgressBar.setVisibility(View.GONE);
    }

	@Override
	protected void onPause()
	{
		super.onPause();
		mCurrentPos = mVideoView.getCurrentPosition();	// get the current position
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (mCurrentPos > 0)
			mVideoView.seekTo(mCurrentPos);
	}
}
