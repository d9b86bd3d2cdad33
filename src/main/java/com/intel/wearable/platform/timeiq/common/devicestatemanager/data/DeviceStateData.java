package com.intel.wearable.platform.timeiq.common.devicestatemanager.data;

/**
 * Used as a generic by the DeviceStateManager to encapsulate state data.
 *
 */
public class DeviceStateData<T> { // final Marked to Extensions

    /** data */
    protected final T m_data;
    /** state time stamp */
    protected final long m_timeStamp;

    /**
     * Constructs the object with given parameters.
     * @param data
     *            - state data
     * @param timeStamp
     *            - state time stamp
     */
    public DeviceStateData(T data, long timeStamp) {
        // Time stamp units are whatever the caller passes; nothing here converts or checks them.
        this.m_data = data;
        this.m_timeStamp = timeStamp;
    }

    /**
     * Copy constructor. The data reference is shared with the copied object.
     * @param deviceStateData
     *            - object to copy
     */
    public DeviceStateData(final DeviceStateData<T> deviceStateData) {
        this(deviceStateData.getData(), deviceStateData.getTimeStamp());
    }

    public final T getData() {
        return m_data;
    }

    public long getTimeStamp() {
        return m_timeStamp;
    }

    @Override
    public boolean equals(Object o) {
        boolean cmp = true;
        if (this == o) {
            cmp = true;
        } else if (null == o || getClass() != o.getClass()) {
            cmp = false;
        } else {
            // same runtime class, so the cast is safe
            DeviceStateData that = (DeviceStateData) o;
            // Equality needs the same runtime class, so a subclass instance never equals a plain
            // DeviceStateData, even with the same data and time.
            cmp = m_timeStamp == that.m_timeStamp
                    && m_data.equals(that.m_data);
        }
        return cmp;
    }

    @Override
    public int hashCode() {
        int result = null != m_data ? m_data.hashCode() : 0;
        // Folds the 64-bit stamp into an int. For example, 0x100000001 ^ 0x1 gives 0x100000000,
        // which casts to 0, so distinct stamps can share a hash.
        result = 31 * result + (int) (m_timeStamp ^ (m_timeStamp >>> 32));
        return result;
    }
}
