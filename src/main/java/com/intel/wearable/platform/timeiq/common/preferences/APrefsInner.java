package com.intel.wearable.platform.timeiq.common.preferences;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.listener.ObserverHelper;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.InputMismatchException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is the inner implementation of preference API,
 * to be used by inheriting classes.
 * All logic which is common for all preferences should be implemented here in a generic way.
 */
public abstract class APrefsInner implements IPrefsInner, ITSOBaseDBObject {

    private static final String OBJECT_ID_FIELD = "objectId";
    private static final String DELIMITER = ".";

    /**
     * Values written through the setters carry this version. The merge never overwrites an entry
     * with this version, so user changes survive an upgrade even when the resource has a newer
     * default.
     */
    private static final double USER_CHANGE_VERSION = -1;
    /**
     * Exact boxed classes accepted by set. Short, Byte and Character are not in the set, so they
     * are rejected.
     */
    private static final Set<Class<?>> WRAPPER_TYPES = getWrapperTypes();
    private final IPrefsLoader m_prefsLoader;
    private final IJSONUtils m_jsonUtils;
    /**
     * Nested map whose leaves are two-element lists [value, version]. The top level also holds the
     * objectId string. Every access goes through dataMapLock.
     */
    private Map<String, Object> dataMap;
    private final Object dataMapLock = new Object();
    private PrefsStorage prefsStorage;
    private ObserverHelper<IPrefsChangedListener> prefsChangedListeners = new ObserverHelper<>();
    /**
     * Set only at the end of a successful init path. Every get and set checks it first.
     */
    private boolean initOccurred = false;

    @Override
    public boolean isInitOccured() {
        return initOccurred;
    }

    /**
     * -----------------------------------------------------------------------------
     * Init flows
     * -----------------------------------------------------------------------------
     */


    protected APrefsInner() {
        this(ClassFactory.getInstance());
    }

    protected APrefsInner(ClassFactory factory) {
        this(
        factory.resolve(IPrefsLoader.class),
        factory.resolve(IJSONUtils.class));
    }

    protected APrefsInner(IPrefsLoader prefsLoader, IJSONUtils jsonUtils) {
        m_prefsLoader = prefsLoader;
        m_jsonUtils = jsonUtils;
    }

    protected abstract PrefsStorage createAndReturnStorage();

    /**
     * Should be called by the init method of the inheriting class.
     * @param prefsFileType - PrefsFileType used to represent the prefs file type, null is allowed
     */
    protected void init(PrefsFileType prefsFileType) {
        synchronized (dataMapLock){
            prefsStorage = createAndReturnStorage();
        }

        // There are three paths. With no stored file, the file is seeded from the resource. After
        // an upgrade, resource defaults are merged in. Otherwise the stored data is used as is.
        try {
            if (prefsFileDoesNotExistInRepository()) {
                addPrefsFileFromResource(prefsFileType);
            } else if (upgradeOccurred()) {
                mergePrefsFileFromResourceToRepository(prefsFileType);
            } else { //just use data from the repository
                loadDataFromRepository();
            }
        }
        catch (TSODBException e){
            e.printStackTrace();
            // This is an Error rather than an Exception, so callers that catch Exception will not
            // catch it.
            throw new ExceptionInInitializerError("Failed to check preferences status: " + e.getMessage());
        }
    }

    /**
     * Is the prefs file group document was not created yet
     */
    private boolean prefsFileDoesNotExistInRepository() throws TSODBException {
        return !prefsStorage.prefsFileExists();
    }

