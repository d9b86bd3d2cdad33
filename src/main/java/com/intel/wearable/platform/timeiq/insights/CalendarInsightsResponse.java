/*
 * Pairs a request id with the list of UserModelInsight results for it, and converts both to and
 * from a string-keyed map through IMappable. Each insight converts itself, so "insights" holds a
 * list of nested maps. Equality and hashing cover both fields and accept nulls.
 */
package com.intel.wearable.platform.timeiq.insights;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarInsightsResponse implements IMappable {

    private String requestId;

    private List<UserModelInsight> insights;

    /**
     * Blank instance for initObjectFromMap to fill.
     */
    public CalendarInsightsResponse() {
    }

    public CalendarInsightsResponse(String requestId, List<UserModelInsight> insights) {
        this.requestId = requestId;
        this.insights = insights;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CalendarInsightsResponse)) return false;

        CalendarInsightsResponse that = (CalendarInsightsResponse) o;

        if (requestId != null ? !requestId.equals(that.requestId) : that.requestId != null) return false;
        // Lists compare element by element in order.
        return !(insights != null ? !insights.equals(that.insights) : that.insights != null);

    }

    @Override
    public int hashCode() {
        int result = requestId != null ? requestId.hashCode() : 0;
        result = 31 * result + (insights != null ? insights.hashCode() : 0);
        return result;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public List<UserModelInsight> getInsights() {
        return insights;
    }

    public void setInsights(List<UserModelInsight> insights) {
        this.insights = insights;
    }


    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A missing key sets requestId to null.
        requestId = (String) map.get("requestId");
        List<Map<String, Object>> objects = (List<Map<String, Object>>) map.get("insights");
        // When "insights" is absent, the current list is kept; otherwise a new list replaces it.
        if(objects != null) {
            this.insights = new ArrayList<>();
            for (Map<String, Object> object : objects) {
                UserModelInsight insight = new UserModelInsight();
                insight.initObjectFromMap(object);
                insights.add(insight);
            }
        }

    }

    @Override
    public Map<String, Object> objectToMap() {
        // Null fields are omitted, so an empty map comes back from an empty response.
        Map<String, Object> map = new HashMap<>();
        if(requestId != null) {
            map.put("requestId",requestId);
        }
        if(insights != null){
            List<Map<String,Object>> userModelInsights = new ArrayList<>();
            for (UserModelInsight insight : insights) {
                userModelInsights.add(insight.objectToMap());
            }
            map.put("insights",userModelInsights);
        }
        return map;
    }
}
