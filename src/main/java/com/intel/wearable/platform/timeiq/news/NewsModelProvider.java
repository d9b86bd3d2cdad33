/*
 * Builds a NewsModel from the news network provider. generateModel first makes sure a sport-news
 * selection preference exists, then asks the network provider for current news and puts its item
 * list into a new model; on failure it logs a warning and still returns the model, with a null
 * list.
 */
package com.intel.wearable.platform.timeiq.news;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.internalApi.news.INewsModelProvider;
import com.intel.wearable.platform.timeiq.internalApi.news.INewsNetworkProvider;

public class NewsModelProvider implements INewsModelProvider {

    private static final String TAG = "NewsModelProvider";

    private final INewsNetworkProvider networkNewsProvider;
    private final ITSOLogger m_logger;
    private final ITSOTimeUtil timeUtil;
    private final IUserPrefs userPref;

    public NewsModelProvider() {
        this(ClassFactory.getInstance());
    }

    /**
     * The logger comes from CommonClassPool, while the time utility, network provider and
     * preferences come from ClassFactory.
     */
    private NewsModelProvider(ClassFactory classFactory) {
       this(CommonClassPool.getTSOLogger(),
            classFactory.resolve(ITSOTimeUtil.class),
            classFactory.resolve(INewsNetworkProvider.class),
            classFactory.resolve(IUserPrefs.class)
            );
    }

    private NewsModelProvider(ITSOLogger logger,
                              ITSOTimeUtil timeUtil,
                              INewsNetworkProvider networkNewsProvider,
                              IUserPrefs userPref) {
        this.m_logger = logger;
        this.timeUtil = timeUtil;
        this.networkNewsProvider = networkNewsProvider;
        this.userPref = userPref;
    }

    @Override
    public NewsModel generateModel()
    {
        // stores the default sport news selection if none is set yet
        NewsPref.isNewsTypeSelected(userPref, NewsType.SPORT_NEWS);
        // The model is created up front so the method returns a non-null model whether or not the
        // fetch succeeds.
        NewsModel newsModel = new NewsModel();

        ResultData<NewsResponse> newsResponseRes = networkNewsProvider.getCurrentNews();
        // Both a SUCCESS code and non-null data are required; a successful result with no data
        // takes the failure branch.
        if(newsResponseRes.getResultCode() == ResultCode.SUCCESS && newsResponseRes.getData() != null)
        {
            // The model keeps the response's own list object, so a change to one shows in the
            // other.
            newsModel.setNewsListItems(newsResponseRes.getData().getNews());
        }
        else
        {
            m_logger.w(TAG, "generateModel() failed to get current news ");
        }
        return newsModel;
    }
}