    /**
     * Create the prefs group file document using the data in the resources folder
     */
    private void addPrefsFileFromResource(PrefsFileType prefsFileType) {
        if (prefsFileType != null) {
            final APrefsInner prefsFromResource = getPrefsFromResource(prefsFileType);

            if (prefsFromResource != null) {
                synchronized (dataMapLock){
                    // objectToMap makes a shallow copy, so nested maps and leaf lists are shared
                    // with the parsed resource object.
                    dataMap = prefsFromResource.objectToMap();
                }
            } else {
                throw new ExceptionInInitializerError("Failed to load preferences file (1)");
            }
        }
        else {
            synchronized (dataMapLock){
                dataMap = new HashMap<>();
            }
        }

        // The objectId is added after the data so that it is present whether the data came from
        // the resource or started empty.
        synchronized (dataMapLock){
            dataMap.put(OBJECT_ID_FIELD, getObjectId());
        }

        boolean result;
        synchronized (dataMapLock) {
            result = prefsStorage.createPrefsFile();
        }
        if (!result) {
            throw new ExceptionInInitializerError("Failed to create preferences storage");
        }

        initOccurred = true;
    }


    private<T extends APrefsInner> T getPrefsFromResource(PrefsFileType prefsFileType) {

        APrefsInner prefs = null;
        String prefsFileAsString = m_prefsLoader.getPrefsResourceFileAsString(prefsFileType);
        if (prefsFileAsString != null) {
            // prefsFileType must not be null, because switching on a null enum throws
            // NullPointerException. Both callers check for null first. Types not listed here
            // return null.
            switch (prefsFileType)
            {
                case BuildPrefs:
                    prefs = m_jsonUtils.fromJson(prefsFileAsString, BuildPrefs.class);
                    break;


                case SdkDefaultPrefs:
                    prefs = m_jsonUtils.fromJson(prefsFileAsString, SdkDefaultPrefs.class);
                    break;

                default:
                    break;
            }
        }

        return (T)prefs;
    }


    /**
     * Has the SDK version has changed since the last time the application was used
     */

    private boolean upgradeOccurred() {
        return prefsStorage.upgradeOccurred();
    }

    /**
     * Merge the resource file contents with the file in the repository and save the result
     */
    private void mergePrefsFileFromResourceToRepository(PrefsFileType prefsFileType) {
        if(prefsFileType == null){
            loadDataFromRepository();
            return;
        }

        final APrefsInner prefsFromResource = getPrefsFromResource(prefsFileType);
        if (prefsFromResource == null) {
            throw new ExceptionInInitializerError("Failed to load preferences file (2)");
        }

        boolean initFileLoadResult = false;
        // The resource is flattened before the lock is taken. Only the stored data is read and
        // written under the lock.
        final Set<Map.Entry<String, Object>> originalMapEntrySet = getFlatMap(prefsFromResource.dataMap).entrySet();
        boolean isDirty = false;

        synchronized (dataMapLock){
            try {
                if (prefsStorage.loadPrefsFile()) {
                    initFileLoadResult = true;

                    final Map<String, Object> currentFlatMap = getFlatMap(dataMap);

                    //if the version of a value in the resource is higher than the version in the repository - update the repository
                    for (Map.Entry<String, Object> mapEntry : originalMapEntrySet) {
                        // The call comes before `|| isDirty` so every entry is processed. Swapping
                        // the operands would stop updating after the first change.
                        isDirty = updateValueFromResourceToRepositoryIfNeeded(currentFlatMap, mapEntry) || isDirty;
                    }

                    if (isDirty) {
                        // The merged result is written once, only when at least one entry changed.
                        prefsStorage.update();
                    }
                }
            } catch (TSODBException e){
                // An exception from update after a successful load still leaves init successful.
                // Only a failed load reaches the error below.
                e.printStackTrace();
            }
        }

        if (!initFileLoadResult) {
            throw new ExceptionInInitializerError("Failed to merge preferences");
        }
        initOccurred = true;
    }

    /**
     * Get a nested map and transform it to a map of flat full key name, value pairs.
     */
    private Map<String, Object> getFlatMap(Map<String, Object> map) {
        // For example, {"a":{"b":[5.0,3.0]},"objectId":"x"} becomes {"a.b":[5.0,3.0]}. The
        // objectId is dropped.
        final Map<String, Object> result = new HashMap<>(map.size());
        getFlatMapHelper(result, map, null);
        return result;
    }

