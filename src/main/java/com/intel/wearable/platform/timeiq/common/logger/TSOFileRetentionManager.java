/*
 * Trims a folder of files matched by a name fragment, and their .zip variants, back under a byte
 * budget by deleting the oldest ones, and returns a timestamped text report of what it did.
 * deleteOldFilesIfNeeded drives each run. It resets the shared StringBuilder and timestamp and
 * allows one real check per minute. It then calls calculateCurrentSize(true), which reloads
 * allFiles through getAllFiles sorted newest first, and pops files off the end of that list,
 * recounting after each one, until the total drops to the post-delete limit. The helpers all
 * append to the same builder, so they only produce a report inside a run.
 */
package com.intel.wearable.platform.timeiq.common.logger;

import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.places.utils.PlacesUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Handle old files deletions from a certain folder if needed, based on the given max total size and
 * max total size after deletion, will delete the older files and keep the latest.
 */
public class TSOFileRetentionManager {


    private static final String TAG = "RET_TSOFileRetentionManager";

    /**
     * Both limits are held in bytes, converted once in the constructor. A run only proceeds when
     * maxSizeInBytes is strictly greater than maxSizePostDeleteInBytes, so deletion starts above
     * the first limit and stops at the second.
     */
    protected long maxSizeInBytes;
    protected long maxSizePostDeleteInBytes;
    /**
     * Sum from the latest calculateCurrentSize call, filled from a long byte count.
     */
    private double currentTotalSize;
    /**
     * Newest-first list set by getAllFiles and shrunk from the end by the deletion loop, so
     * calculateCurrentSize(false) needs an earlier detailed call to have set it.
     */
    protected ArrayList<File> allFiles;
    /**
     * Two decimal places, e.g. 1.5 is printed as 1.50.
     */
    private NumberFormat formatter = new DecimalFormat("#0.00");
    /**
     * Zero means the first call always passes the one-minute throttle.
     */
    private long lastCheckTime = 0;
    /**
     * Set once per run and prefixed to every report line, so all lines of one run show the same
     * time.
     */
    private String timestamp;
    /**
     * Recreated at the start of each deleteOldFilesIfNeeded call; every helper appends here.
     */
    protected StringBuilder stringBuilder;
    private static final int MAX_NUMBER_OF_FILES_DETAILS_TO_PRINT = 10;
    private static final long MINIMAL_TIME_BETWEEN_CHECKS = 60 * 1000; //in ms - one minute
    private String fileStr;

    public TSOFileRetentionManager(String fileStr, long maxSizePostDeleteInMB, long maxSizeInMB) {
        this.fileStr = fileStr;
        this.maxSizePostDeleteInBytes = PlacesUtil.convertSizeInMBToBytes(maxSizePostDeleteInMB);
        this.maxSizeInBytes = PlacesUtil.convertSizeInMBToBytes(maxSizeInMB);
        this.lastCheckTime = 0;
    }


    /**
     * Runs one retention pass and returns the report text. When the two limits are misconfigured,
     * it reports the problem and returns without touching any file.
     */
    public String deleteOldFilesIfNeeded() {
        long now = System.currentTimeMillis();
        timestamp = PlacesTimeFormatUtil
                .convertTimeStampToDateString(now, DateFormatType.FULL);
        stringBuilder = new StringBuilder();
        // With lastCheckTime at 1,000,000 ms, calls are ignored until now exceeds 1,060,000.
        // lastCheckTime is updated before any work, so a run that stops on bad limits still counts
        // as a check.
        if (now > lastCheckTime + MINIMAL_TIME_BETWEEN_CHECKS) {
            lastCheckTime = now;
            stringBuilder.append(
                    buildNewLineForLog(
                            "~~~~~~~ Starting old " + fileStr + " files deletion process ~~~~~~~"));
            stringBuilder.append(
                    buildNewLineForLog("maxSizeInMB = " + PlacesUtil
                            .convertSizeInBytesToMB(maxSizeInBytes) + " maxSizePostDeleteInMB = "
                            + PlacesUtil.convertSizeInBytesToMB(maxSizePostDeleteInBytes)));
            if (maxSizeInBytes <= maxSizePostDeleteInBytes) {
                stringBuilder.append(buildNewLineForLog(
                        "ERROR: maxSizeInMB must be larger than maxSizePostDeleteInBytes! This is " +
                                "buildPrefs issue!! Cannot delete old files"));
                stringBuilder.append(buildNewLineForLog(
                        "~~~~~~~ deleteOldFilesIfNeeded failed due to wrong build prefs ~~~~~~~"));
                return stringBuilder.toString();
            }
            // Detailed mode reloads allFiles from disk, so each run sees files created since the
            // previous one.
            calculateCurrentSize(true);
            if (currentTotalSize > maxSizeInBytes) {
                // A lone file is never deleted, however large the total.
                if (allFiles.size() == 1) {
                    stringBuilder.append(buildNewLineForLog(
                            "~~~~~~~ Found only one file, not deleting any files ~~~~~~~"));
                } else {
                    int successfullyDelete = 0;
                    int deleteTried = 0;
                    //remove oldest files until the max size reduced to acceptable limit
                    while (allFiles.size() > 1 && currentTotalSize > maxSizePostDeleteInBytes) {
                        // The last element is the oldest because of the newest-first sort.
                        File targetFile = allFiles.get(allFiles.size() - 1);
                        // Taken out of the list before deleting, so the recount below leaves it
                        // out whether or not delete succeeds.
                        allFiles.remove(allFiles.size() - 1);
                        if (targetFile != null) {
                            boolean deleteResult = targetFile.delete();
                            deleteTried++;
                            stringBuilder.append(buildNewLineForLog("Deleting the file " + targetFile
                                    .getName() + " returned " + deleteResult));
                            if (deleteResult) {
                                ++successfullyDelete;
                            }
                        }
                        // The non-detailed recount sums the shortened list without rereading the
                        // folder.
                        calculateCurrentSize(false);
                    }
                    stringBuilder.append(buildNewLineForLog(
                            "~~~~~~~ End of old " + fileStr + " files deletion process, successfully " +
                                    "deleted " + successfullyDelete + " of " + deleteTried + " ~~~~~~~"));
                }
            } else {
                stringBuilder
                        .append(buildNewLineForLog("~~~~~~~ No need to delete " + fileStr + " files ~~~~~~~"));
            }
        } else {
            stringBuilder.append(buildNewLineForLog(
                    "~~~~~~~ deleteOldFilesIfNeeded was called less than one minute after last " +
                            "check (" + PlacesTimeFormatUtil.convertTimeStampToDateString(lastCheckTime) + "), " +
                            "ignoring ~~~~~~~"));
        }

        return stringBuilder.toString();
    }

