package com.intel.wearable.platform.timeiq.common.utils;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only view of a list in reverse order: iterating it walks the list from its last element to
 * its first. Later changes to the list show through.
 */
public class ReversedList<T> extends AbstractList<T> {

    private final List<T> m_list;

    public ReversedList(List<T> list) {
        m_list = list;
    }

    @Override
    public T get(int index) {
        return m_list.get(m_list.size() - 1 - index);
    }

    @Override
    public int size() {
        return m_list.size();
    }
}