    /**
     * Recursive method for getting a flat map, see getFlatMap for further details
     */
    @SuppressWarnings("unchecked,rawtypes") //this method handles the raw types (Map\List) of the values from Json deserialization
    private void getFlatMapHelper(Map<String, Object> resultFlatMap, Map<String, Object> sourceNestedMap, String parentName) {
        for (Map.Entry<String, Object> entry : sourceNestedMap.entrySet()) {
            String key = entry.getKey();
            final String flatKey = (parentName == null ? key : (parentName + DELIMITER + key));
            final Object value = entry.getValue();
            // A value stored through setMap sits inside a [map, version] list, so it arrives here
            // as a List leaf and is not descended into.
            if (value instanceof Map) { //if we have map of maps/objects then enter it and continue
                getFlatMapHelper(resultFlatMap, (Map) value, flatKey);
            }
            else if (value instanceof List) { //if we have an object representing a simple data value then enter it as key, value
                List list = (List) value;
                // A leaf is accepted only as exactly [value, Double version]. Any other shape
                // aborts init with an Error.
                if (list.size()==2 && list.get(1) instanceof Double) {
                    resultFlatMap.put(flatKey, value);
                }
                else {
                    throw new ExceptionInInitializerError("Unrecognized key\\value set (1):" + key + " \\ " + value);
                }
            }
            else if(key.equals(OBJECT_ID_FIELD) && value instanceof String) { //handle the document Id field (in case exists)
                //do nothing
            }
            else {
                throw new ExceptionInInitializerError("Unrecognized key\\value set (2):" + key + " \\ " + value);
            }
        }
    }

    /**
     * Is the version of a value in the resource is higher than the version in the repository - update the repository
     */
    private boolean updateValueFromResourceToRepositoryIfNeeded(Map<String, Object> currentFlatMap, Map.Entry<String, Object> mapEntry) {
        boolean isDirty = false;
        final String key = mapEntry.getKey();
        Object currentValueAsList;
        Object originalValue;
        originalValue = currentValueAsList = mapEntry.getValue();
        double currentVersion = (Double) ((List) currentValueAsList).get(1);

        if (currentFlatMap.containsKey(key)) { //exists in repository
            List list = (List)currentFlatMap.get(key);
            double dbVersion = ((Double) list.get(1)).doubleValue();

            //if user updated this prefs in DB -
            //i.e. the user prefs are non default -
            //then don't update this prefs even if a new version of this prefs exists
            if (dbVersion != USER_CHANGE_VERSION && currentVersion > dbVersion ) {
                isDirty = true;
            }
        } else { //not exist in the repository
            isDirty = true;
        }

        if (isDirty) {
            // The caller holds dataMapLock. Dotted keys are split back into nested maps, and the
            // resource version is kept so later upgrades can compare against it.
            setInternalHelper(dataMap, key, ((List)originalValue).get(0), currentVersion);
        }
        return isDirty;
    }

    /**
     * Just use the repository data
     */
    private void loadDataFromRepository() {
        boolean initFileLoadResult = false;

        synchronized (dataMapLock){
            try {
                initFileLoadResult = prefsStorage.loadPrefsFile();
            } catch (TSODBException e){
                e.printStackTrace();
            }
        }

        if (!initFileLoadResult) {
            throw new ExceptionInInitializerError("Failed to initialize preferences storage");
        }

        initOccurred = true;
    }

    private void throwErrorOnNoInit(){
        if(!initOccurred) {
            // Thrown as an Error from every get and set made before init completes.
            throw new ExceptionInInitializerError(this.getClass().getSimpleName() + ": init was not called");
        }
    }


    /**
     * --------------------------------------------------------------------------
     * Notifier flows
     * --------------------------------------------------------------------------
     */


    @Override
    public void registerForChange(IPrefsChangedListener listener){
        prefsChangedListeners.register(listener);
    }


