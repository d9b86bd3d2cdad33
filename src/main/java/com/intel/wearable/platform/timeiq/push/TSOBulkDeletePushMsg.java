/*
 * Carries a userId and a list of UUIDs and round-trips both through a string-keyed map under
 * "userId" and "listUUID". The HTTP headers are held only for the ICloudRequest contract; they
 * appear in toString but not in the map.
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSOBulkDeletePushMsg implements IMappable,ICloudRequest {

    public List<String> getListUUID() {
        return listUUID;
    }

    public void setListUUID(List<String> listUUID) {
        this.listUUID = listUUID;
    }

    /**
     * Package-private, so classes in this package can read and write these fields directly without
     * the setters.
     */
    Map<String,String> httpHeaders;
    String userId;
    List<String> listUUID;

    @Override
    public Map<String, String> getHttpHeader() {
        return httpHeaders;
    }

    @Override
    public void setHttpHeader(Map<String, String> header) {   //setter function
       this.httpHeaders=header;
    }

    @Override
    public String getUserId()  {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId=userId;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map)
    {
       userId = (String) map.get("userId");
        // Unchecked cast: the elements are not verified as strings, and a missing key leaves the
        // list null.
        listUUID=(List<String>) map.get("listUUID");
    }

    @Override
    public Map<String, Object> objectToMap()
    {
        Map<String,Object> map=new HashMap<>();

        map.put("userId",userId);
        // The list is stored by reference, so later changes to it show in the map.
        map.put("listUUID",listUUID);

        return map;
    }

    @Override
    public String toString() {
        return "TSOBulkDeletePushMsg{" +
                "httpHeaders=" + httpHeaders +
                ", userId='" + userId + '\'' +
                ", listUUID=" + listUUID +
                '}';
    }
}
