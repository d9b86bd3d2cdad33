/*
 * File-backed content buffer for incoming data. Raw bytes are appended to a temp file in the app
 * cache directory, and openStream reads them back through a raw-deflate inflater, matching the
 * headerless Deflater used by OutgoingBuffer. close releases the output stream and deletes the
 * file, so a later openStream fails with a RuntimeException.
 */
package com.intel.wearable.platform.ble.transfer.incoming;

import android.content.Context;

import com.intel.wearable.platform.log.Logger;
import com.intel.wearable.platform.content.ContentSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class IncomingFileBuffer extends ContentSource {

    private File tempFile;
    private FileOutputStream output;

    public IncomingFileBuffer(Context context, String channelId, ContentSource.ContentType contentType, int length) throws IOException {
        super(channelId, contentType);
        tempFile = File.createTempFile("transfer", ".tmp", context.getCacheDir());
        output = new FileOutputStream(tempFile);
        this.length = length;
    }

    @Override
    public InputStream openStream() {
        try {
            // Inflater(true) expects raw deflate data without a zlib header or checksum.
            return new InflaterInputStream(new FileInputStream(tempFile), new Inflater(true));
        } catch (IOException e) {
            e.printStackTrace();
            // Wraps an IOException, such as one from a missing temp file, in an unchecked
            // exception.
            throw new RuntimeException("Error during decompression");
        }
    }

    public void write(byte[] data) throws IOException {
        // Bytes go straight to the file in call order; the stream stays open until close.
        output.write(data);
    }

    @Override
    public void close() {
        try {
            // The output stream is closed and the file is deleted here.
            output.close();
            tempFile.delete();
        } catch (Exception e) {
            Logger.error("Failed to delete temp incoming file");
        }
    }
}
