/*
 * Declares a source that builds a NewsModel on request, taking no input.
 */
package com.intel.wearable.platform.timeiq.internalApi.news;

import com.intel.wearable.platform.timeiq.news.NewsModel;

public interface INewsModelProvider {

    NewsModel generateModel();
}
