/*
 * Runs the first-launch slideshow that asks for Android runtime permissions one group per page,
 * then sends the user to login, the main screen or a permission summary. onCreate reads the stored
 * tutorial version to choose between skipping straight to the end, a four-page tour, or a one-page
 * upgrade page; launches from settings always show the tour. Next taps and swipes go through
 * askPermissionAndMoveNext, which either advances at once or waits for onRequestPermissionsResult.
 * currentStep, currentImages, currentPermissionSteps and stepCount are shared by every navigation
 * method and are set by resetSteps or startMiniTutorial before updateStepView reads them.
 */
package com.intel.wearable.tlc.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.platform.android.permissions.AndroidPermissionsManager;
import com.intel.wearable.tlc.LoginManager;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.audit.AuditEventLogger;
import com.intel.wearable.tlc.main.tutorial.TutorialGestureListener;
import com.intel.wearable.tlc.main.tutorial.TutorialListener;
import com.intel.wearable.tlc.main.login.LoginActivity;
import com.intel.wearable.tlc.main.mainActivity.MainActivity;
import com.intel.wearable.tlc.tlc_logic.analytics.conversion.FacebookConversionTracker;
import com.intel.wearable.tlc.tlc_logic.analytics.conversion.GoogleConversionTracker;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.utils.uiUtils.ColorUtils;
import com.intel.wearable.tlc.utils.uiUtils.PermissionDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TutorialActivity extends Activity implements View.OnClickListener, TutorialListener {

    private static final String                     TAG                                 = "TLC_TutorialActivity";
    /**
     * Tag and id together name the upgrade notification; NotificationManager.cancel only removes a
     * notification posted with this same pair.
     */
    private static final String BG_UPGRADE_NOTIFICATION_TAG = "BG_UPGRADE_NOTIFICATION_TAG";
    private static final int BG_UPGRADE_NOTIFICATION_ID = 10;
    /**
     * Intent extra that says who launched the tutorial; when it is missing, onCreate treats the
     * launch as an app start.
     */
    public static final String TUTORIAL_ACTIVITY_SOURCE_KEY = "TUTORIAL_ACTIVITY_SOURCE_KEY";
    public static final int TUTORIAL_ACTIVITY_SOURCE_SETTINGS = 1;
    public static final int TUTORIAL_ACTIVITY_SOURCE_APP_START = 2;


    private static final String                     TUTORIAL_PREFS_NAME                 = "TUTORIAL_PREFS";
    private static final String                     TUTORIAL_PREFS_VERSION              = "TUTORIAL_VERSION";
    private static final String                     TUTORIAL_PREFS_CONVERSION_TRACKING_SENT = "TUTORIAL_CONVERSION_TRACKING_SENT_KEY";
    private static final String REFERRER_PREFS_NAME = "INSTALL_REFERRER_PREFS";
    private static final String REFERRER_PREFS_REFERRER_CONSISTENT = "REFERRER_CONSISTENT_KEY";
    /**
     * Written to preferences when the tutorial completes. On app start, a stored value from 1 to 8
     * marks an upgrade, and a value of 9 or more skips the tutorial.
     */
    private static final int                        TUTORIAL_VERSION                    = 9;
    /**
     * Rows are pages for the full tour (0), the watch mini tour (1) and the upgrade page (2). Each
     * row lines up by index with the same row of stepPermissions.
     */
    private static final int[][]                    tutorialImages                      = {
            {R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3, R.drawable.tutorial_4},
            {R.drawable.tutorial_watch_1, R.drawable.tutorial_watch_2, R.drawable.tutorial_watch_3, R.drawable.tutorial_watch_4},
            {R.drawable.tutorial_5} };

    // Permission group asked at each step: 1 calendar, 2 contacts and phone, 3 location, 4 sms,
    // 5 phone, 6 contacts and sms, 0 none
    private static final int[][]                    stepPermissions                     = {
            {1, 3, 5, 6},
            {1, 3, 5, 6},
            {0} };

    /**
     * Indexed by currentStep in updateStepView, so no page row may hold more than four images.
     */
    private static final int[]                    dotImages                      = {R.drawable.tutorial_dots_1, R.drawable.tutorial_dots_2, R.drawable.tutorial_dots_3,
            R.drawable.tutorial_dots_4};

    private ImageView                               nextButton;
    private ImageView                               prevButton;
    private TextView                                signUpButton;
    private ImageView miniTutorialButton;
    private ImageView tutorialImage;
    private ImageView dotsImage;
    private TLCApplication                          app;
    /**
     * Index into currentImages and currentPermissionSteps; it stays in the range 0 to stepCount -
     * 1.
     */
    private int currentStep;
    /**
     * Length of the active page row; the starting 4 is replaced by resetSteps or
     * startMiniTutorial.
     */
    private int stepCount                    = 4;
    private int[]                                   currentImages;
    private int[]                                   currentPermissionSteps;
    private GestureDetector gestureDetector;
    /**
     * Is -1 when no tutorial version was ever saved, which the conversion tracking treats as a new
     * install.
     */
    private int storedVersion;
    private AndroidPermissionsManager mPermissionsManager;
    /**
     * Set once the watch mini tour starts; reported as "watch" or "not watch" in the
     * tutorial-finished events.
     */
    private boolean watchedMiniTutorial = false;
    private int source;
    private boolean isUpgrade;


    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );

        Log.d( TAG, "onCreate" );
        app = (TLCApplication)getApplication();

        mPermissionsManager = new AndroidPermissionsManager(this);

        Intent intent = getIntent();
        if(intent != null){

            // A missing intent or extra leaves source as the app-start value (2 from the default,
            // or 0 with no intent).
            source = intent.getIntExtra(TUTORIAL_ACTIVITY_SOURCE_KEY, TUTORIAL_ACTIVITY_SOURCE_APP_START);

            Log.d( TAG, "onCreate + mSource=" + source );
        }

        // Settings launches count as open activities in the application; onDestroy removes the
        // same count.
        if(source != TUTORIAL_ACTIVITY_SOURCE_APP_START) {
            app.addActivityRefCount(this);
        }


        SharedPreferences sharedPrefs = getSharedPreferences( TUTORIAL_PREFS_NAME, Context.MODE_PRIVATE );
        storedVersion = sharedPrefs.getInt( TUTORIAL_PREFS_VERSION, -1 );


        if( source == TUTORIAL_ACTIVITY_SOURCE_SETTINGS ){
            isUpgrade = false;
        }
        else{

            // Example: stored 8 gives an upgrade, stored 9 does not, and stored -1 (never
            // finished) gives the full tour.
            isUpgrade = ( ( storedVersion > 0 ) && ( storedVersion < TUTORIAL_VERSION ) );
        }



        if(isUpgrade){
            // The upgrade notification is cancelled here and again when the tutorial ends.
            cancelUpgradeNotification();
        }


        // Runs before the skip check; it only acts when storedVersion is -1, so users who can skip
        // the tutorial are never affected.
        sendInstallConversionTracking(sharedPrefs);


        // Example: app start with stored version 9 calls onTutorialEnded(false) with no layout
        // set, so no version is written and only routing happens.
        if( ( source != TUTORIAL_ACTIVITY_SOURCE_SETTINGS ) && ( storedVersion >= TUTORIAL_VERSION ) ){

            onTutorialEnded( false );
        } else{
            // Status bar colour calls exist only from API 21.
            if( Build.VERSION.SDK_INT >= 21 ){
                Window window = this.getWindow();
                window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
                window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
                window.setStatusBarColor( ColorUtils.getColor(this, R.color.color_new_theme_sxi_background ) );

            }

            // Must run before initViews, which reads stepCount to hide navigation on a one-page
            // tour.
            resetSteps();
            setContentView( R.layout.activity_tutorial );
            tutorialImage = (ImageView)findViewById( R.id.tutorial_image );
            dotsImage = (ImageView)findViewById( R.id.tutorial_dots_image );
            initViews();

            // Swipes reach onNextStep and onPreviousStep through the TutorialListener this
            // activity passes in.
            gestureDetector = new GestureDetector( this, new TutorialGestureListener( this ) );
        }
        Log.d( TAG, "onCreate -" );
    }

    private void cancelUpgradeNotification(){

        NotificationManager nm = (NotificationManager)getApplicationContext().getSystemService( Context.NOTIFICATION_SERVICE );
        nm.cancel(BG_UPGRADE_NOTIFICATION_TAG, BG_UPGRADE_NOTIFICATION_ID);
    }

    /**
     * Sends the install event at most once per install. The flag is set to 1 even when a tracker
     * reports failure, so failures are logged but not retried; the tutorial-finished path later
     * raises the flag to 2.
     */
    private void sendInstallConversionTracking( SharedPreferences sharedPreferences ){

        if(storedVersion == -1) {
            // New install: send the event once
            int value = sharedPreferences.getInt(TUTORIAL_PREFS_CONVERSION_TRACKING_SENT, -1);
            if(value == -1) {

                Context applicationContext = getApplicationContext();
                boolean facebookSucceeded = ClassFactory.getInstance().resolve( FacebookConversionTracker.class ).sendUserInstallEvent(applicationContext);
                boolean googleSucceeded = ClassFactory.getInstance().resolve(GoogleConversionTracker.class).sendUserInstallEvent(applicationContext);

                if(!facebookSucceeded || !googleSucceeded){
                    Log.e(TAG, "sendUserInstallConversionTrackingEvent: failed to send FB event userInstall: FACEBOOK - " + facebookSucceeded + " GOOGLE -  " + googleSucceeded);
                }

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt( TUTORIAL_PREFS_CONVERSION_TRACKING_SENT, 1);
                editor.commit();
            }

        }

    }

    /**
     * Starts at page 0 of either the single upgrade page (row 2) or the four-page tour (row 0),
     * and sets stepCount to that row's length.
     */
    private void resetSteps(){
        currentStep = 0;
        {
            if( isUpgrade ){
                currentImages =  tutorialImages[2];
                currentPermissionSteps = stepPermissions[2];
                stepCount = currentImages.length;
            }
            else {
                currentImages =  tutorialImages[0];
                currentPermissionSteps = stepPermissions[0];
                stepCount = currentImages.length;
            }
        }
    }



    /**
     * Swaps to the watch row and starts again at page 0. Disabling the banner button means the
     * mini tour can only be entered once per activity.
     */
    private void startMiniTutorial(){
        miniTutorialButton.setImageResource(R.drawable.tutorial_watch_banner);
        miniTutorialButton.setEnabled(false);
        currentStep = 0;
        {
            currentImages = tutorialImages[1];
            currentPermissionSteps = stepPermissions[1];
            stepCount = currentImages.length;
        }
        watchedMiniTutorial = true;
        updateStepView();

    }

    private void initViews(){
        prevButton = (ImageView)findViewById( R.id.prev_button );
        nextButton = (ImageView)findViewById( R.id.next_button );
        signUpButton = (TextView)findViewById( R.id.sign_up_button );
        prevButton.setOnClickListener( this );
        nextButton.setOnClickListener( this );
        // The sign-up button jumps to the end; settings launches hide it, so they can only page
        // through with next.
        if( (source == TUTORIAL_ACTIVITY_SOURCE_APP_START) || isUpgrade) {
            signUpButton.setVisibility( View.VISIBLE );
            signUpButton.setOnClickListener( this );
            // Example: an upgrade has stepCount 1, so prev, next and the dots are hidden and the
            // button reads continue.
            if (stepCount <= 1){
                prevButton.setVisibility( View.GONE);
                nextButton.setVisibility( View.GONE );
                signUpButton.setText(R.string.continue_title);
                dotsImage.setVisibility(View.GONE);
            }
        }
        else{
            signUpButton.setVisibility( View.GONE );
        }




        miniTutorialButton = (ImageView)findViewById( R.id.start_mini_tutorial );
        // Upgrades get no mini tour, so the button is hidden and gets no listener.
        if(isUpgrade){
            miniTutorialButton.setVisibility(View.GONE);
        }
        else {
            miniTutorialButton.setOnClickListener(this);
        }

    }

    @Override
    protected void onStart(){
        super.onStart();
        Log.d( TAG, "onStart +" );
        // Refreshes the image and dots from currentStep each time the activity becomes visible,
        // when the tutorial layout was set.
        if( tutorialImage != null ){
            updateStepView();
        }
        Log.d( TAG, "onStart -" );
    }

    /**
     * Finishes without writing the tutorial version, so the tutorial shows again on the next app
     * start.
     */
    @Override
    public void onBackPressed(){
        Log.d( TAG, "onBackPressed" );
        finish();
    }


    /**
     * Advances whatever the user granted or denied; the request code, which is the step index, is
     * only logged.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String permissions[],
                                            @NonNull int[] grantResults ){

        Log.d( TAG, "onRequestPermissionsResult got some permissions requestCode: " + requestCode + " permissions: "
                + Arrays.toString( permissions ) + " grantResults: " + Arrays.toString( grantResults ) );

        moveToNextStep();
    }

    /**
     * Only app-start launches request permissions; settings and upgrade launches just advance.
     * When a request is made, advancing waits for onRequestPermissionsResult.
     */
    private void askPermissionAndMoveNext(){

        ArrayList<String> permissions = new ArrayList<>();

        if( source == TUTORIAL_ACTIVITY_SOURCE_APP_START)
        {
            // Example: in the full tour, step 1 maps to group 3, so location is requested if it is
            // not yet granted. Group 0 or any unlisted value adds nothing.
            switch( currentPermissionSteps[currentStep] ){
            case 1:
                if (!mPermissionsManager.isCalendarMandatoryPermissionsGranted()){
                    permissions.addAll (mPermissionsManager.getCalendarMandatoryPermissionList());
                }
                break;
            case 2:
                addContactsAndPhonePermissions( permissions );
                break;
            case 3:
                if (!mPermissionsManager.isLocationMandatoryPermissionsGranted()){
                    permissions.addAll (mPermissionsManager.getLocationMandatoryPermissionList());
                }
                break;
            case 4:
                if (!mPermissionsManager.isSMSOptionalPermissionsGranted()){
                    permissions.addAll (mPermissionsManager.getSMSOptionalPermissionList());
                }
                break;
            case 5:
                if (!mPermissionsManager.isPhoneOptionalPermissionsGranted()){
                    permissions.addAll (mPermissionsManager.getPhoneOptionalPermissionList());
                }
                break;
            case 6:
                addContactsAndSmsPermissions( permissions );
                break;
            }


        }
        // With nothing to ask (all granted or no group), the step advances at once, as the system
        // callback will not come.
        if( permissions.size() > 0 ){
            Log.d( TAG, "askForPermissionAndMoveToNext: " + permissions.toString() );
            ActivityCompat.requestPermissions( this, permissions.toArray( new String[permissions.size()] ), currentStep );
        }
        else{
            Log.d( TAG, "askForPermissionAndMoveToNext: " );
            moveToNextStep();

        }
    }

    /**
     * Adds only the lists for groups not yet granted, leaving the list empty when both contacts
     * and phone are granted.
     */
    private void addContactsAndPhonePermissions( ArrayList<String> permissions ){
        boolean isPhoneGranted = mPermissionsManager.isPhoneOptionalPermissionsGranted ();
        boolean isContactsGranted = mPermissionsManager.isContactsMandatoryPermissionsGranted();
        if(!isContactsGranted || !isPhoneGranted){
            if (!isContactsGranted) {
                permissions.addAll( mPermissionsManager.getContactsMandatoryPermissionList() );
            }
            if(!isPhoneGranted) {
                permissions.addAll( mPermissionsManager.getPhoneOptionalPermissionList() );
            }
        }
    }
    /**
     * Same pattern as addContactsAndPhonePermissions, for contacts and SMS.
     */
    private void addContactsAndSmsPermissions( ArrayList<String> permissions ){
        boolean isSmsGranted = mPermissionsManager.isSMSOptionalPermissionsGranted();
        boolean isContactsGranted = mPermissionsManager.isContactsMandatoryPermissionsGranted();
        if(!isContactsGranted || !isSmsGranted){
            if (!isContactsGranted) {
                permissions.addAll( mPermissionsManager.getContactsMandatoryPermissionList() );
            }
            if (!isSmsGranted) {
                permissions.addAll( mPermissionsManager.getSMSOptionalPermissionList() );
            }
        }
    }

    /**
     * Setting currentStep to the last page makes the later moveToNextStep, direct or through the
     * callback, end the tutorial with asked true. Example: stepCount 4 gives step 3, and 3 + 1 >=
     * 4 ends it. Unlike askPermissionAndMoveNext, it asks whatever the source.
     */
    private void askAllPermissions(){

        currentStep =  stepCount-1;
        ArrayList<String> permissions = new ArrayList<>();

        if (!mPermissionsManager.isCalendarMandatoryPermissionsGranted()){
            permissions.addAll (mPermissionsManager.getCalendarMandatoryPermissionList());
        }

        if (!mPermissionsManager.isPhoneOptionalPermissionsGranted()){
            permissions.addAll (mPermissionsManager.getPhoneOptionalPermissionList());
        }
        if (!mPermissionsManager.isContactsMandatoryPermissionsGranted()){
            permissions.addAll (mPermissionsManager.getContactsMandatoryPermissionList());
        }
        if (!mPermissionsManager.isLocationMandatoryPermissionsGranted()){
            permissions.addAll (mPermissionsManager.getLocationMandatoryPermissionList());
        }
        if (!mPermissionsManager.isSMSOptionalPermissionsGranted()){
            permissions.addAll (mPermissionsManager.getSMSOptionalPermissionList());
        }

        if( permissions.size() > 0 ){
            Log.d( TAG, "askForPermissionAndMoveToNext: " + permissions.toString() );
            ActivityCompat.requestPermissions( this, permissions.toArray( new String[permissions.size()] ), currentStep );
        }
        else{
            Log.d( TAG, "askForPermissionAndMoveToNext: " );
            moveToNextStep();

        }
    }

    /**
     * Example: with stepCount 4, step 3 ends the tutorial and steps 0 to 2 advance and redraw.
     */
    private void moveToNextStep(){
        Log.d( TAG, "moveToNextStep: mCurrentStep=" + currentStep );
        if(currentStep + 1 >= stepCount){
            onTutorialEnded( true );
        }
        else{
            currentStep++;
            updateStepView();
        }
    }

    /**
     * Does nothing on the first page.
     */
    private void moveToPrevStep(){
        Log.d( TAG, "moveToPrevStep: mCurrentStep=" + currentStep );
        if(currentStep > 0){
            currentStep--;
            updateStepView();
        }

    }


    /**
     * INVISIBLE rather than GONE keeps the prev button's layout space on page 0. Image and dots
     * are both picked by currentStep.
     */
    private void updateStepView(){
        boolean enablePrev = ( currentStep != 0 );

        int imageId = currentImages[currentStep];
        prevButton.setVisibility( enablePrev ? View.VISIBLE : View.INVISIBLE );
        tutorialImage.setImageResource( imageId );

        int dotsResId = dotImages[currentStep];
        dotsImage.setImageResource(dotsResId);



    }


    /**
     * asked is true only when the end is reached through the pages or sign-up button, not on the
     * skip from onCreate. Settings launches just finish, with no version written and no routing.
     */
    private void onTutorialEnded(boolean asked){
        Log.d( TAG, "onTutorialEnded: " );
        if (source == TUTORIAL_ACTIVITY_SOURCE_SETTINGS){
            finish();
        } else {
            // Read before the preferences write and passed to the tracking, so both use the same
            // value.
            boolean allPermissionsGranted = mPermissionsManager.areAllMandatoryPermissionGranted();
            if(asked) {
                if(isUpgrade) {
                    cancelUpgradeNotification();
                }

                SharedPreferences sharedPrefs = getSharedPreferences( TUTORIAL_PREFS_NAME, Context.MODE_PRIVATE );
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Saving the current version makes later app starts skip the tutorial.
                editor.putInt( TUTORIAL_PREFS_VERSION, TUTORIAL_VERSION );
                boolean writeSuccess = editor.commit();
                Log.d( TAG, "onTutorialEnded: write to prefs = " + writeSuccess );

                if( !isUpgrade ){

                    sendTutorialFinishedConversionTracking(allPermissionsGranted, sharedPrefs);


                }
            }
            // With all mandatory permissions granted, a logged-in user goes to the main screen and
            // others to login. Otherwise the summary dialog is shown and this activity stays open.
            if( allPermissionsGranted ){
                Log.d( TAG, "onTutorialEnded: AllPermissionGranted - move to login or main " );

                if (app.getTlcController().getLoginResult() == LoginManager.LoginResult.SUCCESS){
                    startMainActivityAndService();
                } else {
                    startLoginActivity();
                }

            } else {
                Log.d( TAG, "onTutorialEnded: AllPermissionGranted - move summery page" );
                PermissionDialogs.showPermissionsSummary( this, 1 );
            }


        }

    }

    /**
     * Acts only for new installs (storedVersion -1 from onCreate). The two permission audit events
     * are sent each time it runs, but the conversion event only while the flag is below 2. The
     * flag is committed on the calling thread before the worker thread starts.
     */
    private void sendTutorialFinishedConversionTracking( final boolean allPermissionsGranted, SharedPreferences sharedPrefs ){

        if(storedVersion == -1) {
            boolean sendEvent =  false;
            int value = sharedPrefs.getInt(TUTORIAL_PREFS_CONVERSION_TRACKING_SENT, -1);
            if(value < 2){
                sendEvent = true;
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt( TUTORIAL_PREFS_CONVERSION_TRACKING_SENT, 2);
                editor.commit();

            }


            // Copied into finals so the anonymous Runnable can capture them.
            final boolean finalSendEvent = sendEvent;
            final TutorialActivity activity = this;

            // The events are built and sent on a new thread; it reads watchedMiniTutorial and
            // mPermissionsManager from there.
            new Thread(new Runnable() {
                @Override
                public void run(){
                    AuditEventLogger auditLogger = new AuditEventLogger(activity, null);
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences( REFERRER_PREFS_NAME, Context.MODE_PRIVATE );
                    // Null when no referrer value was stored; the null then goes into the event
                    // map as is.
                    String referrerConsistent =  prefs.getString( REFERRER_PREFS_REFERRER_CONSISTENT, null );

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("Action Name", "All_Permission");
                    map.put("All_Granted_Tutorial", allPermissionsGranted ? "Yes" : "No");
                    auditLogger.auditEvent(null, map);


                    HashMap<String, Object> map1 = new HashMap<>();
                    map1.put("Action Name", "Tutorial_Permissions");
                    map1.put("Calendar", mPermissionsManager.isCalendarMandatoryPermissionsGranted() ? "Allow" : "Deny");
                    map1.put("Phone", mPermissionsManager.isPhoneOptionalPermissionsGranted() ? "Allow" : "Deny");
                    map1.put("Contacts", mPermissionsManager.isContactsMandatoryPermissionsGranted() ? "Allow" : "Deny");
                    map1.put("Location", mPermissionsManager.isLocationMandatoryPermissionsGranted() ? "Allow" : "Deny");
                    map1.put("Sms", mPermissionsManager.isSMSOptionalPermissionsGranted() ? "Allow" : "Deny");
                    auditLogger.auditEvent(null, map1);



                    if(finalSendEvent) {
                        HashMap<String, Object> map2 = new HashMap<>();
                        map2.put("Action Name", "ConversionTracking");
                        map2.put("Action Type", "TutorialFinished");
                        map2.put("Action Val", watchedMiniTutorial ? "watch" : "not watch");
                        map2.put("Install_Referrer",  referrerConsistent);
                        auditLogger.auditEvent(null, map2);


                        Context applicationContext = getApplicationContext();
                        boolean facebookSucceeded = ClassFactory.getInstance().resolve( FacebookConversionTracker.class ).sendTutorialFinishedEvent(applicationContext, watchedMiniTutorial ? "watch" : "not watch");
                        boolean googleSucceeded = ClassFactory.getInstance().resolve(GoogleConversionTracker.class).sendTutorialFinishedEvent(applicationContext, watchedMiniTutorial ? "watch" : "not watch");

                        if(!facebookSucceeded || !googleSucceeded){
                            Log.e(TAG, "sendTutorialFinishedConversionTracking: failed to send event tutorialFinished: FACEBOOK - " + facebookSucceeded + " GOOGLE -  " + googleSucceeded);
                        }
                    }
                }
            }).start();

        }

    }

    /**
     * Finishing here keeps back from returning to the tutorial.
     */
    private void startLoginActivity(){
        Log.d( TAG, "startLoginActivity" );
        Intent intent = new Intent( getApplicationContext(), LoginActivity.class );
        startActivity( intent );
        finish();
    }

    /**
     * Starts the background service before the main screen. CLEAR_TOP reuses an existing
     * MainActivity in the task, and upgrades tag the launch with the tutorial as its source.
     */
    private void startMainActivityAndService(){

        Intent intent = new Intent(this, TlcBgService.class);
        Log.d( TAG, "startMainActivityAndService: send start BG service intent" );
        startService( intent );

        Intent i = new Intent(this,MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(isUpgrade){
            i.putExtra("TLC_APP_OPEN_APP_SOURCE", ActionSourceType.TUTORIAL );
        }
        startActivity(i);

        finish();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Matches the addActivityRefCount in onCreate; app is checked in case onCreate did not set
        // it.
        if((source != TUTORIAL_ACTIVITY_SOURCE_APP_START) && (app != null)) {
            app.removeActivityRefCount(this);
        }
    }

    /**
     * Next asks for the page's permissions, sign-up asks for everything and ends, and the banner
     * starts the watch mini tour.
     */
    @Override
    public void onClick( View v ){
        if( v == nextButton ){
            askPermissionAndMoveNext();
        }
        else if( v == prevButton ){
            moveToPrevStep();
        }
        else if( v == signUpButton ){
           askAllPermissions();
        }
        else if (v == miniTutorialButton){
            startMiniTutorial();
        }
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ){
        // Touches go only to the swipe detector, which calls back onNextStep or onPreviousStep.
        return gestureDetector.onTouchEvent( event );
    }

    /**
     * Swiping forward follows the same permission path as the next button.
     */
    @Override
    public void onNextStep(){
        askPermissionAndMoveNext();
    }

    @Override
    public void onPreviousStep(){
        moveToPrevStep();
    }
}
