/*
 * Request sent to the news service, carrying a user id, the wanted news types and HTTP headers.
 * The map form holds the user id and the types as a list of enum names; the headers are kept only
 * on the object and never go into the map.
 */
package com.intel.wearable.platform.timeiq.news;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsRequest implements IMappable, ICloudRequest {

    String userId;
    List<NewsType> newsTypes;
    Map<String, String> httpHeaders;

    public List<NewsType> getNewsTypes() {
        return newsTypes;
    }

    public void setNewsTypes(List<NewsType> newsTypes) {
        this.newsTypes = newsTypes;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        this.userId = (String) map.get("userId");
        List<String> types = (List<String>)map.get("newsTypes");
        // A missing or null type list yields an empty list; an unknown name throws from valueOf.
        newsTypes = new ArrayList<>();
        if(types != null){
            for (String type : types) {
                newsTypes.add(NewsType.valueOf(type));
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        List<String> types = new ArrayList<>();
        // newsTypes must be set first, because a null list throws here; NewsNetworkProvider sets
        // it before sending.
        for (NewsType newsType : newsTypes) {
            types.add(newsType.name());
        }
        map.put("newsTypes", types);
        return map;
    }

    @Override
    public Map<String, String> getHttpHeader() {
        return httpHeaders;
    }

    @Override
    public void setHttpHeader(Map<String, String> headers) {
        httpHeaders = headers;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUserId() {
       return userId;
    }
}
