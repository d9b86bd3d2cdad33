/*
 * Mutable per-sensor-type record that SensorsEngine builds for every SensorType value and reads
 * when it decides whether to start or stop that type. The engine creates it from the current
 * policy with a receiver count of zero. The count then moves with each registration that wants
 * change updates, while the running flag, interval and last seen state are overwritten on policy
 * changes and after every start/stop pass.
 */
package com.intel.wearable.platform.timeiq.sensors.engine;

import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;

/**
 * This class will hold information and rules on a specific sensor which currently in SensorEngine
 */
class SensorStatusInfo {
	/**
	 * An always-on type is started by the engine whatever its receiver count or policy flag.
	 */
	boolean alwaysOn = false;
	// Policy which currently running. represent the sensor at current policy (also if sensor is stopped at current
	// policy)
	boolean runningOnCurrentPolicy = false;
	SensorStateType m_sensorStateType;
	/**
	 * Number of registered requests that ask for change updates on this type; the engine starts a
	 * type only while this is above zero, unless it is always on.
	 */
	int receiversCount = 0;
	/**
	 * The constructor always overwrites this; the engine passes the policy's interval.
	 */
	long sampleInterval = -1;

	public SensorStatusInfo(boolean alwaysOn, SensorStateType sensorStateType, boolean runningOnCurrentPolicy,
			int receiversCount, long sampleInterval) {
		this.alwaysOn = alwaysOn;
		m_sensorStateType = sensorStateType;
		this.runningOnCurrentPolicy = runningOnCurrentPolicy;
		this.receiversCount = receiversCount;
		this.sampleInterval = sampleInterval;
	}

	public boolean isAlwaysOn() {
		return alwaysOn;
	}

	public boolean isRunningOnCurrentPolicy() {
		return runningOnCurrentPolicy;
	}

	public SensorStateType getSensorStateType() {
		return m_sensorStateType;
	}

	public int getReceiversCount() {
		return receiversCount;
	}

	public long getSampleInterval() {
		return sampleInterval;
	}

	public void setRunningOnCurrentPolicy(boolean runningOnCurrentPolicy) {
		this.runningOnCurrentPolicy = runningOnCurrentPolicy;
	}

	public void setSensorStateType(SensorStateType sensorStateType) {
		m_sensorStateType = sensorStateType;
	}

	public void setSampleInterval(long sampleInterval) {
		this.sampleInterval = sampleInterval;
	}

	public void addReceiver() {
		receiversCount++;
	}

	/**
	 * Clamped at zero, so an unmatched removal is ignored: a count of 0 stays 0 instead of
	 * becoming -1.
	 */
	public void removeReceiver() {
		if (receiversCount > 0)
			receiversCount--;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SensorStatusInfo that = (SensorStatusInfo) o;

		// All five fields take part, so two records differ as soon as, for example, only the
		// receiver count differs.
		return alwaysOn == that.alwaysOn && runningOnCurrentPolicy == that.runningOnCurrentPolicy &&
				receiversCount == that.receiversCount && sampleInterval == that.sampleInterval &&
				m_sensorStateType == that.m_sensorStateType;
	}

	@Override
	public int hashCode() {
		int result = (alwaysOn ? 1 : 0);
		result = 31 * result + (runningOnCurrentPolicy ? 1 : 0);
		result = 31 * result + m_sensorStateType.hashCode();
		result = 31 * result + receiversCount;
		// Folds the 64-bit interval into 32 bits by XORing its high and low halves; for example
		// 1000 gives 1000, and -1 gives 0 because both halves are all ones.
		result = 31 * result + (int) (sampleInterval ^ (sampleInterval >>> 32));
		return result;
	}
}
