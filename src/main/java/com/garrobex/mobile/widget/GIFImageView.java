/*
 * Loops a Movie by wall-clock time: onDraw picks the frame for the time elapsed since the first
 * draw, scales it to fit, and schedules the next draw. setMovie resets the clock and asks for a
 * new layout, since the measured size comes from the movie's own size.
 */
package com.garrobex.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays the movie it is given, scaled to fit the view and looping; a null movie clears it.
 */
public class GIFImageView extends View {

  private Movie mMovie;
  /**
   * 0 means playback has not started; the first onDraw after setMovie sets it.
   */
  private long mMovieStart;

  public GIFImageView(Context context) {
    this(context, null);
  }

  public GIFImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setMovie(Movie movie) {
    mMovie = movie;
    mMovieStart = 0;
    // The measured size depends on the movie, so a new layout is needed along with the redraw.
    requestLayout();
    invalidate();
  }

  public Movie getMovie() {
    return mMovie;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (mMovie == null) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } else {
      setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
              resolveSize(mMovie.height(), heightMeasureSpec));
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
      return;
    }
    long now = SystemClock.uptimeMillis();
    if (mMovieStart == 0) {
      mMovieStart = now;
    }
    // A one-frame GIF has no duration and always shows its first frame.
    int duration = mMovie.duration();
    // Elapsed time wraps on the duration. For example, a 1000 ms GIF 2500 ms after start shows
    // time 500.
    mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
    // One factor for both axes fits the whole frame, drawn from the top-left corner.
    float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
    canvas.save();
    canvas.scale(scale, scale);
    mMovie.draw(canvas, 0, 0);
    canvas.restore();
    // Invalidating on every draw keeps the animation advancing while the view is shown.
    invalidate();
  }
}