    @Override
    public void unregisterForChange(IPrefsChangedListener listener){
        prefsChangedListeners.unregister(listener);
    }

    /**
     * --------------------------------------------------------------------------
     * Get flows
     * --------------------------------------------------------------------------
     */



    @Override
    public boolean contains(String key) {
        // False when the key is missing or a middle level of the path is a leaf. Throws if init
        // has not run.
        return get(key) != null;
    }

    @Override
    public int getInt(String key) {

        Object valueAsObject = get(key);
        int valueAsInt;
        if (valueAsObject != null && valueAsObject instanceof Double) {
            // Numbers are stored as Double. The narrowing cast truncates toward zero (2.9 gives 2)
            // and clamps values beyond the int range.
            valueAsInt = (int) (((Double)valueAsObject).doubleValue());
        }
        else {
            // Unchecked, so a missing key or wrong type fails at runtime in every typed getter.
            throw new InputMismatchException("Key was not found or the type of the value is wrong: key=" + key);
        }

        return valueAsInt;
    }

    @Override
    public long getLong(String key) {

        Object valueAsObject = get(key);
        long valueAsLong;
        if (valueAsObject != null && valueAsObject instanceof Double) {
            valueAsLong = (long) (((Double) valueAsObject).doubleValue());
        }
        else {
            throw new InputMismatchException("Key was not found or the type of the value is wrong: key=" + key);
        }

        return valueAsLong;
    }

    @Override
    public float getFloat(String key) {

        Object valueAsObject = get(key);
        float valueAsFloat;
        if (valueAsObject != null && valueAsObject instanceof Double) {
            valueAsFloat = (float) (((Double) valueAsObject).doubleValue());
        }
        else {
            throw new InputMismatchException("Key was not found or the type of the value is wrong: key=" + key);
        }

        return valueAsFloat;
    }

    @Override
    public double getDouble(String key) {

        Object valueAsObject = get(key);
        double valueAsDouble;
        if (valueAsObject != null && valueAsObject instanceof Double) {
            valueAsDouble = ((Double) valueAsObject).doubleValue();
        }
        else {
            throw new InputMismatchException("Key was not found or the type of the value is wrong: key=" + key);
        }

        return valueAsDouble;
    }

    @Override
    public boolean getBoolean(String key) {

        Object valueAsObject = get(key);
        Boolean valueAsBoolean;
        if (valueAsObject != null && valueAsObject instanceof Boolean) {
            valueAsBoolean = (Boolean)valueAsObject;
        }
        else {
            throw new InputMismatchException("Key was not found or the type of the value is wrong: key=" + key);
        }

        return valueAsBoolean.booleanValue();
    }

    @SuppressWarnings("unchecked,rawtypes") //this method handles the raw types (Map\List) of the values from Json deserialization
    @Override
    public String getString(String key) {
        Object valueAsObject = get(key);
        String valueAsString;
        if (valueAsObject != null && valueAsObject instanceof String) {
            valueAsString = (String)valueAsObject;
        }
        else {
            throw new InputMismatchException("Key was not found or the type of the value is wrong: key=" + key);
        }

        return valueAsString;
    }

    @SuppressWarnings("unchecked,rawtypes") //this method handles the raw types (Map\List) of the values from Json deserialization
    @Override
    public List<String> getStringArray(String key) {
        Object valueAsObject = get(key);
        List<String> valueAsList;
        if (valueAsObject != null && valueAsObject instanceof List &&
                (((List) valueAsObject).isEmpty() || ((List) valueAsObject).get(0) instanceof String)) {
            // The stored list itself is returned. Changing it alters the prefs in memory without
            // persisting or notifying listeners.
            valueAsList = (List<String>)valueAsObject;
        }
        else {
            throw new InputMismatchException("Key was not found or the type of the value is wrong: key=" + key);
        }

        return valueAsList;
    }


