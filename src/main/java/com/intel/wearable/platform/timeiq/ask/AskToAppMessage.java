/*
 * Bundles a list of asks sent to the app with the state and type filters they were selected by;
 * callers fill the list through add or addAll after construction.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskType;
import com.intel.wearable.platform.timeiq.api.ask.IAsk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * message carrying asks to the app, together with the state and type filters
 */
public class AskToAppMessage {
    /**
     * getAsks returns this same mutable list, so changes made through it are seen by every holder
     * of the message.
     */
    List<IAsk> asks = new ArrayList<>();
    AskState askStateFilter;
    AskType askTypeFilter;

    /**
     * Either filter may be null, since the constructor stores the arguments unchecked.
     */
    public AskToAppMessage(AskState askStateFilter,AskType askTypeFilter) {
        this.askStateFilter = askStateFilter;
        this.askTypeFilter = askTypeFilter;
    }

    public void addAll(Collection<IAsk> asks) {
        this.asks.addAll(asks);
    }

    public void add(IAsk ask) {
        this.asks.add(ask);
    }

    public List<IAsk> getAsks() {
        return asks;
    }

    public AskState getAskStateFilter() {
        return askStateFilter;
    }

    public AskType getAskTypeFilter() {
        return askTypeFilter;
    }
}
