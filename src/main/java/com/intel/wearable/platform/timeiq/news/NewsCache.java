/*
 * News cache built from a logger and a time utility resolved through ClassFactory. Both operations
 * only log a warning, and the lookup always returns null, so a caller such as NewsNetworkProvider
 * always sees a miss and fetches from the network.
 */
package com.intel.wearable.platform.timeiq.news;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.internalApi.news.INewsCache;

public class NewsCache implements INewsCache {

    private static final String TAG = "NewsCache";
    private final ITSOLogger logger;
    private final ITSOTimeUtil timeUtil;

    /**
     * The public constructor resolves both dependencies from the ClassFactory singleton.
     */
    public NewsCache() {
        this(ClassFactory.getInstance());
    }

    private NewsCache(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOLogger.class), classFactory.resolve(ITSOTimeUtil.class));
    }

    private NewsCache(ITSOLogger logger, ITSOTimeUtil timeUtil) {
        this.logger = logger;
        this.timeUtil = timeUtil;
    }

    @Override
    public void addNewsToCache(NewsResponse newsResponse) {
        logger.w(TAG,"addNewsToCache - TODO");
    }

    @Override
    public NewsResponse getNewsFromCache() {
        logger.w(TAG,"getNewsFromCache - TODO");
        return null;
    }
}
