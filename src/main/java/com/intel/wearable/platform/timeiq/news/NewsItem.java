package com.intel.wearable.platform.timeiq.news;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * One news story: its category, title and short description.
 */
public class NewsItem implements IMappable {

    private NewsType newsType;
    private String title;
    private String description;

    public NewsItem() {
    }

    public void setNewsType(NewsType newsType) {
        this.newsType = newsType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "NewsItem [newsType=" + newsType + ", title=" + title + ", description=" + description + "]";
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            String type = (String) map.get("newsType");
            newsType = type != null ? NewsType.valueOf(type) : null;
            title = (String) map.get("title");
            description = (String) map.get("description");
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        if (newsType != null) {
            map.put("newsType", newsType.name());
        }
        map.put("title", title);
        map.put("description", description);
        return map;
    }
}
