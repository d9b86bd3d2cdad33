/*
 * Holds a list of huuIds in the same shape as FilterRegisteredUsersRequest and converts it to and
 * from a map under the key "huuIds". userId and headers are kept as properties and are never
 * written to or read from the map.
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterRegisteredUsersResponse implements IMappable, ICloudRequest
{
    /**
     * Set and returned as given by the header accessors; not part of the map form.
     */
    private Map<String,String> httpHeaders;
    private String userId;
    private List<String> huuIds;

    public FilterRegisteredUsersResponse() {
    }

    public FilterRegisteredUsersResponse(List<String> huuIds) {
        this.huuIds = huuIds;
    }

    public List<String> getHuuIds() {
        return huuIds;
    }

    public void setHuuIds(List<String> huuIds) {
        this.huuIds = huuIds;
    }


    @Override
    public Map<String, String> getHttpHeader() {
        return this.httpHeaders;
    }

    @Override
    public void setHttpHeader(Map<String, String> header) {   //setter function
        this.httpHeaders=header;
    }

    @Override
    public String getUserId()  {
        return this.userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId=userId;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map)
    {
        // A missing "huuIds" key leaves the list null; the cast does not check the element types.
        this.huuIds= (List<String>) map.get("huuIds");
    }

    @Override
    public Map<String, Object> objectToMap()
    {
        Map<String,Object> map=new HashMap<>();

        // A null list is still written, giving an entry whose value is null.
        map.put("huuIds",huuIds);

        return map;
    }
}
