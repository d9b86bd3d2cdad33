/*
 * Records which user state types differ between two snapshots. NONE and ALL are shared instances
 * for the empty set and the full set of types.
 */
package com.intel.wearable.platform.timeiq.api.userstate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class UserStateChanges {
    public static final UserStateChanges NONE = new UserStateChanges(new ArrayList<UserStateType>(0));
    public static final UserStateChanges ALL = new UserStateChanges(Arrays.<UserStateType>asList(UserStateType.values()));

    protected final Collection<UserStateType> m_changes;

    public UserStateChanges(final Collection<UserStateType> changes) {
        m_changes = changes;
    }

    /**
     * A null collection counts as no changes, the same as an empty one.
     */
    public boolean hasChanges() {
        return m_changes != null && m_changes.size() > 0;
    }

    public boolean isChanged(final UserStateType us) {
        return m_changes != null && m_changes.contains(us);
    }
}
