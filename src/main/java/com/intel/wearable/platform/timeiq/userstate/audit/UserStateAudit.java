/*
 * Flattens a UserState snapshot into a map for auditing: the initial-state flag, the timestamp,
 * and nested maps from the visits, Mot and changes audit classes, each added only when that part
 * is non-null.
 */
package com.intel.wearable.platform.timeiq.userstate.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;

import java.util.HashMap;
import java.util.Map;

public class UserStateAudit implements IMappable{
	
	// Member variables
	private Map<String, Object> m_map;

	// Map keys
	private static final String TIME_STAMP = "m_timeStamp";
	private static final String INITIAL_STATE = "m_initialState";
	private static final String VISITS = "m_visits";
	private static final String MOT = "m_mot";
	private static final String CHANGES = "m_changes";
	
	
	// Interface
	public UserStateAudit() {
		
	}

	/**
	 * userState must not be null; its getters supply the timestamp, visits and Mot data.
	 */
	public UserStateAudit(UserState userState, UserStateChanges changes, boolean initialState) {
		this(userState.getTimeStamp(), userState.getVisits(), userState.getMot(), changes, initialState);
	}

	private UserStateAudit(long timeStamp, UserStateData<VisitedPlaces> visits,
			UserStateData<MotType> mot, UserStateChanges changes, boolean initialState) {
		m_map = new HashMap<String, Object>();
		m_map.put(INITIAL_STATE, initialState);
		m_map.put(TIME_STAMP, timeStamp);
		
		if(visits != null)
			m_map.put(VISITS, new UserStateDataVisitsAudit(visits).objectToMap());
		if (mot != null)
			m_map.put(MOT, new UserStateDataMotAudit(mot).objectToMap());
		if (changes != null)
			m_map.put(CHANGES, new UserStateDataChangesAudit(changes).objectToMap());
	}
	
	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// Keeps the given map as is, with no parsing or copying; after the no-arg constructor the
		// map stays null until this is called.
		m_map = map;
	}

	@Override
	public Map<String, Object> objectToMap() {
		// Returns the held map itself, so a caller's edits to it show up in this audit.
		return m_map;
	}

}
