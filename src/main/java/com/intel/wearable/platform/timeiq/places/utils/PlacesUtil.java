/*
 * Helpers for gathering files from a directory: either suffix-matched files ordered newest first
 * (all of them, or capped at a count), or the repository database files plus the user preference
 * and user database files that exist there. It also converts between bytes and megabytes. It tags
 * places named home or work with the matching semantic tag, and looks up the home or work place
 * through the place repository, returning null when the lookup does not succeed.
 */
package com.intel.wearable.platform.timeiq.places.utils;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.db.DBConfig;
import com.intel.wearable.platform.timeiq.common.storage.db.IDbManager;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class PlacesUtil {

    private static final String TAG = PlacesUtil.class.getSimpleName();

    /**
     * Returns every file whose name ends with filterStr, newest first; the amount of 0 passed on
     * is ignored because retrieveAll replaces it with the full count.
     */
    public static ArrayList<File> retrieveFilteredFiles(File file, final String filterStr){
        return getFiles(file, filterStr, 0, true);
    }

    /**
     * Returns at most amount files, newest first; an amount of zero or less yields an empty list.
     */
    public static ArrayList<File> retrieveFilteredFiles(File file, final String filterStr, int amount){
        return getFiles(file, filterStr, amount, false);
    }

    private static ArrayList<File> getFiles(File file, final String filterStr, int amount, boolean retrieveAll) {
        ArrayList<File>files = new ArrayList<>();

		/* use an anonymous class to filter the files by suffix */
        File[] allFiles = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(filterStr);
            }
        });

        // listFiles returns null when the path is not a directory or cannot be read, which leads
        // to an empty list rather than an exception.
        if (allFiles != null) {
            // sort files by modify date, newest first
            Arrays.sort(allFiles, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Comparing o2 to o1 reverses the natural order, so a file modified at time
                    // 2000 sorts before one modified at 1000.
                    return Long.valueOf(o2.lastModified()).compareTo(o1.lastModified());
                }
            });

            if (retrieveAll) amount = allFiles.length;

            if (allFiles.length > 0) {
                for (int i = 0; i < allFiles.length && i < amount; i++) {
                    files.add(allFiles[i]);
                }
            }
        }
        return files;
    }

    public static ArrayList<File> retrieveDBFiles(File file,IDbManager dbManager ){
        ArrayList<File>files = new ArrayList<>();

        for (String s:DBConfig.getAllRepoFiles()) {
            // Skips the repository file used for WifiBaseSensorData; slashes are removed from both
            // sides so a leading separator does not prevent the match.
            if(s.replace("/","").equals(DBConfig.getRepoFile(WifiBaseSensorData.class).replace("/","")))
                    continue;
            // Repository names may carry slashes; stripping them leaves a bare name that is
            // resolved inside the given directory, and only files that already exist are added.
            String fileName = s.replace("/","");
            File repoFile = new File(file,fileName);
            if (repoFile.exists())
                files.add(repoFile);
        }

        // include the user preferences file as well
        File userPref = new File(file,"UserPrefs.dat");
        if (userPref.exists())
            files.add(userPref);

        // The user database file name is the manager's user db name with a .db suffix appended.
        File userDb = new File(file, dbManager.getUserDbName()+".db");
        if (userDb.exists())
            files.add(userDb);

        return files;
    }
    /**
     * Divides by 1,048,576, so 3,145,728 bytes gives 3.0.
     */
    public static double convertSizeInBytesToMB(double sizeInBytes){
        return sizeInBytes/ (1024.0*1024);
    }

    /**
     * Multiplies by 1,048,576 in long arithmetic, so 2 MB gives 2,097,152 bytes.
     */
    public static long convertSizeInMBToBytes(long sizeInB){
        return sizeInB*1024*1024;
    }

    /**
     * The match is exact but case-insensitive, so "Home" or "WORK" get tagged while "Home office"
     * does not; other names and a null name leave the existing tag unchanged.
     */
    public static void setTagForHomeWork(TSOPlace place) {
        if (place.getName() != null) {
            if (place.getName().equalsIgnoreCase("work")) {
                place.setSemanticTag(SemanticTag.PLACE_SEMATIC_WORK);
            } else if (place.getName().equalsIgnoreCase("home")) {
                place.setSemanticTag(SemanticTag.PLACE_SEMATIC_HOME);
            }
        }
    }

    /**
     * Returns null both when the repository returns no result and when the result reports failure.
     */
    public static TSOPlace getHome(IPlaceRepoModule placeRepoModule){
        ResultData<TSOPlace> tsoPlaceResultData = placeRepoModule.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_HOME);
        if (tsoPlaceResultData!=null && tsoPlaceResultData.isSuccess()){
            return  tsoPlaceResultData.getData();
        }
        return null;
    }

    /**
     * Same lookup as getHome, using the work tag instead.
     */
    public static TSOPlace getWork(IPlaceRepoModule placeRepoModule){
        ResultData<TSOPlace> tsoPlaceResultData = placeRepoModule.getPlaceBySemanticTag(SemanticTag.PLACE_SEMATIC_WORK);
        if (tsoPlaceResultData!=null && tsoPlaceResultData.isSuccess()){
            return  tsoPlaceResultData.getData();
        }
        return null;
    }

}
