/*
 * Picasso target for a news image. On success it sets the bitmap as the banner image, clears the
 * text, and records the news item so the handler's getNewsSelected returns it. Failure and prepare
 * do nothing, so the previous banner and selection remain.
 */
package ch.swift.engine.utility;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class NewsImageTarget implements Target {
    final NewsImageRunnable runnable;

    NewsImageTarget(NewsImageRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onBitmapLoaded(Bitmap bm, Picasso.LoadedFrom from) {
        runnable.handler.mListener.onUpdateBannerImage(bm);
        runnable.handler.mListener.onUpdateBannerText(null);
        runnable.handler.mNewsSelected = runnable.news;

    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
    }
}
