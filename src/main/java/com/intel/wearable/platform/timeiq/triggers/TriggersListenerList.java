/*
 * Holds the triggers registered for one listener id; add appends in insertion order and allows
 * duplicates.
 */
package com.intel.wearable.platform.timeiq.triggers;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Collection of triggers for a listener.
 */
public class TriggersListenerList<TriggerType extends ITriggerInner> {
    private Collection<TriggerType> list;
    private final String m_listenerId;

    public TriggersListenerList(String listenerId) {
        list = new ArrayList<>();
        m_listenerId = listenerId;
    }

    public String getListenerId() {
        return m_listenerId;
    }

    public void add(TriggerType trigger) {
        list.add(trigger);
    }

    /**
     * Returns the live list, so callers' changes alter this object's contents.
     */
    public Collection<TriggerType> getList() {
        return list;
    }
}
