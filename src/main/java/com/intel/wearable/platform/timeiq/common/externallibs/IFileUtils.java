/*
 * Declares file helpers for reading, writing, copying, measuring and deleting files and
 * directories. The read, write and copy methods declare IOException, while the delete and size
 * methods report their outcome only through return values.
 */
package com.intel.wearable.platform.timeiq.common.externallibs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

public interface IFileUtils {

    /**
     * Takes the encoding as a charset name string, whereas the read methods take a Charset object.
     */
    void writeStringToFile(File file, String lines, String encoding) throws IOException;

    String readFileToString(File file, Charset charset) throws IOException;

    boolean deleteDirectory(File fileHandle);

    List<String> readLines(File file) throws IOException;

    List<String> readLines(File file, Charset charset) throws IOException;

    void copyFile(File srcFile, File destFile) throws IOException;

    void write(File file, CharSequence data, String encoding, boolean append) throws IOException;

    void writeStringToFile(File file, String data, String encoding, boolean append) throws IOException;

    long sizeOf(File directory);

    boolean deleteAll(File directory);

}
