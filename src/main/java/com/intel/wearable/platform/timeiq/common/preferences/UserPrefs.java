/*
 * Ties the shared preference machinery to user preferences. Init calls the base init with null,
 * storage is created keyed by this class, and its object id is the fully qualified class name.
 */
package com.intel.wearable.platform.timeiq.common.preferences;

public class UserPrefs extends APrefsInner implements IUserPrefs {

    @Override
    public void init(){
        super.init(null);
    }

    @Override
    protected PrefsStorage createAndReturnStorage() {
        return new PrefsStorage(this, UserPrefs.class);
    }

    @Override
    public String getObjectId() {
        return UserPrefs.class.getName();
    }
}
