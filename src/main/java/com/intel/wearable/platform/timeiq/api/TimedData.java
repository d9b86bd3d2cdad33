/*
 * Immutable pairing of a required value with a long timestamp, compared and hashed by both.
 */
package com.intel.wearable.platform.timeiq.api;

public class TimedData<T> {

  protected final T m_data;
  protected final long m_timeStamp;

  public TimedData(T data, long timeStamp) {
    // Rejecting null here lets equals and hashCode call m_data without null checks.
    if (data == null) {
      throw new IllegalArgumentException("data cannot be null");
    }

    m_data = data;
    m_timeStamp = timeStamp;
  }

  public T getData() {
    return m_data;
  }

  public long getTimeStamp() {
    return m_timeStamp;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact class match means a subclass instance never equals a plain TimedData with the same
    // fields.
    if (o == null || getClass() != o.getClass()) return false;

    TimedData<?> that = (TimedData<?>) o;

    return (m_timeStamp == that.m_timeStamp && m_data.equals(that.m_data));

  }

  @Override
  public int hashCode() {
    int result = m_data.hashCode();
    // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves.
    result = 31 * result + (int) (m_timeStamp ^ (m_timeStamp >>> 32));
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("time: ").append(m_timeStamp).append(" data: ").append(m_data);
    return sb.toString();
  }
}
