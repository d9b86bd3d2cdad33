/*
 * Holds the inputs for one resolver search: the search term, a location, a cap on results and
 * which resolver API the user chose. It is a plain mutable holder with getters and setters and no
 * validation, so any field may be null.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

public class ResolverSdkRequestParams {

    String searchTerm;
    TSOPlace location;
    /**
     * Defaults to 20, and both the no-arg and the three-argument constructors keep this default.
     */
    int maxParams = 20;
    ResolverApiType userApiChoice;

    public ResolverSdkRequestParams() {
    }

    public ResolverSdkRequestParams(String searchTerm, TSOPlace location,int maxParams,ResolverApiType userApiChoice) {
        this.searchTerm = searchTerm;
        this.location = location;
        this.userApiChoice = userApiChoice;
        this.maxParams = maxParams;
    }

    /**
     * Leaves maxParams at its default of 20.
     */
    public ResolverSdkRequestParams(String searchTerm, TSOPlace location,ResolverApiType userApiChoice) {
        this.searchTerm = searchTerm;
        this.location = location;
        this.userApiChoice = userApiChoice;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public TSOPlace getLocation() {
        return location;
    }

    public void setLocation(TSOPlace location) {
        this.location = location;
    }

    public int getMaxParams() {
        return maxParams;
    }

    public void setMaxParams(int maxParams) {
        this.maxParams = maxParams;
    }

    public ResolverApiType getUserApiChoice() {
        return userApiChoice;
    }

    public void setUserApiChoice(ResolverApiType userApiChoice) {
        this.userApiChoice = userApiChoice;
    }
}
