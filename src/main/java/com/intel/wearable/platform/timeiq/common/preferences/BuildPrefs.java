/*
 * Read-only preferences whose values come only from the BuildPrefs resource file, through
 * APrefsInner's init flow. On first run the stored document is created from the resource. After an
 * upgrade, newer resource values are merged in. Otherwise the stored copy is loaded. init must run
 * before any getter, because the base class throws ExceptionInInitializerError until it has. Keys
 * are the string constants below, and getters read them in their stored types.
 */
package com.intel.wearable.platform.timeiq.common.preferences;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

public final class BuildPrefs extends APrefsInner implements IBuildPrefs {

    //general
    public static final String STRING_ENV = "STRING_ENV";

    //experimental
    public static final String ENABLE_FUSE_ALWAYS_ON = "ENABLE_FUSE_ALWAYS_ON";


    //insights
    public static final String ENABLE_ALL_UBI_INSIGHTS = "ENABLE_ALL_UBI_INSIGHTS";

    //suggestions
    public static final String ENABLE_CALLS_PREDICTION = "ENABLE_CALLS_PREDICTION";

    public static final String ENABLE_SUGGESTION_STOP_AT_HOME = "ENABLE_SUGGESTION_STOP_AT_HOME";

    public static final String ENABLE_MIDU_APP_LINK = "ENABLE_MIDU_APP_LINK";

    public static final String ENABLE_WORK_ROUTINES = "ENABLE_WORK_ROUTINES";

    //General Audit
    public static final String STRING_ARRAY_AUDIT_SENSOR_TYPE_BLACKLIST = "STRING_ARRAY_AUDIT_SENSOR_TYPE_BLACKLIST";
    /**
     * Numbers from the JSON resource are held as Double, so getInt truncates them; a stored 30.7
     * reads as 30.
     */
    public static final String INT_CONNECTION_TIMEOUT = "INT_CONNECTION_TIMEOUT";
    public static final String INT_DATA_RETRIEVAL_TIMEOUT = "INT_DATA_RETRIEVAL_TIMEOUT";

    //sdk version
    public static final int SDK_VERSION = 121;
    public static final int INVALID_SDK_VERSION = -1;

    /**
     * The dot makes APrefsInner look up a map named UserStateProviderPrefs first, and then the
     * leaf key inside it.
     */
    public static final String LONG_LOW_LOCATION_ACCURACY = "UserStateProviderPrefs.LONG_LOW_LOCATION_ACCURACY_OF_ONE_KILOMETER_FOR_RESOLVER";
    public static final String LONG_HIGH_LOCATION_MAX_AGE = "UserStateProviderPrefs.LONG_HIGH_LOCATION_MAX_AGE_OF_THREE_DAYS_FOR_RESOLVER";

    public BuildPrefs() {
        this(ClassFactory.getInstance());
    }

    public BuildPrefs(ClassFactory classFactory) {
        this(
                classFactory.resolve(IPrefsLoader.class),
                classFactory.resolve(IJSONUtils.class));
    }

    public BuildPrefs(IPrefsLoader prefsLoader, IJSONUtils jsonUtils) {
        super(prefsLoader, jsonUtils);
    }


    @Override
    public void init() {
        // Supplying the resource type lets the base class choose the create, merge or load path
        // for this file.
        super.init(PrefsFileType.BuildPrefs);
    }

    @Override
    protected PrefsStorage createAndReturnStorage() {
        // The storage is bound to this instance, so loads and updates read and replace this
        // object's data map.
        return new PrefsStorage<>(
                this,
                BuildPrefs.class);
    }

    /**
     * Each public setter in the base class routes through set, so this override blocks all of
     * them. The upgrade merge calls setInternalHelper directly and is not affected.
     */
    @Override
    protected Result set(String key, Object obj) {
        throw new UnsupportedOperationException("The set operation is not supported for the build preferences");
    }

    /**
     * --------------------------------------------------------------------------
     * Notifier flows
     * --------------------------------------------------------------------------
     */

    @Override
    public void registerForChange(IPrefsChangedListener listener){
        // Values cannot change once init completes, so no change notifications would ever fire.
        throw new UnsupportedOperationException("The set operation is not supported for the build preferences");
    }

    @Override
    public void unregisterForChange(IPrefsChangedListener listener){
        throw new UnsupportedOperationException("The set operation is not supported for the build preferences");
    }

    @Override
    public String getObjectId() {
        // The class name is the fixed document id; it is written under the objectId field when the
        // document is first created.
        return BuildPrefs.class.getName();
    }
}
