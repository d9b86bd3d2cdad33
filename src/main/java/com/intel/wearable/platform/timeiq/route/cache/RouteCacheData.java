/*
 * Holds one cached route answer, the request that produced it and the timing fields used to manage
 * it, and converts it to and from a map for storage through its base class. The two
 * package-private constructors differ only in setting isTtl, which initObjectFromMap later uses to
 * decide whether to rebuild a TTLRequest or an ETARequest. The stored RouteInfo, result code and
 * message are wrapped into a ResultData on demand by getResponse, or at once when loaded from a
 * map; the wrapper itself is never written out. Apart from initObjectFromMap, only lastUsageTime
 * and the result code, with its wrapper, can change after construction.
 */
package com.intel.wearable.platform.timeiq.route.cache;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.routeprovider.request.ARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

import java.text.ParseException;
import java.util.Map;

public class RouteCacheData extends ATSOBaseDBObject {

    /**
     * Either a TTLRequest or an ETARequest, matching isTtl.
     */
    private ARequest request;

    private long time;
    private boolean isTtl;
    private RouteInfo response;
    /**
     * Lazily built wrapper of resultCode, resultMessage and response; it stays null until
     * getResponse, setResultCode or initObjectFromMap sets it.
     */
    private ResultData<RouteInfo> result;
    /**
     * Boxed so it can be absent; when it is null it is left out of the map.
     */
    private Long expirationTime;
    private RouteCacheType routeCacheType;

    private long lastUsageTime;


    private ResultCode resultCode;
    private String resultMessage;

    public RouteCacheData() {
    }



    RouteCacheData(TTLRequest request, long time, RouteInfo response,ResultCode resultCode,String resultMessage,long lastUsageTime,Long expirationTime,RouteCacheType routeCacheType) throws ParseException {
      this(request, time, true, response,resultCode,resultMessage,lastUsageTime,expirationTime,routeCacheType);


    }

    RouteCacheData(ETARequest request, long time, RouteInfo response,ResultCode resultCode,String resultMessage,long lastUsageTime,Long expirationTime,RouteCacheType routeCacheType) throws ParseException {
       this(request, time, false, response,resultCode,resultMessage,lastUsageTime,expirationTime,routeCacheType);
    }

    /**
     * Stores every argument as given; result stays null until it is first asked for.
     */
    private RouteCacheData(ARequest request, long time, boolean isTtl, RouteInfo response,ResultCode resultCode,String resultMessage,long lastUsageTime,Long expirationTime,RouteCacheType routeCacheType) throws ParseException {
        super();

        this.request = request;
        this.time = time;
        this.isTtl = isTtl;

        this.response = response;
        this.resultCode=resultCode;
        this.resultMessage=resultMessage;
        this.lastUsageTime=lastUsageTime;
        this.expirationTime = expirationTime;
        this.routeCacheType = routeCacheType;
}

    ARequest getRequest() {
        return request;
    }


    long getTime() {
        return time;
    }


    boolean isTtl() {
        return isTtl;
    }

    /**
     * Builds the wrapper on the first call and returns the same instance afterwards, so a later
     * change of result code is seen only if it goes through setResultCode.
     */
    ResultData<RouteInfo> getResponse() {
        if(result==null)
            result=new ResultData<>(resultCode,resultMessage,response);
        return result;
    }


    void setResultCode(ResultCode resultCode){
        this.resultCode=resultCode;
        // The new wrapper is built without resultMessage, so from then on getResponse carries the
        // code and the route but no message.
        result=new ResultData<>(resultCode, response);
    }


    long getLastUsageTime(){
        return lastUsageTime;
    }

    void setLastUsageTime(long lastUsageTime){
        this.lastUsageTime=lastUsageTime;

    }

    Long getExpirationTime() {
        return expirationTime;
    }

    public RouteCacheType getRouteCacheType() {
        return routeCacheType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Compares every field, including the cached result wrapper and the base class state.
        if (!super.equals(o)) return false;

        RouteCacheData that = (RouteCacheData) o;

        if (time != that.time) return false;
        if (isTtl != that.isTtl) return false;
        if (lastUsageTime != that.lastUsageTime) return false;
        if (request != null ? !request.equals(that.request) : that.request != null) return false;
        if (response != null ? !response.equals(that.response) : that.response != null) return false;
        if (expirationTime != null ? !expirationTime.equals(that.expirationTime) : that.expirationTime != null)
            return false;
        if (routeCacheType != that.routeCacheType) return false;
        if (resultCode != that.resultCode) return false;
        if (resultMessage != null ? !resultMessage.equals(that.resultMessage) : that.resultMessage != null)
            return false;
        return !(result != null ? !result.equals(that.result) : that.result != null);

    }

