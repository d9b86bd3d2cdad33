/*
 * Declares a fetch of the current news, which returns a NewsResponse wrapped in ResultData rather
 * than bare.
 */
package com.intel.wearable.platform.timeiq.internalApi.news;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.news.NewsResponse;

public interface INewsNetworkProvider {

    ResultData<NewsResponse> getCurrentNews();
}
