/*
 * Holds only a list of UUIDs, converted to and from a map under the key "listUUID".
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSOBulkDeletePushMsgResp implements IMappable
{
    public List<String> getListUUID() {
        return listUUID;
    }

    public void setListUUID(List<String> listUUID) {
        this.listUUID = listUUID;
    }

    List<String> listUUID;

    @Override
    public void initObjectFromMap(Map<String, Object> map)
    {
        // Unchecked cast; a missing key leaves listUUID null, and toString then prints
        // "listUUID=null".
        listUUID=(List<String>) map.get("listUUID");
    }

    @Override
    public Map<String, Object> objectToMap()
    {
        Map<String,Object> map=new HashMap<>();
        map.put("listUUID",listUUID);
        return map;
    }

    @Override
    public String toString() {
        return "TSOBulkDeletePushMsgResp{" +
                "listUUID=" + listUUID +
                '}';
    }
}
