/*
 * Wraps one result value of any type, fixed at construction and readable afterwards.
 */
package com.intel.wearable.platform.timeiq.dbobjects;

public class QueryResult<T> {
    private T m_result;

    public QueryResult(T result) {
        this.m_result = result;
    }

    public T getResult() {
        return this.m_result;
    }
}
