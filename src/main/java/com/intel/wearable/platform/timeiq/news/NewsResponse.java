/*
 * News service response holding a list of NewsItem, mapped as a list of per-item maps under the
 * news key, with each item converting itself.
 */
package com.intel.wearable.platform.timeiq.news;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsResponse implements IMappable {
    List<NewsItem> news;

    public List<NewsItem> getNews() {
        return news;
    }

    public void setNews(List<NewsItem> news) {
        this.news = news;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        news = new ArrayList<>();

        // Without a news key the list stays empty; a key that is present with a null value throws
        // when iterated.
        if (map.containsKey("news")) {
            List<Map> newsItem = (List<Map>) map.get("news");
            for (Map mapNewsItem : newsItem) {
                NewsItem item = new NewsItem();
                item.initObjectFromMap(mapNewsItem);
                news.add(item);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<String, Object>();

        List<Map> objMap = new ArrayList<>();
        // news must be non-null, which holds after initObjectFromMap or setNews but not on a fresh
        // instance.
        for (NewsItem item : news) {
            objMap.add(item.objectToMap());
        }
        map.put("news", objMap);

        return map;
    }
}
