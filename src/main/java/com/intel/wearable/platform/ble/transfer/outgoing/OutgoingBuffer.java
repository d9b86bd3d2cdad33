/*
 * Prepares a byte array for sending. The value is raw-deflate compressed at level 5 into a temp
 * file in the app cache directory, and length becomes the compressed size. openStream returns the
 * one open stream on that file, so every caller shares its read position. close closes that stream
 * and deletes the file.
 */
package com.intel.wearable.platform.ble.transfer.outgoing;

import android.content.Context;

import com.intel.wearable.platform.log.Logger;
import com.intel.wearable.platform.content.ContentException;
import com.intel.wearable.platform.content.ContentSource;
import com.intel.wearable.platform.content.ContentStateException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import lombok.SneakyThrows;

public class OutgoingBuffer extends ContentSource {

    private final Context context;
    private FileInputStream input;
    private File tempFile;

    public OutgoingBuffer(Context context, String channelId, ContentType contentType, byte[] value) {
        super(channelId, contentType);
        this.context = context;

        // Values over 4000 bytes are rejected before any file is created.
        if (value.length > 4000) {
            throw new ContentException();
        }

        compressToFile(channelId, new ByteArrayInputStream(value), value.length);
    }

    @SneakyThrows
    private void compressToFile(String channelId, InputStream inputStream, int length) {
        // Channel ids longer than 100 characters are rejected before the temp file is created.
        if (channelId.length() > 100) {
            throw new ContentStateException();
        }

        tempFile = File.createTempFile("transfer", ".tmp", context.getCacheDir());

        try (
                FileOutputStream output = new FileOutputStream(tempFile);
                DeflaterOutputStream defOut = new DeflaterOutputStream(output, new Deflater(5, true));
        ) {
            // Since length is at most 4000, a non-empty value fits in this buffer and is read in
            // one pass before the end of the stream.
            byte[] copyBuf = new byte[Math.min(length, 4096)];
            int bytesRead;
            while ((bytesRead = inputStream.read(copyBuf)) >= 0) {
                defOut.write(copyBuf, 0, bytesRead);
            }
        } catch (Exception e) {
            // A failure while compressing is only printed; the file, possibly incomplete, is still
            // opened below.
            e.printStackTrace();
        }

        input = new FileInputStream(tempFile);
        // available() on a fresh FileInputStream gives the bytes in the file, which is the
        // compressed length.
        this.length = input.available();
    }

    @Override
    public InputStream openStream() {
        return input;
    }

    @Override
    public void close() {
        try {
            input.close();
            tempFile.delete();
        } catch (Exception e) {
            Logger.error("Error deleting temp file");
        }
    }
}
