/*
 * Declares a cache that stores a NewsResponse and hands one back.
 */
package com.intel.wearable.platform.timeiq.internalApi.news;

import com.intel.wearable.platform.timeiq.news.NewsResponse;

public interface INewsCache {
    NewsResponse getNewsFromCache();
    void addNewsToCache(NewsResponse newsResponse);
}
