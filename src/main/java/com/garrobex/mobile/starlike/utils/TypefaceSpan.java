/*
 * Supplies a span that sets one asset font on both the measuring and the drawing paint. Fonts come
 * from a process-wide cache keyed by name, so spans for the same name share one Typeface.
 */
package com.garrobex.mobile.starlike.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws text in a font loaded from the app's assets under fonts/.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    /**
     * Holds up to 8 fonts by count; the least recently used one is evicted first.
     */
    private static final LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(8);
    private final Typeface mTypeface;

    public TypefaceSpan(Context context, String typefaceName) {
        Typeface typeface = sTypefaceCache.get(typefaceName);
        if (typeface == null) {
            // The application context's assets are used, so the cached Typeface keeps no activity
            // alive.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                    "fonts/" + typefaceName);
            sTypefaceCache.put(typefaceName, typeface);
        }
        mTypeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Drawing uses the same font and flags as measuring, so text widths match what was laid
        // out.
        updateMeasureState(tp);
    }
}