    @SuppressWarnings("unchecked,rawtypes") //this method handles the raw types (Map\List) of the values from Json deserialization
    @Override
    public Map getMap(String key) {
        Object valueAsObject = get(key);
        Map valueAsMap;
        if (valueAsObject != null && valueAsObject instanceof Map) {
            valueAsMap = (Map)valueAsObject;
        }
        else {
            throw new InputMismatchException("Key was not found or the type of the value is wrong: key=" + key);
        }

        return valueAsMap;
    }

    @SuppressWarnings("unchecked,rawtypes") //this method handles the raw types (Map\List) of the values from Json serialization
    private Object get(String key) {
        throwErrorOnNoInit();

        Object result;
        synchronized (dataMapLock) {
            result = getInternal(dataMap, key);
        }
        return result;
    }

    /**
     * --------------------------------------------------------------------------
     * Set flows
     * --------------------------------------------------------------------------
     */



    @Override
    public Result setInt(String key, int value) {
        // All numeric setters store a double, so any numeric getter can read any numeric setter's
        // value.
        return set(key, (double)value);
    }

    @Override
    public Result setLong(String key, long value) {
        // Longs above 2^53 lose precision. For example, 9007199254740993 is read back as
        // 9007199254740992.
        return set(key, (double)value);
    }

    @Override
    public Result setFloat(String key, float value) {
        return set(key, (double)value);
    }

    @Override
    public Result setDouble(String key, double value) {
        return set(key, value);
    }

    @Override
    public Result setBoolean(String key, boolean value) {
        return set(key, value);
    }

    @Override
    public Result setString(String key, String value) {
        return set(key, value);
    }

    @Override
    public Result setStringArray(String key, List<String> value) {
        return set(key, value);
    }

    @Override
    public Result setMap(String key, Map value) {
        return set(key, value);
    }

    @SuppressWarnings("unchecked,rawtypes") //this method handles the raw types (Map\List) of the values from Json serialization
    protected Result set(final String key, final Object value) {

        throwErrorOnNoInit();

        Result result;
        if (key == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Input key cannot be null");
        }
        else if (value == null) {
            result = new Result(ResultCode.GENERAL_NULL_ERROR, "Input value cannot be null");
        }
        else if (!isSupportedClassType(value)) {
            result = new Result(ResultCode.GENERAL_ERROR, "Input value is of an unsupported class type: " + value.getClass().getSimpleName());
        }
        else {
            setInternal(key, value);

            synchronized (dataMapLock) {
                prefsStorage.update();
            }

            result = new Result(ResultCode.SUCCESS);

            // Listeners run after the lock is released, with the key and value exactly as passed
            // in.
            prefsChangedListeners.notifyObservers(new ObserverHelper.IObserverNotifier<IPrefsChangedListener>() {
                @Override
                public void notify(IPrefsChangedListener listener) {
                    listener.onChange(key, value);
                }
            });
        }

        return result;
    }

    private static boolean isSupportedClassType(Object obj) {
        // String and wrapper values must match the class exactly. For lists only the first element
        // is checked, and map contents are not checked at all.
        return obj!= null && (obj.getClass().equals(String.class) || isWrapperType(obj.getClass()) ||
                (obj instanceof List && (((List) obj).isEmpty() || ((List) obj).get(0) instanceof String))
                || obj instanceof Map);
    }


    private static boolean isWrapperType(Class<?> clazz) {
        return WRAPPER_TYPES.contains(clazz);
    }

    private static Set<Class<?>> getWrapperTypes() {
        Set<Class<?>> ret = new HashSet<Class<?>>();
        ret.add(Boolean.class);
        ret.add(Integer.class);
        ret.add(Long.class);
        ret.add(Float.class);
        ret.add(Double.class);
        return ret;
    }

    private void setInternal(final String key, final Object value) {
        synchronized (dataMapLock) {
            setInternalHelper(dataMap, key, value, USER_CHANGE_VERSION);
        }
    }

