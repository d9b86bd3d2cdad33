/*
 * Reads, appends to, sizes, deletes and zips one file held under a named folder in the system base
 * folder. The folder and file names are set by the constructor or, once only, by the setters; each
 * operation then resolves them to a File and acts on it. Output paths are created on demand, with
 * missing folders and an empty file made first, while input paths are never created. Any method
 * returns null, zero or false, or does nothing, when either name is null or storage is reported
 * unavailable.
 */
package com.intel.wearable.platform.timeiq.common.storage.file;

import com.intel.wearable.platform.timeiq.common.externallibs.IFileUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.system.SystemUtilsHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileStreamManager {
    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = FileStreamManager.class.getSimpleName();
    /**
     * Encoding passed to each write of text to the file.
     */
    private final static String FILE_ENCODING = "UTF-8";

    // input
    private String m_dirName;
    private String m_fileName;
    /**
     * Cached by getFileInputStream, so every caller shares one stream over the input file.
     */
    FileInputStream fileInputStream = null;

    /**
     * Resolved once in the constructor, so the class factory must already have an IFileUtils
     * registered when an instance is built.
     */
    private final IFileUtils m_fileUtils;

    public FileStreamManager(String m_dirName, String m_fileName) {
        super();
        this.m_dirName = m_dirName;
        this.m_fileName = m_fileName;
        m_fileUtils = ClassFactory.getInstance().resolve(IFileUtils.class);
    }

    public FileStreamManager() {
        this(null, null);
    }

    public String getDirName() {
        return m_dirName;
    }

    public String getFileName() {
        return m_fileName;
    }

    public void setDirName(String m_dirName) {
        // The name can be set only while it is still null; once set, later calls are ignored.
        if (this.m_dirName == null) {
            this.m_dirName = m_dirName;
        }
    }

    public void setFileName(String m_fileName) {
        if (this.m_fileName == null) {
            this.m_fileName = m_fileName;
        }
    }

    public FileInputStream getFileInputStream() {
        // The stream is opened lazily and kept; after a failed open the field stays null, so the
        // next call tries again.
        if (fileInputStream == null) {
            File inputFile = getInputFile(m_dirName, m_fileName);
            // A null file means a name is missing, storage is unavailable or the folder does not
            // exist; a missing file itself gives a non-null File and fails at the open below.
            if (inputFile == null) {
                TSOLogger.get().e(TAG, "failed reading input file: " + m_fileName);
                return null;
            }
            try {
                fileInputStream = new FileInputStream(inputFile);
                TSOLogger.get().d(TAG, "File input stream set to " + m_fileName);
            } catch (FileNotFoundException e) {
                TSOLogger.get().e(TAG, "failed reading input file: " + m_fileName, e);
            }
        }
        return fileInputStream;
    }

    public File getOutputFile() {
        return getOutputFile(m_dirName, m_fileName);
    }

    public void closeOutputStream() {
        return;
    }

    public long getFileSizeInBytes() throws IOException {
        long size = 0;
        File outputFile = getOutputFile();
        if (outputFile != null) {
            // Reading the size goes through getOutputFile, which creates an empty file if none
            // exists, so a missing file reports its size after creation.
            size = m_fileUtils.sizeOf(outputFile);
        }
        return size;
    }

    public void deleteFile() {

        // Resolving through the output path creates the folder and an empty file when missing, so
        // the delete then removes that file.
        File file = getOutputFile(m_dirName, m_fileName);
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Copies the file into a sibling archive named after it with ".zip" added, holding one entry
     * with the file's own name. It returns true only when the whole copy finishes; a failing write
     * or read throws IOException out after both streams are closed.
     */
    public boolean zipFile() throws IOException {
        boolean bRet = false;
        // The marker line is added to the file itself before it is archived, so the archive ends
        // with it.
        write("------------------------------------------------- ARCHIVING -------------------------------------------------");
        // Going through getOutputFile creates an empty archive file first; FileOutputStream then
        // overwrites any earlier archive.
        File outputFile = getOutputFile(m_dirName, m_fileName + ".zip");
        if (outputFile != null) {
            ZipOutputStream zipStream = null;
            BufferedInputStream sourceStream = null;
            try {
                zipStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
                if (zipStream != null) {
                    byte data[] = new byte[128 * 1024]; // 128k buffer
                    int count;
                    File inputFile = getInputFile(m_dirName, m_fileName);
                    sourceStream = new BufferedInputStream(new FileInputStream(inputFile), data.length);
                    ZipEntry entry = new ZipEntry(inputFile.getName());
                    zipStream.putNextEntry(entry);
                    // Copies in chunks of up to the buffer size until read returns -1 at end of
                    // file, writing only the count actually read.
                    while ((count = sourceStream.read(data, 0, data.length)) != -1) {
                        zipStream.write(data, 0, count);
                    }
                    bRet = true;
                }
            } finally {
                // The source is closed before the zip stream, and both are closed even when the
                // copy throws; closing the zip stream completes the archive.
                if (sourceStream != null)
                    sourceStream.close();
                if (zipStream != null)
                    zipStream.close();
            }
        }
        return bRet;
    }

    public void write(final String logMsg) throws IOException {
        File outputFile = getOutputFile();
        if (outputFile != null) {
            // Each message goes to the output path, so the file and its folder exist before
            // writing; nothing is written when that path cannot be resolved.
            m_fileUtils.write(outputFile, logMsg, FILE_ENCODING, true);
        }
    }

    /**
     * Builds the path under the system base folder without creating anything, and returns it even
     * when the file is absent, only logging that case; null means a name is missing, storage is
     * unavailable or the folder is missing.
     */
    private File getInputFile(String dirName, String fileName) {

        File file = null;

        if (dirName != null && fileName != null && SystemUtilsHelper.isStorageDiskAvailable()) {

            File currDir = new File(SystemUtilsHelper.getSystemBaseFolder(), dirName);

            if (currDir.exists()) {
                file = new File(currDir.getPath(), fileName);
                if (!file.exists()) {
                    TSOLogger.get().e(TAG, "could not find file: " + fileName);
                }
            } else {
                TSOLogger.get().e(TAG, "could not find directory: " + dirName);
            }
        }

        return file;
    }

    /**
     * Unlike the input path, this creates the folder chain and an empty file when they are
     * missing. If folder creation fails, null is returned; if file creation fails or throws, the
     * error is logged and whatever File was built so far is returned.
     */
    private File getOutputFile(String dirName, String fileName) {

        File file = null;

        if (dirName != null && fileName != null && SystemUtilsHelper.isStorageDiskAvailable()) {
            try {
                File currDir = new File(SystemUtilsHelper.getSystemBaseFolder(), dirName);

                if (currDir.exists() || currDir.mkdirs()) {

                    file = new File(currDir.getPath(), fileName);
                    if (!file.exists()) {
                        if (!file.createNewFile()) {
                            TSOLogger.get().e(TAG, "could not create file: " + fileName);
                        }
                    }
                }
            } catch (Exception e) {
                TSOLogger.get().e(TAG, "failed to create file: " + fileName, e);
            }
        }

        return file;
    }
}
