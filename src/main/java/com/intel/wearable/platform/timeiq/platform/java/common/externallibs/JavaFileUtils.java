package com.intel.wearable.platform.timeiq.platform.java.common.externallibs;

import com.intel.wearable.platform.timeiq.common.externallibs.IFileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class JavaFileUtils implements IFileUtils {

    @Override
    public List<String> readLines(File file) throws IOException {
        // Reads with the platform default charset; use the Charset overload when the encoding must
        // be fixed.
        return FileUtils.readLines(file);
    }

    @Override
    public void write(File file, CharSequence data, String encoding, boolean append) throws IOException {
        FileUtils.write(file,data,encoding,append);
    }

    @Override
    public void writeStringToFile(File file, String data, String encoding, boolean append) throws IOException{
        FileUtils.writeStringToFile(file,data,encoding,append);
    }

    @Override
    public List<String> readLines(File file, Charset charset) throws IOException {
        return FileUtils.readLines(file,charset);
    }

    @Override
    public String readFileToString(File file,Charset charset) throws IOException {
        return FileUtils.readFileToString(file,charset);
    }

    @Override
    public void writeStringToFile(File file,String data,String encoding) throws IOException {
        FileUtils.writeStringToFile(file,data,encoding);
    }

    @Override
    public void copyFile(File source, File destination) throws IOException {
        FileUtils.copyFile(source,destination);
    }

    @Override
    public long sizeOf(File file) {
        // For a directory, sums the sizes of all files inside it recursively.
        return FileUtils.sizeOf(file);
    }

    /**
     * Returns true only when every file and the directory itself were removed; if any file stays,
     * the directory is kept.
     */
    @Override
    public boolean deleteDirectory(File directory) {
        // first delete all content inside the directory
        boolean allDeleteds = deleteAll(directory);

        //if there are items that were not deleted, it's probably because they are in use
        //so we cannot safely delete this directory

        // if all the directory content was deleted, try to delete the directory
        if (allDeleteds) {
            allDeleteds = directory.delete();
        }

        return allDeleteds;
    }

    @Override
    public boolean deleteAll(File directory) {
        boolean allDeleteds = true;
        // listFiles gives null when the path is not a directory or cannot be read, and then
        // nothing is deleted and true is returned.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // calling the external delete directory, to delete its content and itself
                    deleteDirectory(file);
                } else {
                    // The delete runs before the && check, so every file is still tried after an
                    // earlier failure.
                    allDeleteds = file.delete() && allDeleteds;
                }
            }
        }
        return allDeleteds;
    }
}
