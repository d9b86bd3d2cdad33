/*
 * Implements the news network provider interface by building a fixed NewsResponse in memory.
 * getCurrentNews creates five NewsItem objects, one per NewsType, each with only a type, a title
 * and a description set, and returns them wrapped in a SUCCESS result. It is constructed from the
 * same logger, HTTP provider and cache dependencies as NewsNetworkProvider, and each call builds a
 * new response.
 */
package com.intel.wearable.platform.timeiq.news;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.internalApi.news.INewsCache;
import com.intel.wearable.platform.timeiq.internalApi.news.INewsNetworkProvider;

import java.util.ArrayList;
import java.util.List;

public class NewsNetworkProviderDummy implements INewsNetworkProvider {

    public static final String TAG = "NewsNetworkProviderDummy";

    private final ITSOLogger m_logger;
    private final IHttpProvider m_httpProvider;
    private final INewsCache newsCache;

    public NewsNetworkProviderDummy() {
        this(ClassFactory.getInstance());
    }

    /**
     * Dependencies are resolved as in NewsNetworkProvider: the logger from CommonClassPool, the
     * HTTP provider and the cache from ClassFactory.
     */
    private NewsNetworkProviderDummy(ClassFactory classFactory) {
        this(CommonClassPool.getTSOLogger(),
                classFactory.resolve(IHttpProvider.class),
                classFactory.resolve(INewsCache.class)
        );
    }

    private NewsNetworkProviderDummy(ITSOLogger logger,
                                IHttpProvider httpProvider,
                                INewsCache newsCache) {
        m_logger = logger;
        m_httpProvider = httpProvider;
        this.newsCache = newsCache;
    }

    /*
    * returns a fixed list of sample news items
    * */
    @Override
    public ResultData<NewsResponse> getCurrentNews() {

        m_logger.d(TAG, "getCurrentNews");

        // Items are added in the order sport, financial, tech, world, top stories, which differs
        // from the NewsType declaration order, so consumers should find an item by its type rather
        // than by its list position.
        List<NewsItem> newsList = new ArrayList<>();

        NewsItem newsItem = new NewsItem();
        newsItem.setNewsType(NewsType.SPORT_NEWS);
        newsItem.setTitle("Test Sport");
        String newsDesc = "CRISTIANO RONALDO failed to keep his temper under control as Real Madrid were held to a draw by Levante in their latest La Liga clash.";
        newsItem.setDescription(newsDesc);
        newsList.add(newsItem);

        NewsItem newsItemFinance = new NewsItem();
        newsItemFinance.setNewsType(NewsType.FINANCIAL_NEWS);
        newsItemFinance.setTitle("Test Finacial");
        String newsDescFinanciala = "Ronaldo fby a house for 5000000 NIS";
        newsItemFinance.setDescription(newsDescFinanciala);
        newsList.add(newsItemFinance);

        NewsItem newsItemTec = new NewsItem();
        newsItemTec.setNewsType(NewsType.TECH_NEWS);
        newsItemTec.setTitle("Test Tec");
        String newsDescTec = "Vount is the new Telmap";
        newsItemTec.setDescription(newsDescTec);
        newsList.add(newsItemTec);

        NewsItem newsItemWorld = new NewsItem();
        newsItemWorld.setNewsType(NewsType.WORLD_NEWS);
        newsItemWorld.setTitle("Test World");
        String newsDescWorld = "Tornado went throw Raanana";
        newsItemWorld.setDescription(newsDescWorld);
        newsList.add(newsItemWorld);

        NewsItem newsItemTop = new NewsItem();
        newsItemTop.setNewsType(NewsType.TOP_STORIES);
        newsItemTop.setTitle("Test World");
        String newsTop =  "newsTop newsTop newsTop newsTop newsTop newsTop ";
        newsItemTop.setDescription(newsTop);
        newsList.add(newsItemTop);

        // The response holds this list directly, and NewsModelProvider then passes that same list
        // into its model.
        NewsResponse newsResponse = new NewsResponse();
        newsResponse.setNews(newsList);

        // The code is always SUCCESS, so a model built from this provider always gets a non-null
        // list of five items.
        ResultData<NewsResponse> newsData = new ResultData<>(ResultCode.SUCCESS, newsResponse);
        return newsData;

    }
}
