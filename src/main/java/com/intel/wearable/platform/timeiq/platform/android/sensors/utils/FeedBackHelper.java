/*
 * Gathers log, statistics and database files from the user folder, packs them into one zip archive
 * and opens an email chooser with that archive attached. sendAndroidFeedbackMail drives the flow.
 * It clears the previous archive folder, then getFilesForFeedback collects files, wiping and
 * refilling a per-file zip folder as it compresses large files one by one. zip packs the result,
 * and a FileProvider URI hands the archive to the mail app. The static message body is built on
 * first use and reused by later instances. deleteAllLogs is a separate cleanup of the "_tso.log"
 * files.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.core.config.EnvType;
import com.intel.wearable.platform.timeiq.common.externallibs.IFileUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.common.storage.db.IDbManager;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;
import com.intel.wearable.platform.timeiq.common.system.device.IDeviceInfo;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.places.utils.PlacesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;

public class FeedBackHelper {


    public static final String ZIP_DIR = "/zip";
    private static final String ZIP_FILE_NAME = "feedback";
    private static final String ZIPPED_FILE_EXTENSION = ".zip";
    /**
     * One tenth of what PlacesUtil gives for 1 MB. Unzipped files this size or larger are
     * compressed on their own before being attached.
     */
    private static final long MAX_SIZE_FOR_UNZIPPED_FILES_IN_BYTES = (PlacesUtil.convertSizeInMBToBytes(1l) / 10l);
    public static final int DEFAULT_NUMBER_OF_FILES_TO_RETRIEVE_FOR_FEEDBACK = 5;
    public static final int DEFAULT_NUMBER_OF_ZIPPED_FILES_TO_RETRIEVE_FOR_FEEDBACK = 10;
    public static final int DEFAULT_MAX_SIZE_OF_ZIPPED_FILES_IN_MB_TO_RETRIEVE_FOR_FEEDBACK = 10;

    /**
     * Static, so the body built by the first send in the process, including its user name, is
     * reused by every later instance.
     */
    private static String m_defaultMessageBody;

    /**
     * The folder under the external base folder that holds the combined archive. It is wiped at
     * the start of each send.
     */
    private final File EXTERNAL_STORAGE_DIRECTORY_FOR_ZIP_FEEDBACK;
    private static final String TAG = FeedBackHelper.class.getSimpleName();
    private IAuthorizationManager m_authMgr;
    private IDeviceInfo deviceInfo;
    private Context m_context;
    private IFileUtils m_fileUtils;
    private final IBuildPrefs m_buildPrefs;
    private final IDbManager m_dbManager;

    /**
     * Resolves all collaborators from ClassFactory at construction, so the factory must already
     * hold bindings for them.
     */
    public FeedBackHelper(Context context){
        m_context = context;
        EXTERNAL_STORAGE_DIRECTORY_FOR_ZIP_FEEDBACK = new File(SystemUtilsHelper.getSystemExternalBaseFolder(), "/feedback");
        m_fileUtils = ClassFactory.getInstance().resolve(IFileUtils.class);
        m_authMgr = ClassFactory.getInstance().resolve(IAuthorizationManager .class);
        deviceInfo = ClassFactory.getInstance().resolve(IDeviceInfo.class);
        m_buildPrefs = ClassFactory.getInstance().resolve(IBuildPrefs.class);
        m_dbManager  = ClassFactory.getInstance().resolve(IDbManager.class);

    }

    public void sendAndroidFeedbackMail(String subject, String message, String[] aEmailsToSendTo, int maxFiles, int maxZippedFiles, int maxZippedSizeMb, Context context){

        // The body is built only once, so later changes to user or device info do not show up in
        // mails.
        if (m_defaultMessageBody == null){
            m_defaultMessageBody = createMessageBody();
        }
        // Removes the archive from the last send before a new one is written into the same folder.
        clearPreviousFeedbackFiles();
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/html");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailsToSendTo);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, createMessageSubject(subject));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message + "\n\n" + m_defaultMessageBody);

        ArrayList<Uri> uris = new ArrayList<>();
        // The three limits are passed straight through: counts per file pattern, plus a size cap
        // in MB for the already-zipped logs.
        ArrayList<File> files= getFilesForFeedback(maxFiles, maxZippedFiles, maxZippedSizeMb);
        try {
            // Returns null when the feedback folder cannot be found or created. In that case, and
            // on IOException, the mail is still sent, just without an attachment.
            File dummyLogFile = zip(files);
            if(dummyLogFile != null){
                // FileProvider needs an authority that matches a declared provider, otherwise
                // getUriForFile throws IllegalArgumentException. The authority here is the app
                // package name plus a fixed suffix.
                Uri path1 = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".com.intel.wearable.platform.timeiq", dummyLogFile);
                uris.add(path1);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        if(uris.size() > 0) {
            emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
            // The mail app gets read access to the content URI only through this grant flag.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startMailer(emailIntent, "Sent from Places SDK",false);

    }

    /**
     * Builds lines for user name, SDK version, manufacturer, model and OS version with its
     * incremental build in parentheses, ending with a blank line so it separates cleanly from what
     * follows.
     */
    public String createMessageBody(){

        StringBuilder sb = new StringBuilder();
        sb.append("UserName: ").append(m_authMgr.getUserInfo().getUserName()).append("\n");
        sb.append("Device SDK version: ").append(deviceInfo.getDeviceSDKVersion()).append("\n").
                append("Manufacturer: ").append(deviceInfo.getManufacturer()).append("\n").
                append("Device Model: ").append(deviceInfo.getDeviceModel()).append("\n").
                append("OS Version: ").append(deviceInfo.getOSVersion()).append(" (").
                append(deviceInfo.getOSVersionIncremental()).append(")").
                append("\n\n");
        return sb.toString();

    }

    public String createMessageSubject(String subject){

        String versionName="";
        try {
            // If the package lookup fails, versionName stays empty, so the subject reads "subject
            // ( label)".
            versionName = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();

        // Produces "subject (version label)", where the label after the version name is a fixed
        // literal.
        sb.append(subject).append(" (").append(versionName).append(" ").append("2018-06-06").append(")");
        return sb.toString();

    }

    /**
     * With onlyGmail set, the last matching Gmail activity found wins and the intent goes straight
     * to it. Otherwise, or when none matches, a chooser titled customTitle wraps the intent.
     */
    private void startMailer(Intent intent, String customTitle, boolean onlyGmail) {
        ResolveInfo chosenInfo = null;
        PackageManager pm = m_context.getPackageManager();
        List<ResolveInfo> availableApps = pm.queryIntentActivities(intent, 0);
        if (onlyGmail) {
            for (ResolveInfo info : availableApps) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    chosenInfo = info;
                }
            }
        }
        if (chosenInfo != null) {
            intent.setClassName(chosenInfo.activityInfo.packageName, chosenInfo.activityInfo.name);
        } else {
            intent = Intent.createChooser(intent, customTitle);
        }

        // m_context may not be an Activity. Starting an activity from a non-activity context needs
        // FLAG_ACTIVITY_NEW_TASK, and the flag is added to whichever intent is actually started.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_context.startActivity(intent);

    }

    /**
     * Writes all the files into one new archive in the external feedback folder and returns it, or
     * returns null when that folder is absent and cannot be created.
     */
    public File zip(ArrayList<File> files) throws IOException {

        File tmpFile = null;

        if (EXTERNAL_STORAGE_DIRECTORY_FOR_ZIP_FEEDBACK.exists() || EXTERNAL_STORAGE_DIRECTORY_FOR_ZIP_FEEDBACK.mkdirs()) {

            String currentDateAndTime = PlacesTimeFormatUtil.convertTimeStampToDateString(System.currentTimeMillis());
            int attempt = 0;

            while (true) {
                try {
                    // Tries feedback_T.zip, then feedback_T_1.zip, feedback_T_2.zip and so on,
                    // where T is the formatted current time. createNewFile returns false when the
                    // name exists, which moves to the next suffix.
                    tmpFile = new File(EXTERNAL_STORAGE_DIRECTORY_FOR_ZIP_FEEDBACK, ZIP_FILE_NAME + "_" + currentDateAndTime + (attempt == 0 ? "" : "_" + attempt) + ZIPPED_FILE_EXTENSION);
                    if (tmpFile.createNewFile()) {
                        break;
                    }
                    attempt++;

                } catch (Exception e) {
                    TSOLogger.get().e(TAG, "Failed to write to external storage: " + e.getMessage(), e);
                    break;
                }
            }

            // The buffer is 131072 bytes (128 KiB), used both for reading each source and for
            // copying it into the zip.
            compressFile(files, tmpFile, 1024 * 128);

        }else{
            TSOLogger.get().e("TEMP", "Failed to find dir");
        }

        return tmpFile;
    }

    /**
     * Public variant that names the archive feedback_<timestamp> in the user zip folder rather
     * than the external feedback folder.
     */
    public File zipInternal(Collection<File> files) throws IOException {
        String currentDateAndTime = PlacesTimeFormatUtil.convertTimeStampToDateString(System.currentTimeMillis());
        return zipInternal(files, ZIP_FILE_NAME + "_" + currentDateAndTime);
    }

    private File zipInternal(Collection<File> files, String fileName) throws IOException {

        File tmpFile = null;
        // Null when the user base folder cannot be read. Then nothing is created and null is
        // returned.
        File tmpDir = getZippedDirectory();
        if (tmpDir != null) {
            // mkdir's result is ignored. If the folder is missing afterwards, createNewFile throws
            // IOException, which reaches the caller.
            tmpDir.mkdir();
            int attempt = 0;
            while (true) {

                // The name comes from the source file: "a_tso.log" becomes "a_tso.zip".
                // If that name is already taken, a numeric suffix is added until one is free.
                tmpFile = new File(tmpDir, (attempt == 0 ? fileName : fileName + "_" + attempt) + ZIPPED_FILE_EXTENSION);
                if (tmpFile.createNewFile()){
                    break;
                }
                attempt++;
            }

            compressFile(files, tmpFile, 1024 * 128);
        }
        return tmpFile;
    }

    /**
     * The per-file zips live in "/zip" under the user base folder, the same folder
     * getFilesForFeedback scans.
     */
    private File getZippedDirectory() {
        File baseFolder = SystemUtilsHelper.getUserBaseFolder();
        if(baseFolder.canRead()){
            return new File(baseFolder, ZIP_DIR);
        }
        return null;
    }

    /**
     * Run at the start of each collection so per-file zips from an earlier send are not left
     * behind.
     */
    private void deleteZippedDirectory() {
        File baseFolder = getZippedDirectory();
        if(baseFolder != null){
            if(baseFolder.exists()){
                deleteRecursive(baseFolder);
            }
        }
    }

    /**
     * Children are removed first because File.delete fails on a directory that is not empty.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }

        fileOrDirectory.delete();
    }

    /**
     * Puts each file into the zip as a flat entry named by its file name alone. Any exception is
     * printed and swallowed, and the stream is closed in finally, so the caller gets the archive
     * as far as it was written.
     */
    private void compressFile(Collection<File> files, File tmpFile, int bufferSize) throws IOException {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));
        try {

            byte[] buffer = new byte[bufferSize];
            for (File file : files) {
                FileInputStream in = new FileInputStream(file);
                BufferedInputStream origin = new BufferedInputStream(in, bufferSize);
                try {
                    ZipEntry entry = new ZipEntry(file.getName());
                    zipOutputStream.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(buffer, 0, bufferSize)) != -1) {
                        zipOutputStream.write(buffer, 0, count);
                    }
                } finally {
                    // Closes each source even when copying fails, before the next file is opened.
                    origin.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            zipOutputStream.close();
        }
    }

    /**
     * Collects logs in order: zipped tso logs go to a side list, while the other patterns and the
     * database go to the main list. Large main-list files are then compressed one by one, and
     * finally zipped tso logs are added while the total stays under maxZippedSizeMb.
     */
    public ArrayList<File> getFilesForFeedback(int maxFiles, int maxZippedFiles, int maxZippedSizeMb){
        // Must run before zipLargeUnzippedFiles, which writes new per-file zips into the folder
        // this deletes.
        deleteZippedDirectory();
        ArrayList<File> filesList = new ArrayList<>();
        ArrayList<File> zippedFilesList = new ArrayList<>();
        // DEV is the fallback. A missing key or a value that EnvType.valueOf rejects with
        // IllegalArgumentException leaves env as DEV, which includes the extra files.
        EnvType env = EnvType.DEV;
        if(m_buildPrefs != null){
            if(m_buildPrefs.contains("STRING_ENV")){
                try{
                    env = EnvType.valueOf(m_buildPrefs.getString("STRING_ENV"));
                    TSOLogger.get().d(TAG, "getFilesForFeedback set env as " + env);
                } catch (Exception e){
                    TSOLogger.get().e(TAG, "getFilesForFeedback unable to get env", e);
                }
            }
        }
        try {
            File externalSDCard = SystemUtilsHelper.getUserBaseFolder();
            if (externalSDCard.canRead() && externalSDCard.exists() &&  externalSDCard.isDirectory()) {
                zippedFilesList.addAll(PlacesUtil.retrieveFilteredFiles(externalSDCard, "_tso.log.zip", maxZippedFiles));
                filesList.addAll(PlacesUtil.retrieveFilteredFiles(externalSDCard, "_tso.log", maxFiles));
                if(env.equals(EnvType.DEV) || env.equals(EnvType.PROD_DEV)) {
                    filesList.addAll(PlacesUtil.retrieveFilteredFiles(externalSDCard, "_sensorDump.log", maxFiles));
                    // These zipped sensor dumps go straight into the main list, so they count
                    // toward the size budget but are not limited by it.
                    filesList.addAll(PlacesUtil.retrieveFilteredFiles(externalSDCard, "_sensorDump.log.zip", maxZippedFiles));
                    filesList.addAll(PlacesUtil.retrieveFilteredFiles(externalSDCard, "_User_Input.log", maxFiles));
                    filesList.addAll(PlacesUtil.retrieveFilteredFiles(externalSDCard, "_sensorStats.csv", maxFiles));
                    filesList.addAll(PlacesUtil.retrieveFilteredFiles(externalSDCard, "_policyStats.csv", maxFiles));
                    filesList.addAll(PlacesUtil.retrieveFilteredFiles(externalSDCard, "_deviceState.csv", maxFiles));
                    filesList.addAll(PlacesUtil.retrieveFilteredFiles(externalSDCard, "_networkConsumption.csv", maxFiles));
                    filesList.addAll(getDbFile());
                }

                // Runs before the size budget is applied, so the budget counts the compressed
                // sizes of large logs.
                zipLargeUnzippedFiles(filesList);
                addZippedLogsUpToMaxSize(filesList,zippedFilesList, maxZippedSizeMb);
            }else{
                TSOLogger.get().e(TAG, "folder not exist or can't be read :" + externalSDCard);
            }

        } catch (Exception e) {
            // On any failure, the files gathered so far are returned.
            TSOLogger.get().e(TAG, "Failed on getExternalFolderFilesList", e);
        }
        return filesList;
    }

    /**
     * Rebuilds the list in its original order, swapping each large non-zip file for a one-entry
     * zip named after it. If zipping throws IOException, the original file is kept.
     */
    private void zipLargeUnzippedFiles(ArrayList<File> filesList) {
        ArrayList<File> zippedFilesList = new ArrayList<>();
        for(File item : filesList) {
            if (!item.getName().endsWith(ZIPPED_FILE_EXTENSION) && item.length() >= MAX_SIZE_FOR_UNZIPPED_FILES_IN_BYTES) {
                try {
                    zippedFilesList.add(zipInternal(Collections.singletonList(item), FilenameUtils.removeExtension(item.getName())));
                } catch (IOException e) {
                    zippedFilesList.add(item);
                    e.printStackTrace();
                }

            }else {
                zippedFilesList.add(item);
            }
        }
        filesList.clear();
        filesList.addAll(zippedFilesList);
    }

    /**
     * Adds zipped logs in list order while the new total in MB stays strictly below the limit, and
     * stops at the first one that does not fit. For example, with 9.5 MB already listed, a limit
     * of 10 and a next zip of 0.6 MB, the total would be 10.1, so nothing more is added, even
     * smaller later files.
     */
    private void addZippedLogsUpToMaxSize(ArrayList<File> filesList, ArrayList<File> zippedFileList, int maxSizeInMb){
        double currentSize = 0;
        for(File file : filesList){
            currentSize += file.length();
        }
        for(File file:zippedFileList){
            double sizeWithNewFile = PlacesUtil.convertSizeInBytesToMB(currentSize + file.length());
            if(sizeWithNewFile < maxSizeInMb){
                filesList.add(file);
                currentSize += file.length();
            }else{
                break;
            }
        }
    }

    /**
     * Returns a list of zero or one file. The path resolves to <data
     * dir>/data/<package>/databases/<user db name>.
     */
    public List<File> getDbFile() {
        String currentDbName = m_dbManager.getUserDbName();
        ArrayList<File> resultArray = new ArrayList<>();
        try {
            File data = Environment.getDataDirectory();
            String currentDBPath = File.separator + "data" + File.separator + m_context.getPackageName() + File.separator + "databases" + File.separator + currentDbName;
            File currentDB = new File(data, currentDBPath);

            // A missing database is only logged, and the empty list still goes back to the caller.
            if(currentDB.exists()) {
                resultArray.add(currentDB);
            } else{
                TSOLogger.get().e(TAG, "currentDB.exists() returned false, this should never happen");
            }
        }catch (Exception e){
            TSOLogger.get().e(TAG,"Unable to get DB", e);
        }
        return resultArray;
    }

    public void clearPreviousFeedbackFiles() {
        m_fileUtils.deleteAll(EXTERNAL_STORAGE_DIRECTORY_FOR_ZIP_FEEDBACK);
    }

    /**
     * Deletes the "_tso.log" matches in the user base folder, with no count limit, only when it is
     * a writable directory. Names that fail to delete are joined with commas (leaving a trailing
     * comma) and logged as a warning.
     */
    public void deleteAllLogs() {
        File baseFolder = SystemUtilsHelper.getUserBaseFolder();
        StringBuilder filesNotDeleted = new StringBuilder();
        if(baseFolder.isDirectory() && baseFolder.canWrite()) {
            List<File> filteredFiles = PlacesUtil.retrieveFilteredFiles(baseFolder, "_tso.log");
            for (File file : filteredFiles) {
                if (!file.delete()) {
                    filesNotDeleted.append(file.getName()).append(",");
                }
            }
        }
        TSOLogger.get().d(TAG, "deleteAllLogs - end");
        String notDeletedFilesList = filesNotDeleted.toString();
        if(notDeletedFilesList.length() > 0) {
            TSOLogger.get().w(TAG, "deleteAllLogs - could not delete: "+notDeletedFilesList);
        }
    }
}
