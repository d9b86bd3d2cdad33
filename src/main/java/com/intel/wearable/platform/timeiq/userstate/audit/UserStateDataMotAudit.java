/*
 * Holds a Mot value and its timestamp from a UserStateData and converts them to and from a map,
 * storing the value by enum name.
 */
package com.intel.wearable.platform.timeiq.userstate.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;

import java.util.HashMap;
import java.util.Map;

public class UserStateDataMotAudit implements IMappable{
	
	// Map keys
	private static final String DATA = "m_data";
	private static final String TIME_STAMP = "m_timeStamp";

	private MotType m_data;
    private long m_timeStamp;
	
	// Interface
	public UserStateDataMotAudit() {
	}
	
	/**
	 * mot must not be null; a null data value is kept and later left out of the map.
	 */
	public UserStateDataMotAudit(UserStateData<MotType> mot) {
		m_data = mot.getData();
		m_timeStamp = mot.getTimeStamp();
	}
	public MotType getMot() {
		return m_data;
	}

	public long getTimeStamp() {
		return m_timeStamp;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// valueOf throws for an unknown name. The timestamp must be stored as a Double, so the
		// Long that objectToMap writes would fail this cast if fed straight back.
		if( map.containsKey(DATA) ) {
			m_data = MotType.valueOf((String)map.get(DATA));
        }
        if (map.containsKey(TIME_STAMP)) {
	        m_timeStamp = ((Double)map.get(TIME_STAMP)).longValue();
        }
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = new HashMap<>();
        if(m_data != null) {
	        map.put(DATA, m_data.toString());
        }
		map.put(TIME_STAMP, m_timeStamp);

		return map;
	}

}
