/*
 * Runs on a worker thread. It connects a GoogleApiClient for the Wearable API, blocking until the
 * connection is made, then Java-serializes the exception passed in the intent. The serialized
 * bytes go into a DataMap with the handled flag and several Build fields. The map's bytes are sent
 * through the connection utilities, which are released afterwards. An IOException during
 * serialization is printed and nothing is sent; the streams are closed in finally either way.
 */
package com.intel.wearable.tlc.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.intel.wearable.tlc.TLCWearApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Serializes a reported exception together with device details and sends it
 * through the wearable connection.
 */
public class ErrorHandlerService extends IntentService {

    /**
     * These extra names must match the ones WearMessageReceiverService puts on the intent it
     * starts.
     */
    private static final String WEAR_EXCEPTION_KEY = "wear_exception_key";
    private static final String WEAR_EXCEPTION_IS_HANDLED = "WEAR_EXCEPTION_IS_HANDLED";
    private static final String WEAR_ERROR_BOARD = "WEAR_ERROR_BOARD";
    private static final String WEAR_ERROR_FINGERPRINT = "WEAR_ERROR_FINGERPRINT";
    private static final String WEAR_ERROR_MODEL = "WEAR_ERROR_MODEL";
    private static final String WEAR_ERROR_MANUFACTURER = "WEAR_ERROR_MANUFACTURER";
    private static final String WEAR_ERROR_PRODUCT = "WEAR_ERROR_PRODUCT";
    private static final String WEAR_ERROR_SDK_INT = "WEAR_ERROR_SDK_INT";
    private static final String WEAR_ERROR_EXCEPTION_DATA = "WEAR_ERROR_EXCEPTION_DATA";

    public ErrorHandlerService() {
        super("ErrorHandlerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {

            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .build();
            // Blocks the thread until connected, which is allowed because onHandleIntent runs off
            // the main thread.
            googleApiClient.blockingConnect();

            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // The whole exception object graph must be serializable; otherwise writeObject throws
            // NotSerializableException, an IOException, and the catch below skips the send.
            oos.writeObject(intent.getSerializableExtra(WEAR_EXCEPTION_KEY));
            byte[] exceptionBytes = baos.toByteArray();

            DataMap dataMap = new DataMap();
            // Defaults to false when the sender did not set the flag.
            dataMap.putBoolean(WEAR_EXCEPTION_IS_HANDLED, intent.getExtras()
                    .getBoolean(WEAR_EXCEPTION_IS_HANDLED, false));
            dataMap.putString(WEAR_ERROR_BOARD, Build.BOARD);
            dataMap.putString(WEAR_ERROR_FINGERPRINT, Build.FINGERPRINT);
            dataMap.putString(WEAR_ERROR_MODEL, Build.MODEL);
            dataMap.putString(WEAR_ERROR_MANUFACTURER, Build.MANUFACTURER);
            dataMap.putString(WEAR_ERROR_PRODUCT, Build.PRODUCT);
            // Stored as a string, for example "25", like the other device fields.
            dataMap.putString(WEAR_ERROR_SDK_INT, String.valueOf(Build.VERSION.SDK_INT));
            dataMap.putByteArray(WEAR_ERROR_EXCEPTION_DATA, exceptionBytes);

            // Sends the whole DataMap as one byte array; the receiving side must rebuild it with
            // DataMap.fromByteArray.
            TLCWearApplication.getConnectionUtils().sendErrorMap(dataMap.toByteArray());
            TLCWearApplication.releaseConnectionUtils();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The object stream is closed before the byte stream it wraps. Closing a
            // ByteArrayOutputStream has no effect, so the bytes read earlier stay valid.
            try {
                if (oos != null) {oos.close();}
                if (baos != null) {baos.close();}
            } catch (IOException e) {
                // ignore close exception
            }
        }
    }
}
