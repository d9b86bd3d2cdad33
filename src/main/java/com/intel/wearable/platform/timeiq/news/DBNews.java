/*
 * Database record for news, built on the shared base DB object and convertible to and from a map.
 * It holds a news type, an expiry time in milliseconds, a coordinate and the current NewsResponse,
 * but the map conversion handles only the type, stored by enum name, and the expiry.
 */
package com.intel.wearable.platform.timeiq.news;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.HashMap;
import java.util.Map;

public class DBNews extends ATSOBaseDBObject implements IMappable {
    TSOCoordinate coordinate;
    NewsType dbNewsType;
    NewsResponse currentNews;
    long expireDateMilis;

    public NewsResponse getCurrentNews() {
        return currentNews;
    }

    public void setCurrentNews(NewsResponse currentNews) {
        this.currentNews = currentNews;
    }

    public TSOCoordinate getCoordinate() {
        return coordinate;
    }

    public NewsType getDbNewsType() {
        return dbNewsType;
    }

    public void setDbNewsType(NewsType dbNewsType) {
        this.dbNewsType = dbNewsType;
    }

    public long getExpireDateMilis() {
        return expireDateMilis;
    }

    public void setExpireDateMilis(long expireDateMilis) {
        this.expireDateMilis = expireDateMilis;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A missing or unknown type name throws from valueOf.
        dbNewsType = NewsType.valueOf((String)map.get("dbNewsType"));
        // The expiry must arrive as a Double and is truncated to whole milliseconds; any other
        // numeric type throws ClassCastException.
        expireDateMilis = ((Double) map.get("expireDateMilis")).longValue();
        //todo currentnews
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        // dbNewsType must be set before mapping, because name() is called on it.
        map.put("dbNewsType",dbNewsType.name());
        map.put("expireDateMilis",expireDateMilis);
        //todo currentnews
        return map;
    }
}
