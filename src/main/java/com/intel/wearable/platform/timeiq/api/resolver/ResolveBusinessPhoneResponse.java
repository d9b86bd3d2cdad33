/*
 * A resolver answer that holds one ResolvedLocation for a business, serialized as a nested map
 * under "businessLocation".
 */
package com.intel.wearable.platform.timeiq.api.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.AResolverResponse;

import java.util.HashMap;
import java.util.Map;

public class ResolveBusinessPhoneResponse extends AResolverResponse implements IMappable {

    public ResolveBusinessPhoneResponse() {}

    public ResolveBusinessPhoneResponse(ResolvedLocation businessLocation) {
        this.businessLocation = businessLocation;
    }

    /**
     * Package-visible, and null after the no-arg constructor.
     */
    ResolvedLocation businessLocation;

    public ResolvedLocation getBusinessLocation() {
        return businessLocation;
    }

    public void setBusinessLocation(ResolvedLocation businessLocation) {
        this.businessLocation = businessLocation;
    }

    ///IMappable:

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        // A ResolvedLocation is always created; if the key is absent it receives null and keeps
        // all its fields null, so the result is an empty location rather than null.
        businessLocation = new ResolvedLocation();
        businessLocation.initObjectFromMap((Map<String, Object>) map.get("businessLocation"));

    }

    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> map = new HashMap<>();

        // businessLocation must be set before this call.
        map.put("businessLocation", businessLocation.objectToMap());

        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals this one; only
        // businessLocation is compared, which matches hashCode.
        if (o == null || getClass() != o.getClass()) return false;

        ResolveBusinessPhoneResponse that = (ResolveBusinessPhoneResponse) o;

        return businessLocation != null ? businessLocation.equals(that.businessLocation) : that.businessLocation == null;

    }

    @Override
    public int hashCode() {
        return businessLocation != null ? businessLocation.hashCode() : 0;
    }
}
