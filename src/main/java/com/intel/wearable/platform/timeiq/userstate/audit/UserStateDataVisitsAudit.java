/*
 * Holds a VisitedPlaces state and its timestamp and converts them to and from a map, nesting the
 * visits' own map under the data key.
 */
package com.intel.wearable.platform.timeiq.userstate.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;

import java.util.HashMap;
import java.util.Map;

public class UserStateDataVisitsAudit implements IMappable {

	// Map keys
    private static final String DATA = "m_data";
    private static final String TIME_STAMP = "m_timeStamp";
    
	private VisitedPlaces m_data;
	private long m_timeStamp;


	// Interface
	public UserStateDataVisitsAudit() {

	}
	
	public UserStateDataVisitsAudit(UserStateData<VisitedPlaces> visits) {
		m_data = visits.getData();
		m_timeStamp = visits.getTimeStamp();
	}

	public VisitedPlaces getVisits() {
		return m_data;
	}

	public long getTimeStamp() {
		return m_timeStamp;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		if (map != null) {
			if (map.containsKey(TIME_STAMP)) {
				// Expects a Double timestamp, not the Long that objectToMap stores.
				Double timeStamp = (Double) map.get(TIME_STAMP);
				m_timeStamp = timeStamp.longValue();
			}
			
			// The visits are always replaced, with an empty VisitedPlaces when no data map is
			// present, so an empty state written without the key reads back empty rather than
			// null.
			m_data = new VisitedPlaces();
			Map<String, Object> dataMap = ((Map<String, Object>) map.get(DATA));
			if (dataMap != null) {
				m_data.initObjectFromMap(dataMap);
			}
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = new HashMap<String, Object>();

		// Null or empty visits leave out the data key; the timestamp is always written.
		if (m_data != null && !m_data.isEmpty()) {
			map.put(DATA, m_data.objectToMap());
		}

		map.put(TIME_STAMP, m_timeStamp);

		return map;
	}
	
	@Override
	public String toString() {
		return "UserStateDataVisitsAudit{" +
				"m_data=" + m_data +
				", m_timeStamp=" + m_timeStamp +
				'}';
	}
}
