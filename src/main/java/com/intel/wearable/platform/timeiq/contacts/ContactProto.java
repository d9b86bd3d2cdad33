/*
 * Holds one contact's name, phone list and favorite flag, and converts it to and from a
 * string-keyed map under the keys name, favorite and phones. SyncContactsServiceImpl builds these
 * from device contacts, and TSOSendUserContactsRequest turns each one into a nested map for
 * upload.
 */
package com.intel.wearable.platform.timeiq.contacts;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactProto implements IMappable {
    private String name;
    private List<String> phones;
    private boolean favorite;

    public ContactProto() {
    }

    public ContactProto(String name, List<String> phones, boolean favorite) {
        this.favorite = favorite;
        this.name = name;
        this.phones = phones;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactProto that = (ContactProto) o;

        // All three fields take part, with null-safe checks, so two protos with null names and
        // null phones are equal when their favorite flags match.
        return favorite == that.favorite && (name != null ? name.equals(that.name) : that.name == null) && (phones != null ? phones.equals(that.phones) : that.phones == null);
    }

    @Override
    public int hashCode() {
        // For example, a null name, null phones and favorite true give 31 * (31 * 0 + 0) + 1 = 1.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (phones != null ? phones.hashCode() : 0);
        result = 31 * result + (favorite ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ContactNameAndPhone{");
        sb.append("name='").append(name).append('\'');
        sb.append(", phones=").append(phones);
        sb.append(", favorite=").append(favorite);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objMap) {
        this.name = MapConversionUtils.getString(objMap, "name");
        // A missing favorite entry defaults to false.
        this.favorite = MapConversionUtils.getBoolean(objMap, "favorite", false);
        // Arrays.asList returns a fixed-size list backed by the array, so add or remove on the
        // phones list throws UnsupportedOperationException.
        this.phones = Arrays.asList(MapConversionUtils.getStringArray(objMap, "phones"));
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objMap = new HashMap<>();
        objMap.put("name", name);
        objMap.put("favorite", favorite);
        // The phones list goes into the map as the same object, so later changes to it also show
        // up in the map.
        objMap.put("phones", phones);
        return objMap;
    }
}
