/*
 * Database record of one user-state snapshot: an initial-state flag and a visits audit, stored
 * through the base class map under two extra keys and printed as a short readable summary.
 */
package com.intel.wearable.platform.timeiq.userstate.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

public class UserStateHistory extends ATSOBaseDBObject {

	private final String INITIAL_STATE = "m_initialState";
	private final String VIPS = "m_vips";

	private boolean m_initialState;
	private UserStateDataVisitsAudit m_vips;

	public UserStateHistory() {

	}

	public UserStateHistory(boolean initialState, UserStateDataVisitsAudit vips) {
		super();
		m_initialState = initialState;
		m_vips = vips;
	}

	public boolean isInitialState() {
		return m_initialState;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		if (map != null) {
			super.initObjectFromMap(map);

			// The key must be present with a Boolean value, or unboxing throws a
			// NullPointerException.
			m_initialState = (Boolean) map.get(INITIAL_STATE);

			Map<String, Object> vipsMap = ((Map<String, Object>) map.get(VIPS));
			// Without a vips map the existing m_vips is kept.
			if (vipsMap != null) {
				m_vips = new UserStateDataVisitsAudit();
				m_vips.initObjectFromMap(vipsMap);
			}
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		// Starts from the base class map so its fields are saved alongside these two keys.
		Map<String, Object> map = super.objectToMap();

		map.put(INITIAL_STATE, m_initialState);
		if (m_vips != null)
			map.put(VIPS, m_vips.objectToMap());

		return map;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();

		// A leading star marks an initial state, followed by the creation time in trimmed format
		// and one line per place showing the first four characters of its identifier.
		if (m_initialState)
			str.append('*');

		str.append(PlacesTimeFormatUtil.convertTimeStampToDateString(creationTime, DateFormatType.TRIMMED)).append('\n');
		// Each identifier must have at least four characters or substring throws; "null" is
		// printed when there is no audit or no visits.
		if (m_vips != null && m_vips.getVisits() != null)
			for (PlaceID place : m_vips.getVisits())
				str.append(" (").append(place.getIdentifier().substring(0, 4)).append("...)\n");
		else
			str.append("null");

		return str.toString();
	}

	public UserStateDataVisitsAudit getVips() {
		return m_vips;
	}
}
