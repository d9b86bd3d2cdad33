/*
 * Lets the user choose a data provider for each of three watch-face complication slots and pick a
 * complication color. On creation it shows placeholder icons, asks ProviderInfoRetriever for the
 * current provider of every slot id from TlcWatchFaceComplications, and updates the matching
 * button as each answer arrives. Tapping a button maps it to slot 0, 1 or 2, keeps that id in
 * selectedComplicationId and opens the provider chooser; onActivityResult uses the kept id to
 * refresh the right button. Choosing a color saves it, broadcasts a config update, sends an audit
 * record and closes the screen. Audit records are DataMaps turned into bytes and passed to the
 * application's connection helper.
 */
package com.intel.wearable.tlc.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ProviderInfoRetriever;
import android.support.wearable.view.WearableRecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.activity.colors.ColorItem;
import com.intel.wearable.tlc.activity.colors.ColorListAdapter;
import com.intel.wearable.tlc.common.ComplicationFactory;
import com.intel.wearable.tlc.common.PreferenceUtils;
import com.intel.wearable.tlc.utils.DateTimeUtils;
import com.intel.wearable.tlc.utils.WearConnectionUtils;
import com.intel.wearable.tlc.watchface.TlcWatchFaceComplications;
import com.intel.wearable.tlc.weardata.audit.WearAuditAction;

import java.util.Calendar;
import java.util.concurrent.Executors;

