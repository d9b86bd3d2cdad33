/*
 * Makes "now" controllable in tests with three modes: an offset from the real clock, a fixed fake
 * time, or the real clock. getCurrentTimeMillis checks them in that priority order. isToday and
 * isNowTimeAfterOrEqualHour are overridden to read m_fakeTime directly, so they follow the last
 * fixed or reset value rather than the selected mode.
 */
package com.intel.wearable.platform.timeiq.common.utils.time;

import java.util.Calendar;

public class TSOTimeUtilMock extends TSOTimeUtil {

	private long m_fakeTime;
	/**
	 * Read only while m_useOffset is true, which is always after
	 * setCurrentTimeMillisByOffsetFromReal has assigned it.
	 */
	private long m_offset = Long.MIN_VALUE;
	private boolean m_useFakeTime = false;
	private boolean m_useOffset = false;

	public void setCurrentTimeMillis(long currentTimeMillis){
		m_fakeTime = currentTimeMillis;
		m_useFakeTime = true;
	}

	public void setCurrentTimeMillisByOffsetFromReal(long currentTimeMillis){
		// Stores the gap from the real clock, so the reported time keeps advancing from the
		// requested value.
		m_offset = currentTimeMillis - System.currentTimeMillis();
		m_useOffset = true;
	}

	public void setUseFakeTime(boolean useFakeTime) {
		m_useFakeTime = useFakeTime;
	}

	public void resetTimeToReal() {
		// Records the real time in m_fakeTime because the two overridden checks still read it
		// after the reset.
		m_fakeTime = System.currentTimeMillis();
		m_useFakeTime = false;
		m_useOffset = false;
	}

	public void turnOffOffset() {
		m_useOffset = false;
	}

	public long getCurrentTimeMillis() {
		// An active offset wins over a fixed fake time; with neither active, the real clock is
		// returned.
		return m_useOffset ? System.currentTimeMillis() + m_offset : m_useFakeTime ? m_fakeTime : System.currentTimeMillis();
	}

	public boolean isToday(long time) {
		final Calendar now = Calendar.getInstance();
		// Uses m_fakeTime, which is 0 until it is set or reset.
		now.setTimeInMillis(m_fakeTime);

		final Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);

		return now.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&  now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}

	public boolean isNowTimeAfterOrEqualHour(int hour) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(m_fakeTime);
		return now.get(Calendar.HOUR_OF_DAY) >= hour;
	}
}
