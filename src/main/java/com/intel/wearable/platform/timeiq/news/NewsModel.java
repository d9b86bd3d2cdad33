/*
 * Holds a list of NewsItem and converts it to and from a map, storing the items as a list of
 * per-item maps under a single key. NewsModelProvider fills it through the package-private setter.
 */
package com.intel.wearable.platform.timeiq.news;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsModel implements IMappable {

    private static final String NEWS_DESC_LIST_FIELD = "news_desc_list_field";
    private List<NewsItem> newsItemList;

    public NewsModel() {
    }

    public NewsModel(List<NewsItem> newsItemList) {
        this.newsItemList = newsItemList;
    }

    void setNewsListItems(List<NewsItem> newsItemList)
    {
        this.newsItemList = newsItemList;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map, a missing key or a null value leaves the current list untouched, which is
        // null for a freshly built model.
        if(map!= null && map.containsKey(NEWS_DESC_LIST_FIELD) && map.get(NEWS_DESC_LIST_FIELD) != null)
        {
            // Starts from an empty list so that a null array from the conversion still leaves a
            // non-null list; a non-null array becomes a fixed-size view from Arrays.asList.
            newsItemList = new ArrayList<>();
            NewsItem[] newsDescArray = newsDescFromMap(map);
            if(newsDescArray != null)
                newsItemList = Arrays.asList(newsDescArray);
        }
    }


    private NewsItem[] newsDescFromMap(Map<String, Object> map)
    {
        return MapConversionUtils.getArray(map, NEWS_DESC_LIST_FIELD, NewsItem.class);
    }

    public List<NewsItem> getNewsItemList()
    {
        return newsItemList;
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> map = new HashMap<String,Object>();
        // A null list writes no key, so reading this map back leaves the list null.
        if(newsItemList != null)
        {
            List<Map<String, Object>> mapList = new ArrayList<>();
            for (NewsItem item : newsItemList)
            {
                mapList.add(item.objectToMap());
            }
            map.put(NEWS_DESC_LIST_FIELD, mapList);
        }
        return map;
    }
 }
