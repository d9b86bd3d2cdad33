/*
 * Holds one location-change registration: the listener, a reference position, a change distance,
 * whether it repeats, and when it was registered. Every value is fixed at construction except the
 * reference position, which setRefPosition can replace. The fields have package access, so code in
 * this package can read them without the getters.
 */
package com.intel.wearable.platform.timeiq.places.locationprovider;

import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;

public class LocationChangeReceiver {
	ILocationChangeListener m_locationChangeListener;
	TSOPosition m_refPosition;
	long m_changeDistance;
	boolean m_isRepeating;
	long m_registrationTimeStamp;

	public LocationChangeReceiver(ILocationChangeListener m_locationChangeListener, TSOPosition m_refPosition, long m_changeDistance, boolean m_isRepeating, long m_registrationTimeStamp) {
		this.m_locationChangeListener = m_locationChangeListener;
		this.m_refPosition = m_refPosition;
		this.m_changeDistance = m_changeDistance;
		this.m_isRepeating = m_isRepeating;
		this.m_registrationTimeStamp = m_registrationTimeStamp;
	}

	public ILocationChangeListener getLocationChangeListener() {
		return m_locationChangeListener;
	}

	public TSOPosition getRefPosition() {
		return m_refPosition;
	}

	public long getChangeDistance() {
		return m_changeDistance;
	}

	public boolean isRepeating() {
		return m_isRepeating;
	}

	public long getRegistrationTimeStamp() {
		return m_registrationTimeStamp;
	}

	/**
	 * The only setter. It moves the reference position against which later changes are measured.
	 */
	public void setRefPosition(TSOPosition m_refPosition) {
		this.m_refPosition = m_refPosition;
	}
}
