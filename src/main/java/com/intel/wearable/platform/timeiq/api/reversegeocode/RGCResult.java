/*
 * Holds a list of RGCAddress entries and converts it to and from a nested map. In that map the
 * single "addresses" key carries one map per address, and RGCAddress itself builds and reads each
 * of those maps. Equality and hash code depend only on the address list.
 */
package com.intel.wearable.platform.timeiq.api.reversegeocode;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.reversegeocode.dataobjects.RGCAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RGCResult implements IMappable {

    private List<RGCAddress> addresses;

    public RGCResult() {
    }

    public RGCResult(List<RGCAddress> addresses) {
        this.addresses = addresses;
    }

    public List<RGCAddress> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<RGCAddress> addresses) {
        this.addresses = addresses;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final RGCResult result = (RGCResult) o;

        // Two results are equal when both lists are null, or when the lists are equal element by
        // element under List.equals.
        return !(addresses != null ? !addresses.equals(result.addresses) : result.addresses != null);

    }

    @Override
    public int hashCode() {
        return addresses != null ? addresses.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RGCResult{");
        sb.append("addresses=").append(addresses);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void initObjectFromMap(final Map<String, Object> properties) {
        // A null map leaves the current list untouched.
        if (properties != null) {
            List<Map<String, Object>> results = (List<Map<String, Object>>) properties.get("addresses");
            // Any existing list is replaced by a fresh one, and each address is rebuilt from its
            // own map in the order the input list gives.
            addresses = new ArrayList<>();
            for (Map<String, Object> m : results) {
                RGCAddress c = new RGCAddress();
                c.initObjectFromMap(m);
                addresses.add(c);
            }
        }

    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        final List<Map<String, Object>> results = new ArrayList<>();
        // The list must be set before this is called, because the loop iterates it directly. Each
        // address adds its own map in list order, so initObjectFromMap rebuilds the same sequence.
        for (RGCAddress r : addresses) {
            results.add(r.objectToMap());
        }

        map.put("addresses", results);

        return map;
    }
}
