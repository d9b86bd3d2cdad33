/*
 * Supplies watch-face complication data that shows a cached bucket summary count, decoding the
 * icon bitmap once at creation. Activating a complication asks the connection utilities for a
 * fresh summary, and deactivating one releases them. On each update the cached value picks the
 * result: a negative value gives TYPE_NO_DATA, zero shows "--", and a positive value shows the
 * number padded with spaces. The text is built as short or long text with the icon and a tap
 * action that starts UpdateComplicationDataService with the complication id.
 */
package com.intel.wearable.tlc.complicationprovider;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.support.wearable.complications.ComplicationProviderService;
import android.support.wearable.complications.ComplicationText;
import android.util.Log;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCWearApplication;

import java.util.Locale;

public class ComplicationDataProvider extends ComplicationProviderService {

    private static final String TAG = "ComplicationDataProvider";

    /**
     * Decoded once in onCreate and reused, so each update only wraps it in a new Icon instead of
     * decoding the resource again.
     */
    private Bitmap iconBitmap;

    @Override
    public void onCreate() {
        super.onCreate();
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_do);
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onComplicationActivated(int complicationId, int type, ComplicationManager manager) {
        Log.d(TAG, "onComplicationActivated(): " + complicationId);
        // Requests a new summary so that later updates have a value to show; the reply comes back
        // asynchronously and is not used here.
        TLCWearApplication.getConnectionUtils().requestBucketDataSummary();
        super.onComplicationActivated(complicationId, type, manager);
    }

    @Override
    public void onComplicationDeactivated(int complicationId) {
        Log.d(TAG, "onComplicationDeactivated(): " + complicationId);
        // Releases the connection utilities that were obtained through getConnectionUtils.
        TLCWearApplication.releaseConnectionUtils();
        super.onComplicationDeactivated(complicationId);
    }

    @Override
    public void onComplicationUpdate(int complicationId, int type, ComplicationManager manager) {
        Log.d(TAG, "onComplicationUpdate() id: " + complicationId);

        Intent intent = new Intent(getApplicationContext(), UpdateComplicationDataService.class);
        intent.setAction(UpdateComplicationDataService.ACTION_COMPLICATION_OPEN_MIDU_BUCKET);
        intent.putExtra(UpdateComplicationDataService.ACTION_COMPLICATION_EXTRA_ID, complicationId);
        // The complication id is the request code so each complication gets its own PendingIntent.
        // PendingIntent matching ignores extras, so with a shared code and flags 0 every
        // complication would get back the first intent and its old id.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(),
                complicationId,
                intent,
                0);

        Icon complicationIcon = Icon.createWithBitmap(iconBitmap);

        ComplicationData complicationData = null;
        // Create Complication Data.
        int cachedData = TLCWearApplication.getCachedBucketDataSummary();
        // A negative cache value means no summary has arrived yet.
        if (cachedData < 0) {
            Log.d(TAG, "onComplicationUpdate: no data -- TYPE_NO_DATA  ");
            complicationData = new ComplicationData.Builder(ComplicationData.TYPE_NO_DATA).build();
        } else {
            // For example, 0 becomes "--" and 5 becomes " 5 ", formatted with the default locale's
            // digits.
            String data = cachedData == 0
                    ? "--"
                    : String.format(Locale.getDefault(), " %d ", cachedData);

            switch (type) {
                case ComplicationData.TYPE_SHORT_TEXT:
                    complicationData = new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                            .setShortText(ComplicationText.plainText(data))
                            .setIcon(complicationIcon)
                            .setTapAction(pendingIntent)
                            .build();
                    break;
                case ComplicationData.TYPE_LONG_TEXT:
                    complicationData = new ComplicationData.Builder(ComplicationData.TYPE_LONG_TEXT)
                            .setLongText(ComplicationText.plainText(data))
                            .setIcon(complicationIcon)
                            .setTapAction(pendingIntent)
                            .build();
                    break;
                // Other types leave complicationData null, so no update is sent for them.
                default:
                    Log.w(TAG, "Unexpected complication type " + type);
                    break;
            }
        }
        // Skips the manager call when no data was built for the requested type.
        if (null != complicationData) {
            manager.updateComplicationData(complicationId, complicationData);
        }
    }
}
