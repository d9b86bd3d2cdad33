/*
 * Records which UserStateType values a UserStateChanges marks as changed, and converts that list
 * to and from a map holding the enum names under one key.
 */
package com.intel.wearable.platform.timeiq.userstate.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class UserStateDataChangesAudit implements IMappable{
	
	private static final String CHANGES = "m_changes";
	protected Collection<UserStateType> m_changes;

	// Interface
	public UserStateDataChangesAudit() {
	}
	
	public UserStateDataChangesAudit(UserStateChanges changes) {
		m_changes = new ArrayList<UserStateType>();
		if (changes != null) {
			// Iterating values() keeps the list in enum declaration order; a null changes object
			// gives an empty list.
			for (UserStateType type : UserStateType.values()) {
				if (changes.isChanged(type))
					m_changes.add(type);
			}
		}
	}

	public Collection<UserStateType> getChanges() {
		return m_changes;
	}
	
	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// Without the key, m_changes keeps its value; the stored value must be an ArrayList of
		// names, and valueOf throws IllegalArgumentException for a name no constant has.
		if (map.containsKey(CHANGES)) {
			m_changes = new ArrayList<UserStateType>();
			ArrayList<String> changes = (ArrayList<String>) map.get(CHANGES);
			if (changes != null) {
				for (int i = 0; i < changes.size(); i++) {
					UserStateType type = UserStateType.valueOf(changes.get(i));
					if (type != null)
						m_changes.add(type);
				}
			}
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		// An empty or null list writes no key, so reading such a map back leaves m_changes
		// unchanged rather than empty.
		if (m_changes != null && !m_changes.isEmpty()) {
			UserStateType[] changes = new UserStateType[m_changes.size()];
			m_changes.toArray(changes);
			ArrayList<String> changesName = new ArrayList<String>(m_changes.size());
			for (int i = 0; i < changes.length; i++) {
				UserStateType type = changes[i];
				if (type != null)
					changesName.add(type.name());
			}
			map.put(CHANGES, changesName);
		}

		return map;
	}


}
