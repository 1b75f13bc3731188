/*
 * Loads a news image URL with the handler's Picasso into a new NewsImageTarget. The target is
 * stored in the handler's mNewsTarget, so a strong reference holds it while loading.
 */
package ch.swift.engine.utility;

import ch.swift.engine.model.news.News;

class NewsImageRunnable implements Runnable {
    final BannerHandler handler;
    final String url;
    final News news;

    NewsImageRunnable(BannerHandler bannerHandler, String url, News news) {

        handler = bannerHandler;
        this.url = url;
        this.news = news;
    }

    @Override
    public void run() {
        handler.mApplication.getPicasso().load(url).noFade().into(handler.mNewsTarget = new NewsImageTarget(this));
    }
}