    @Override
    public int hashCode() {
        int result1 = super.hashCode();
        result1 = 31 * result1 + (request != null ? request.hashCode() : 0);
        // Folds each long into an int by XORing its high and low 32 bits, the same mix
        // Long.hashCode uses.
        result1 = 31 * result1 + (int) (time ^ (time >>> 32));
        result1 = 31 * result1 + (isTtl ? 1 : 0);
        result1 = 31 * result1 + (response != null ? response.hashCode() : 0);
        result1 = 31 * result1 + (expirationTime != null ? expirationTime.hashCode() : 0);
        result1 = 31 * result1 + (routeCacheType != null ? routeCacheType.hashCode() : 0);
        result1 = 31 * result1 + (resultCode != null ? resultCode.hashCode() : 0);
        result1 = 31 * result1 + (resultMessage != null ? resultMessage.hashCode() : 0);
        result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
        result1 = 31 * result1 + (int) (lastUsageTime ^ (lastUsageTime >>> 32));
        return result1;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RouteCacheData{");
        sb.append("request=").append(request);
        sb.append(", time=").append(time);
        sb.append(", isTtl=").append(isTtl);
        sb.append(", response=").append(response);
        sb.append(", expirationTime=").append(expirationTime);
        sb.append(", routeCacheType=").append(routeCacheType);
        sb.append(", resultCode=").append(resultCode);
        sb.append(", resultMessage='").append(resultMessage).append('\'');
        sb.append(", result=").append(result);
        sb.append(", lastUsageTime=").append(lastUsageTime);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void initObjectFromMap(final Map<String, Object> mapObject) {
        if (mapObject != null) {
            super.initObjectFromMap(mapObject);
            // Read before the request so that the right request subclass can be created.
            isTtl=(Boolean)mapObject.get("isTtl");

            if(mapObject.containsKey("request")){
                if(isTtl)
                    request=new TTLRequest();
                else
                    request=new ETARequest();

                // The nested request map is filled in by the request's own initObjectFromMap.
                request.initObjectFromMap((Map<String, Object>)mapObject.get("request"));
            }

            // Numbers are read as Number and narrowed with longValue, so any boxed numeric type is
            // accepted; an absent key leaves the field unchanged.
            Number timeObject = (Number)mapObject.get("time");
            if(timeObject!=null) {
                time =timeObject.longValue();
            }

            if(mapObject.containsKey("response")){
                Map<String,Object> responseMap=(Map<String, Object>) mapObject.get("response");

                MotType responseMotType=MapConversionUtils.getEnum(responseMap,"motType",MotType.class);
                // The route is rebuilt by RouteInfo from the nested response map.
                response=new RouteInfo();
                response.initObjectFromMap(responseMap);
            }

            Number expirationTimeObject = (Number)mapObject.get("expirationTime");
            if(expirationTimeObject!=null) {
                expirationTime =expirationTimeObject.longValue();
            }


            // Both enums are stored by name() in objectToMap and looked up again here with
            // valueOf.
            routeCacheType=RouteCacheType.valueOf((String)mapObject.get("routeCacheType"));

            resultCode=ResultCode.valueOf((String)mapObject.get("resultCode"));
            resultMessage=(String)mapObject.get("resultMessage");

            // Rebuilt right away from the loaded parts, replacing any earlier wrapper, because
            // objectToMap does not store it.
            result=new ResultData<>(resultCode,resultMessage,response);

            Number lastUsageTimeValue=(Number)mapObject.get("lastUsageTime");
            if(lastUsageTimeValue!=null)
                lastUsageTime=lastUsageTimeValue.longValue();
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Starts from the base class map and adds this object's fields; request and response go in
        // as nested maps.
        Map<String, Object> map = super.objectToMap();

        // Nullable fields are written only when set, while time, isTtl, resultMessage and
        // lastUsageTime are always written, so resultMessage may be stored as null.
        if (request != null)
            map.put("request", request.objectToMap());

        map.put("time", time);
        map.put("isTtl", isTtl);


        if(response!=null)
            map.put("response",response.objectToMap());


        if (expirationTime != null)
            map.put("expirationTime", expirationTime.longValue());

        if (routeCacheType != null)
            map.put("routeCacheType", routeCacheType.name());

        if (resultCode != null)
            map.put("resultCode", resultCode.name());

        map.put("resultMessage", resultMessage);

        map.put("lastUsageTime",lastUsageTime);

        return map;
    }
}
