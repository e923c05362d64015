/*
 * Loads animated GIFs from URLs into GIFImageView widgets, keeping decoded Movie objects in one
 * shared in-memory LRU cache keyed by URL. setGIF uses a cached Movie at once. Otherwise a
 * GIFFetcherTask reads the bytes in the background, decodes and caches them, and then sets the
 * result on the view.
 */
package com.garrobex.mobile.core.uitasks;

import android.graphics.Movie;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import com.garrobex.mobile.widget.GIFImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GIFDownloadManager {

  private static GIFDownloadManager mGIFDownloadManagerInstance;
  private LruCache<String, Movie> mMemoryCache;
  private static final int DEFAULT_ENTRY_SIZE = 50;

  private GIFDownloadManager(int entrySize) {
    init(entrySize);
  }

  private void init(
          final int entrySize) {
    // Every Movie counts as entrySize units against one eighth of the heap limit in KB. So the
    // cache holds cacheSize / entrySize movies: a 64 MB limit gives 65536 / 8 = 8192, which at 50
    // per entry fits 163 before eviction.
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    final int cacheSize = maxMemory / 8;
    mMemoryCache = new LruCache<String, Movie>(cacheSize) {
      @Override
      protected int sizeOf(
              String key, Movie gif) {
        return entrySize;
      }
    };
  }

  public static GIFDownloadManager getInstance() {
    if (mGIFDownloadManagerInstance == null) {
      mGIFDownloadManagerInstance = new GIFDownloadManager(DEFAULT_ENTRY_SIZE);
    }
    return mGIFDownloadManagerInstance;
  }

  /**
   * The size only takes effect on the call that creates the instance; later calls return the
   * existing one unchanged.
   */
  public static GIFDownloadManager getInstance(int entrySize) {
    if (mGIFDownloadManagerInstance == null) {
      mGIFDownloadManagerInstance = new GIFDownloadManager(entrySize);
    }
    return mGIFDownloadManagerInstance;
  }

  public void setGIF(String pUrl, GIFImageView gifImage) {
    Movie movie = getMovieFromMemCache(pUrl);
    if (movie != null) {
      gifImage.setMovie(movie);
    } else {
      GIFFetcherTask task = new GIFFetcherTask();
      task.setGIF(gifImage);
      task.execute(pUrl);
    }
  }

  private void addMovieToMemoryCache(String key, Movie movie) {
    // When two downloads of the same URL finish, the first Movie stored is kept.
    if(getMovieFromMemCache(key) == null){
      mMemoryCache.put(key, movie);
    }
  }

  private Movie getMovieFromMemCache(String key) {
    return mMemoryCache.get(key);
  }

  /**
   * Returns null for a null stream. A read error is thrown, so a cut-off download is never taken
   * as a whole GIF.
   */
  public byte[] toByteArray(InputStream is) throws IOException {
    byte[] bytes = null;

    if (is != null) {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] data = new byte[1024];

      try {
        while (true) {
          int len = is.read(data);
          if (len < 0) {
            break;
          }
          buffer.write(data, 0, len);
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }

      bytes = buffer.toByteArray();
    }

    return bytes;
  }

  private class GIFFetcherTask extends AsyncTask<String, Void, Movie> {

    public GIFImageView gif;

    public void setGIF(
            GIFImageView pgif) {
      gif = pgif;
    }

    @Override
    protected Movie doInBackground(
            String... params) {
      String url = params[0];
      // Any failure, such as an unreachable URL or a read error, is caught below and yields null.
      try {
        URL urlObj = new URL(url);
        InputStream is = urlObj.openConnection().getInputStream();
        if (is != null) {
          byte[] data;
          try {
            data = toByteArray(is);
          } finally {
            // Closing in finally releases the stream even when reading throws.
            is.close();
          }
          // If decoding yields null, LruCache.put rejects the null value with an exception, which
          // is caught below, so nothing is cached and null is returned.
          Movie movie = Movie.decodeByteArray(data, 0, data.length);
          addMovieToMemoryCache(url, movie);
          return movie;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(
            Movie result) {
      // This runs on the UI thread and receives null on failure, so the view is updated even when
      // the download failed.
      gif.setMovie(result);
    }
  }

}
