/*
 * Keeps static name lists for the repository files: class names whose ".repo" files make up the
 * full set, files to keep on replay, and files to clear. The static initializer fills these lists
 * once, and the getters hand out the same list objects, so any change a caller makes is seen by
 * every later caller.
 */
package com.intel.wearable.platform.timeiq.common.db;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines DBs that are used by the system.
 */
public abstract class DBConfig {

    private static final String FILE_EXTENSION = ".repo";
    public static final String PREFS_FILENAME = "UserPrefs.dat";
    public static final String VERSION_FILENAME = "Version.dat";
    private static List<String> s_repoClassesList = new ArrayList<>();
    private static List<String> s_repoKeepOnReplayList = new ArrayList<>();
    private static List<String> s_repoClearDBList = new ArrayList<>();
    static {
        s_repoClassesList.add("DBWifiSignature");
        s_repoClassesList.add("FuseSensorData");
        s_repoClassesList.add("EventIdManagerPersistanceData");
        s_repoClassesList.add("EventsManagerPersistenceData");

        s_repoKeepOnReplayList.add(PREFS_FILENAME);
        s_repoKeepOnReplayList.add("ManualPlace" + FILE_EXTENSION); //keep manual places on replay

        s_repoClearDBList.add("motMemory.dump");
        s_repoClearDBList.add("EventIdManagerPersistanceData" + FILE_EXTENSION);
        s_repoClearDBList.add("EventsManagerPersistenceData" + FILE_EXTENSION);
        s_repoClearDBList.add("PlaceTriggerInner" + FILE_EXTENSION);
    }

    /**
     * Builds a path from the class's simple name, for example DBWifiSignature.class gives
     * "/DBWifiSignature.repo". A null class gives null. Only this method adds the leading slash.
     */
    public static <T extends ITSOBaseDBObject> String getRepoFile(Class<T> t) {
        if (t != null) {
            return "/" + t.getSimpleName() + FILE_EXTENSION;
        }
        return null;
    }

    public static String[] getAllRepoFiles() {
        // The names are first copied into a new array, so appending the extension, as in
        // "FuseSensorData" becoming "FuseSensorData.repo", leaves the stored list unchanged.
        String[] arr = s_repoClassesList.toArray(new String[s_repoClassesList.size()]);
        for (int i = 0; i < arr.length; i++) {
            arr[i] += FILE_EXTENSION;
        }
        return arr;
    }

    /**
     * This returns the shared list itself, not a copy.
     */
    public static List<String> getClearDBList() {
        return s_repoClearDBList;
    }

    public static List<String> getKeepOnReplayDBList() {
        return s_repoKeepOnReplayList;
    }
}
