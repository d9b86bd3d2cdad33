/*
 * Fetches current news over HTTP with a cache in front. getCurrentNews builds a request for every
 * NewsType, returns the cached response when the cache has one, and otherwise sends the request to
 * the news service URL and stores a successful response in the cache before returning the result.
 */
package com.intel.wearable.platform.timeiq.news;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.internalApi.news.INewsCache;
import com.intel.wearable.platform.timeiq.internalApi.news.INewsNetworkProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsNetworkProvider implements INewsNetworkProvider {

    public static final String TAG = "NewsNetworkProvider";

    private final ITSOLogger m_logger;
    private final IHttpProvider m_httpProvider;
    private final INewsCache newsCache;

    public NewsNetworkProvider() {
        this(ClassFactory.getInstance());
    }

    private NewsNetworkProvider(ClassFactory classFactory) {
        this(CommonClassPool.getTSOLogger(),
                classFactory.resolve(IHttpProvider.class),
                classFactory.resolve(INewsCache.class)
        );
    }

    private NewsNetworkProvider(ITSOLogger logger,
                                IHttpProvider httpProvider,
                                INewsCache newsCache) {
        m_logger = logger;
        m_httpProvider = httpProvider;
        this.newsCache = newsCache;
    }

    /*
    * get news of all categories, from the cache when available
    * */
    @Override
    public ResultData<NewsResponse> getCurrentNews() {

        m_logger.d(TAG, "getCurrentNews");
        // The request is built before the cache check, so it is created even when the cache
        // answers.
        NewsRequest newsRequest = new NewsRequest();
        List<NewsType> listCat = new ArrayList<>();
        // Copies all five NewsType values in declaration order, from TOP_STORIES to
        // FINANCIAL_NEWS.
        Collections.addAll(listCat, NewsType.values());
        newsRequest.setNewsTypes(listCat);

        NewsResponse cachedNewsResponse = newsCache.getNewsFromCache();
        // A non-null cached response is wrapped as SUCCESS and no HTTP call is made.
        if (cachedNewsResponse != null) {
            return new ResultData<>(ResultCode.SUCCESS, cachedNewsResponse);
        }

        ResultData<NewsResponse> serviceRes;
        serviceRes = m_httpProvider.sendAndReceive(newsRequest,
                NewsResponse.class,
                HttpProviderSettings.m_NewsServiceUrl);
        // Only successful results are cached; a failed result is returned to the caller unchanged.
        if(serviceRes.isSuccess()) {
            newsCache.addNewsToCache(serviceRes.getData());
        }
        return serviceRes;
    }

}