public class ComplicationConfigActivity extends Activity
        implements View.OnClickListener, AbsListView.OnScrollListener, ColorListAdapter.ColorClickListener {

    /**
     * Also written into every audit record as the watch-face name.
     */
    private static final String TAG = "ComplicationConfigActivity";
    /**
     * Identifies the chooser's result in onActivityResult; results with any other code are ignored
     * there.
     */
    private static final int COMPLICATION_CONFIG_REQUEST_CODE = 1001;

    /**
     * The same component is passed to the provider query and to the chooser intent, so both
     * address this watch face.
     */
    private ComponentName watchFaceComponent;

    /**
     * Created and initialised in onCreate and released in onDestroy; its queries run on a cached
     * thread pool.
     */
    private ProviderInfoRetriever providerInfoRetriever;

    private ImageButton leftComplicationButton;
    private ImageButton rightComplicationButton;
    private ImageButton centerComplicationButton;

    /**
     * Shown on a slot that has no provider.
     */
    private Drawable addComplicationIcon;

    /**
     * Slot of the last tapped button, -1 until one is tapped; onActivityResult reads it to know
     * which button to update.
     */
    private int selectedComplicationId;
    /**
     * Taken from the application near the end of onCreate; all three audit methods send through
     * it.
     */
    private WearConnectionUtils auditSender;

    // Array of complications types that this screen supports and allows config
    private static final int[] supportedComplicationTypes = {
            ComplicationData.TYPE_RANGED_VALUE,
            ComplicationData.TYPE_ICON,
            ComplicationData.TYPE_SHORT_TEXT,
            ComplicationData.TYPE_LONG_TEXT,
            ComplicationData.TYPE_SMALL_IMAGE
    };

    @Override
    public void onColorClick(ColorItem colorItem) {
        Log.d(TAG, "OnColorListItemClickListener: colorItem:" + colorItem);
        saveComplicationColor(colorItem.getColor());
        auditColorChanged(colorItem.getColorLabel());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complication_config);

        //hide the complication area
        findViewById(R.id.complication_container).setVisibility(View.GONE);

        //make main ScrollView of complication panel scroll up
        final ScrollView mainScrollView = findViewById(R.id.main);
        // Scrolls back to the top 500 ms after creation rather than at once.
        mainScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainScrollView.scrollTo(0, 0);
            }
        }, 500);

        TextView time = findViewById(R.id.setting_bg_time);
        TextView date = findViewById(R.id.setting_bg_date);

        // Time and date are filled in once here and are not refreshed while the screen stays open.
        time.setText(DateTimeUtils.formatTime(System.currentTimeMillis()));
        date.setText(DateTimeUtils.getDayAndMonth());

        TextView buildTypeTextView = findViewById(R.id.build_type);
        buildTypeTextView.setText("Build Type: wear1");

        // Font is loaded from the app assets and applied only to the time view.
        Typeface myFont = Typeface.createFromAsset(this.getAssets(), "fonts/Rubik-Regular.ttf");

        time.setTypeface(myFont);

        addComplicationIcon = ComplicationFactory.getDrawable(this, R.drawable.add_complication);
        // -1 means no slot is chosen yet.
        selectedComplicationId = -1;

        watchFaceComponent = new ComponentName(getApplicationContext(),
                TlcWatchFaceComplications.class);

        // Sets up left complication preview.
        leftComplicationButton = findViewById(R.id.left_complication);
        leftComplicationButton.setOnClickListener(this);
        // Each button starts with the add icon until provider info for its slot arrives.
        leftComplicationButton.setImageDrawable(addComplicationIcon);

        // Sets up right complication preview.
        rightComplicationButton = findViewById(R.id.right_complication);
        rightComplicationButton.setOnClickListener(this);
        rightComplicationButton.setImageDrawable(addComplicationIcon);

        // Sets up center complication preview.
        centerComplicationButton = findViewById(R.id.center_complication);
        centerComplicationButton.setOnClickListener(this);
        centerComplicationButton.setImageDrawable(addComplicationIcon);

        providerInfoRetriever =
                new ProviderInfoRetriever(getApplicationContext(), Executors.newCachedThreadPool());
        // Must run before refreshComplications below issues its query.
        providerInfoRetriever.init();

        // Needs the retriever initialised and watchFaceComponent set, which is why it comes after
        // both.
        refreshComplications();

        WearableRecyclerView colorPicker = findViewById(R.id.complication_color_picker);
        String[] colorsNames = getResources().getStringArray(R.array.complication_color_array);
        // Adapter is built from the color-name array; its clicks come back to onColorClick through
        // setClickListener.
        ColorListAdapter adapter = new ColorListAdapter(this, colorsNames);
        colorPicker.setAdapter(adapter);
        adapter.setClickListener(this);
        auditSender = TLCWearApplication.getConnectionUtils();

        // Runs after auditSender is assigned, since the audit uses it.
        auditConfigOpened();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        providerInfoRetriever.release();
    }

    /**
     * Queries the provider for every slot id in one call; the callback fires once per slot, and a
     * null info there is shown as the add icon by updateComplicationView.
     */
    private void refreshComplications() {
        final int complicationIds[] = TlcWatchFaceComplications.getComplicationsIds();
        ProviderInfoRetriever.OnProviderInfoReceivedCallback providerListener = new ProviderInfoRetriever.OnProviderInfoReceivedCallback() {
            @Override
            public void onProviderInfoReceived(
                    int watchFaceComplicationId, @Nullable ComplicationProviderInfo complicationProviderInfo) {
                Log.d(TAG, "onProviderInfoReceived: " + complicationProviderInfo);
                updateComplicationView(watchFaceComplicationId, complicationProviderInfo);
            }
        };
        providerInfoRetriever.retrieveProviderInfo(providerListener, watchFaceComponent, complicationIds);
    }

    @Override
    public void onClick(View view) {
        // Gives 0, 1 or 2 for the three buttons, or -1 for any other view.
        selectedComplicationId = getComplicationLocation(view);

        if (selectedComplicationId >= 0) {
            launchComplicationChooser(selectedComplicationId);
        } else {
            Log.w(TAG, "onClick: no action");
        }
    }

    /**
     * Left maps to 0, right to 1, center to 2; these numbers are used as complication ids in the
     * chooser intent and are matched in updateComplicationView, so they must agree with the ids
     * the watch face uses.
     */
    private int getComplicationLocation (View view) {
        int complicationLocation = -1;
        if (view.equals(leftComplicationButton)) {
            complicationLocation = 0; // left complication
        } else if (view.equals(rightComplicationButton)) {
            complicationLocation = 1; // right complication
        } else if (view.equals(centerComplicationButton)) {
            complicationLocation = 2; // center complication
        } else {
            Log.w(TAG, "onClick: no action");
        }

        Log.d(TAG, "GetComplicationLocationFromView: return: "+ complicationLocation);
        return complicationLocation;
    }

    private void saveComplicationColor(int color){
        // The preference is written before the broadcast, so the new value is already stored when
        // CONFIG_UPDATE is sent.
        PreferenceUtils.putIntPref(this, "WEAR_CONFIG_COLOR_COMPLICATION_WF", color);
        Intent intent = new Intent("com.intel.wearable.tlc.CONFIG_UPDATE");
        WearConnectionUtils.sendSecureBroadcast(getApplicationContext(), intent);
    }

    private void auditColorChanged(String colorName) {
        // Record holds a timestamp, the CONFIG_CHANGED action, the color label and TAG as the
        // watch-face name.
        DataMap auditMap = new DataMap();
        auditMap.putLong("WEAR_AUDIT_TIMESTAMP", Calendar.getInstance().getTimeInMillis());
        auditMap.putString("WEAR_AUDIT_ACTION", WearAuditAction.CONFIG_CHANGED.name());
        auditMap.putString("WEAR_AUDIT_COLOR_NAME", colorName);
        auditMap.putString("WEAR_AUDIT_WATCHFACE_NAME", TAG);
        auditSender.onData(auditMap.toByteArray());
    }

    private void auditConfigOpened() {
        DataMap auditMap = new DataMap();
        auditMap.putLong("WEAR_AUDIT_TIMESTAMP", Calendar.getInstance().getTimeInMillis());
        auditMap.putString("WEAR_AUDIT_ACTION", WearAuditAction.CONFIG_OPEN.name());
        auditMap.putString("WEAR_AUDIT_WATCHFACE_NAME", TAG);
        auditSender.onData(auditMap.toByteArray());
    }

    /**
     * Builds a CONFIG_CHANGED_COMPLICATION record with the provider name, or "NULL" when no
     * provider is set, and the slot label passed in.
     */
    private void auditComplicationChanged(ComplicationProviderInfo complicationProviderInfo, String location) {
        DataMap auditMap = new DataMap();
        auditMap.putLong("WEAR_AUDIT_TIMESTAMP", Calendar.getInstance().getTimeInMillis());
        auditMap.putString("WEAR_AUDIT_WATCHFACE_NAME", TAG);
        String name= "NULL";
        if(complicationProviderInfo!=null){
            name= complicationProviderInfo.providerName;
        }
        auditMap.putString("WEAR_AUDIT_COMPLICATION_NAME", name);
        auditMap.putString("WEAR_AUDIT_COMPLICATION_LOCATION",location);
        auditMap.putString("WEAR_AUDIT_ACTION", WearAuditAction.CONFIG_CHANGED_COMPLICATION.name());
        auditSender.onData(auditMap.toByteArray());
    }

    // Verifies the complication location is valid, then launches the helper
    // class, so user can choose their complication data provider.
    private void launchComplicationChooser(int complicationLocation) {
        Log.d(TAG, "launchComplicationHelperActivity: complicationLocation:" + complicationLocation);

        // Stored here too, so onActivityResult finds the slot even when this method is called
        // without onClick.
        selectedComplicationId = complicationLocation;

        if (selectedComplicationId >= 0) {
            Log.d(TAG, "launchComplicationHelperActivity: mSelectedComplicationId:" + selectedComplicationId);

            // The chooser only offers providers of the supported types, and its answer arrives in
            // onActivityResult under COMPLICATION_CONFIG_REQUEST_CODE.
            startActivityForResult(
                    ComplicationHelperActivity.createProviderChooserHelperIntent(
                            getApplicationContext(),
                            watchFaceComponent,
                            selectedComplicationId,
                            supportedComplicationTypes),
                    COMPLICATION_CONFIG_REQUEST_CODE);

        } else {
            Log.e("ComplicationConfigActivity", "Complication not supported by watch face. " +
                    "mSelectedComplicationId:" + selectedComplicationId);
        }
    }

    /**
     * setImageIcon on ImageView is only available from API 23.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void updateComplicationView(int watchFaceComplicationId, ComplicationProviderInfo complicationProviderInfo) {
        Log.d(TAG, "updateComplicationViews(): id: " + watchFaceComplicationId);
        Log.d(TAG, "\tinfo: " + complicationProviderInfo);

        // Example: id 1 with null info sets the right button to the add icon and audits "RIGHT"
        // with name "NULL"; ids other than 0 to 2 change nothing and send no audit.
        if (watchFaceComplicationId == 0) {
            if (complicationProviderInfo != null) {
                leftComplicationButton.setImageIcon(complicationProviderInfo.providerIcon);
            } else {
                leftComplicationButton.setImageDrawable(
                        addComplicationIcon);
            }
            // Runs for both initial query answers and chooser results, so each slot update sends a
            // record.
            auditComplicationChanged(complicationProviderInfo,"LEFT");
        } else if (watchFaceComplicationId == 1) {
            if (complicationProviderInfo != null) {
                rightComplicationButton.setImageIcon(complicationProviderInfo.providerIcon);
            } else {
                rightComplicationButton.setImageDrawable(
                        addComplicationIcon);
            }
            auditComplicationChanged(complicationProviderInfo,"RIGHT");

        } else if (watchFaceComplicationId == 2) {
            if (complicationProviderInfo != null) {
                centerComplicationButton.setImageIcon(complicationProviderInfo.providerIcon);
            } else {
                centerComplicationButton.setImageDrawable(
                        addComplicationIcon);
            }
            auditComplicationChanged(complicationProviderInfo,"CENTER");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        //do nothing
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        //do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser leaves every button as it was.
        if (requestCode == COMPLICATION_CONFIG_REQUEST_CODE && resultCode == RESULT_OK) {
            ComplicationProviderInfo complicationProviderInfo =
                    data.getParcelableExtra("android.support.wearable.complications.EXTRA_PROVIDER_INFO");

            Log.d(TAG, "Provider: " + complicationProviderInfo);
            // Skips the update when no slot has been chosen yet.
            if (selectedComplicationId >= 0) {
                updateComplicationView(selectedComplicationId, complicationProviderInfo);
            }
        }
    }
}