    /**
     * The method handles prefs saving internal flow. A key of flat style (key1.key2....) is split into nested maps,
     * which are created when missing; the value itself is stored as a list of [value, version].
     *
     * @param map - the current leveled Map (can be the original datamap or it could contain more levels)
     * @param key - current lookup key
     */
    @SuppressWarnings("unchecked,rawtypes") //this method handles the raw types (Map\List) of the values from Json serialization
    private void setInternalHelper(Map<String, Object> map, String key, Object value, double version) {

        // For example, "a.b.c" walks or creates map "a", then map "b", and stores [value, version]
        // under "c". If a middle level holds a leaf, InputMismatchException is thrown.
        if (isMapNameAvailable(key)) { //we are on an map - so map this map or create it and get inside
            String key2 = getFirstMapName(key);
            if (!map.containsKey(key2)) {
                map.put(key2, new HashMap<String, List>());
            }

            //get the inner map
            String key3 = cutOutFirstMapName(key);
            Object map2 = map.get(key2);
            if (map2 instanceof Map) {
                setInternalHelper((Map)map2, key3, value, version);
            }
            else {
                throw new InputMismatchException("Trying to set a value to an invalid key: key=" + key);
            }
        }
        else { //key
            //save the value in the list, along with the version.
            List list = new ArrayList(2);
            list.add(value);
            list.add(Double.valueOf(version));
            // This replaces any existing entry of that name, including a nested map.
            map.put(key, list);
        }
    }

    /**
     * Retrieves a value from the stored map, using a key of flat style (key1.key2....) if it exist.
     * the method will parse the map and get the fitted object, it could be an original stored value or is a nested map
     * for more levels quered.
     *
     * @param map - the current leveled Map (can be the original datamap or it could contain more levels)
     * @param key - current lookup key
     * @return - the stored value, or null if it was not found
     */
    @SuppressWarnings("unchecked,rawtypes") //this method handles the raw types (Map\List) of the values from Json serialization
    private Object getInternal(Map<String, Object> map, String key) {

        Object result;
        // Returns null for a missing path, or when a middle level holds a leaf instead of a map.
        if (isMapNameAvailable(key)) { //more levels to access - > get the inner map
            String key2 = getFirstMapName(key);
            if (map.containsKey(key2)) {
                Object map2 = map.get(key2);
                //get the inner map and start from it using recursion
                String key3 = cutOutFirstMapName(key);
                result = map2 instanceof Map ? getInternal((Map)map2, key3) : null;
            }
            else {
                result = null;
            }
        }
        else { //key
            Object obj = map.get(key);
            //get the real value -> stored as list[ Value , version]
            result = obj instanceof List && ((List)obj).size() > 0 ? ((List)obj).get(0) : null;
        }

        return result;
    }

    private boolean isMapNameAvailable(String key) {
        // Keys with a dot are always split into levels. For example, "a." resolves to leaf ""
        // inside map "a".
        return key.contains(DELIMITER);
    }

    private String getFirstMapName(String key) {
        return key.substring(0, key.indexOf(DELIMITER));
    }

    private String cutOutFirstMapName(String key) {
        return key.substring(key.indexOf(DELIMITER) + 1, key.length());
    }

    /**
     * ---------- ITSOBaseDBObject interface methods implementation --------------
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        synchronized (dataMapLock){
            if (map != null) {
                // The given map is adopted without copying, so later sets change it too.
                dataMap = map;
            }
            else {
                dataMap = new HashMap<>();
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        synchronized (dataMapLock){
            // This is a shallow copy, so nested maps and leaf lists stay shared with the live
            // data.
            return new HashMap<>(dataMap);
        }
    }

    /**
     * The id comes from getObjectId in the subclass and cannot be set.
     */
    @Override
    public void setObjectId(String objId) {
        //not supported method
    }


    @Override
    public void setLastUserInteractionTime(long timestamp) {
        //not supported method
    }

    @Override
    public long getLastUserInteractionTime() {
        // -1 means this value is not tracked.
        return -1;
    }

    @Override
    public long getCreationTime() {
        return -1;
    }

}