    /**
     * calculates the total size in bytes of all files matching fileStr
     *
     * @param detailed reload the files list and log more details on each file
     */
    protected void calculateCurrentSize(boolean detailed) {
        stringBuilder.append(buildNewLineForLog("Calculating total size of " + fileStr + " files."));
        if (detailed) {
            getAllFiles();
            stringBuilder.append(buildNewLineForLog("found the following files:"));
        }
        long totalBytes = 0;

        for (File file : allFiles) {
            // A file whose length throws SecurityException is reported and left out of the sum.
            try {
                totalBytes += file.length();
                // Per-file lines are printed only in detailed mode and only when fewer than
                // MAX_NUMBER_OF_FILES_DETAILS_TO_PRINT files exist.
                if (detailed && allFiles.size() < MAX_NUMBER_OF_FILES_DETAILS_TO_PRINT) {
                    String extraSize = "";
                    // Files under 1 MB also get a KB figure, e.g. 1536 bytes adds (1.50 KB).
                    if (PlacesUtil.convertSizeInBytesToMB(file.length()) < 1) {
                        extraSize = "(" + formatter.format(convertSizeInBytesToKB(file.length())) + " KB)";
                    }
                    stringBuilder.append(buildNewLineForLog(file.getName() + " | " +
                            formatter.format(PlacesUtil.convertSizeInBytesToMB(file.length())) + " MB " +
                            extraSize + "| last modified: " +
                            PlacesTimeFormatUtil.convertTimeStampToDateString(file.lastModified())));
                }
            } catch (SecurityException e) {
                stringBuilder.append(buildNewLineForLog("Failed to get file size on " + file.getName()));
            }
        }
        currentTotalSize = totalBytes;
        String extraSize = "";
        if (PlacesUtil.convertSizeInBytesToMB(totalBytes) < 1) {
            extraSize = "( " + formatter.format(convertSizeInBytesToKB(totalBytes)) + " KB)";
        }
        if (allFiles.size() > MAX_NUMBER_OF_FILES_DETAILS_TO_PRINT) {
            stringBuilder.append(buildNewLineForLog(
                    "More then " + MAX_NUMBER_OF_FILES_DETAILS_TO_PRINT +
                            " files found, existing files details not logged"));
        }
        stringBuilder.append(buildNewLineForLog("Found " + allFiles.size() + " files, total size is " +
                formatter.format(PlacesUtil.convertSizeInBytesToMB(currentTotalSize)) + " MB " + extraSize));
    }

    /**
     * get a list of all matching files in {@link SystemUtilsHelper#getUserBaseFolder()}
     * (including their zipped versions)
     *
     * @return list of all files
     */
    protected ArrayList<File> getAllFiles() {
        // A fresh list on each call, so allFiles is non-null afterwards even when the folder
        // cannot be read.
        allFiles = new ArrayList<>();
        try {
            File folder = SystemUtilsHelper.getUserBaseFolder();
            if (folder.canRead() && folder.exists() && folder.isDirectory()) {
                allFiles
                        .addAll(PlacesUtil.retrieveFilteredFiles(folder, fileStr));
                // Zipped archives are collected alongside the plain files so they count toward the
                // same budget.
                allFiles.addAll(
                        PlacesUtil.retrieveFilteredFiles(folder, fileStr + ".zip"));
                allFiles = sortFilesArrayByLastChangedTime(allFiles);
            } else {
                stringBuilder.append("folder not exist or can't be read :" + folder);
            }
        } catch (Exception e) {
            stringBuilder.append("Failed on getFolderFilesList");
            // Each stack frame goes into the report as its own timestamped line.
            printStackTraceAsString(e);
        }
        return allFiles;
    }

    /**
     * sort from latest to oldest
     */
    protected ArrayList<File> sortFilesArrayByLastChangedTime(ArrayList<File> allFiles) {
        Collections.sort(allFiles,
                new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        // Arguments are swapped so larger lastModified values come first.
                        // Collections.sort is stable, so files with equal times keep their listed
                        // order.
                        Long l1 = ((File) o2).lastModified();
                        Long l2 = ((File) o1).lastModified();
                        return l1.compareTo(l2);
                    }
                }
        );
        return allFiles;
    }

    private double convertSizeInBytesToKB(long size) {
        // Divides by 1024, so 2048 bytes gives 2.0.
        return (double) size / 1024;
    }

    private String buildNewLineForLog(String text) {
        return timestamp + "> " + text + "\n";
    }

    private void printStackTraceAsString(Throwable e) {
        for (StackTraceElement element : e.getStackTrace()) {
            stringBuilder.append(buildNewLineForLog(element.toString()));
        }
    }
}
