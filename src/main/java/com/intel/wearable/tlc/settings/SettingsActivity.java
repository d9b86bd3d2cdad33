/*
 * Builds the settings screen at runtime. onCreate resolves shared services from ClassFactory, then
 * a chain of add…Section methods inflates headers and rows into one LinearLayout, and LogFlags
 * switches decide which sections appear. Each row reads its current value from user, SDK or app
 * preferences when it is built, and writes back and audits when the user acts on it. Checkbox
 * listeners undo any change that doesn't come from a press. Permission results and place-change
 * callbacks both call restartActivity, which relaunches the screen with the current scroll offset
 * so the new instance can scroll back after its first layout.
 */
package com.intel.wearable.tlc.settings;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.intel.wearable.platform.timeiq.api.common.calendar.CalendarDetails;
import com.intel.wearable.platform.timeiq.api.common.preferences.IPrefs;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.calls.ICallsEngine;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;
import com.intel.wearable.platform.timeiq.common.network.push.IPushRegistration;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.utils.SDKObjectPair;
import com.intel.wearable.platform.timeiq.events.EventsManager;
import com.intel.wearable.platform.timeiq.platform.android.permissions.AndroidPermissionsManager;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;
import com.intel.wearable.tlc.LoginManager;
import com.intel.wearable.tlc.MainActivityBase;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.main.askRegistration.AskTutorialActivity;
import com.intel.wearable.tlc.notification.AlarmSoundPrefs;
import com.intel.wearable.tlc.routines.engine.RoutinesManager;
import com.intel.wearable.tlc.tlc_logic.analytics.actions.ActionType;
import com.intel.wearable.tlc.tlc_logic.analytics.events.SettingsAuditData;
import com.intel.wearable.tlc.tlc_logic.analytics.reporter.ActionReporter;
import com.intel.wearable.tlc.tlc_logic.audit.reporting.AuditSender;
import com.intel.wearable.tlc.tlc_logic.analytics.reporters.InsightsReporter;
import com.intel.wearable.tlc.tlc_logic.common.BackgroundExecutor;
import com.intel.wearable.tlc.tlc_logic.common.LogFlags;
import com.intel.wearable.tlc.tlc_logic.common.LoginCallback;
import com.intel.wearable.tlc.tlc_logic.common.ReminderViewPrefs;
import com.intel.wearable.tlc.tlc_logic.user.profile.ProfileUtils;
import com.intel.wearable.tlc.tlc_logic.insights.InsightsController;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.tlc_logic.places.FavoritePlacesListener;
import com.intel.wearable.tlc.tlc_logic.places.SemanticTagsHelper;
import com.intel.wearable.tlc.tlc_logic.places.data.provider.PlaceDataProvider;
import com.intel.wearable.tlc.tlc_logic.power.PowerManagementChecker;
import com.intel.wearable.tlc.utils.CalendarsProvider;
import com.intel.wearable.tlc.utils.uiUtils.ColorUtils;
import com.intel.wearable.tlc.utils.uiUtils.MotRadioGroupHelper;
import com.intel.wearable.tlc.utils.uiUtils.ReminderViewRadioGroupHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Also registered as the FavoritePlacesListener, so onSettingsChanged can rebuild the place rows,
 * which are read from the repository only when built.
 */
public class SettingsActivity extends MainActivityBase implements FavoritePlacesListener {

    private static final String LOG_TAG = "TLC_SettingsActivity";

	/**
	 * Every addSectionHeader, addItem, addItemWithSecondary and addCheckboxItem call appends here,
	 * so rows appear in the order the builders run.
	 */
	private LinearLayout container;
	private LayoutInflater layoutInflater;
	/**
	 * Set to this in onCreate and captured by listeners and dialogs that need a Context.
	 */
	private Context context;
	private ScrollView scrollView;

	/**
	 * Kept so the Ask section can swap register and unregister/nickname rows without a rebuild;
	 * unregisterItemView and nicknameItemView stay null unless the user was registered when the
	 * screen was built.
	 */
	private View registerItemView;
	private View unregisterItemView;
	private View nicknameItemView;

        private TextView aggressivePowerHelpText;

        /**
         * Resolved from ClassFactory in onCreate; the section builders read these immediately, so
         * none of them can run before that resolution.
         */
        private IPlaceRepo placeRepo;
        private PlaceDataProvider placeDataProvider;
        private SemanticTagsHelper semanticTagsHelper;
        private CalendarsProvider calendarsProvider;
        private IPrefs prefs;
        private IUserPrefs userPrefs;
        private ITSOLogger logger;
        private ISdkDefaultPrefs sdkDefaultPrefs;
        private IAuditManager auditManager;
        private ActionReporter actionTracker;
        private InsightsReporter insightsManager;
        private ICallsEngine callsEngine;
        private RoutinesManager routinesManager;
        private IPushRegistration pushRegistration;
        private IPushEnginePrefManager pushEnginePrefManager;
        private BackgroundExecutor backgroundExecutor;
        private PowerManagementChecker powerManagementChecker;
        private InsightsController insightsController;
        private EventsManager eventsManager;

    /**
     * Assigned only when LogFlags.ALARM_NOTIFICATIONS is set; updateAlarmSoundText and the
     * time-to-leave dialog write into these rows.
     */
    private TextView alarmSoundText;
	private TextView timeToLeaveText;
        /**
         * Used for the SMS permission checks and requests, while the call-log checks go through
         * permissionsManager.
         */
        private AndroidPermissionsManager permissionsManager2;
    private View aboutItemView;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // When the base checks fail, setup stops here, and no field below is assigned.
        if (!runOnCreateChecks()) {
            return;
        }

		context = this;

		setContentView(R.layout.activity_settings);

		layoutInflater = getLayoutInflater();
		// The container must be found before addAllSections, because every section builder appends
		// to it.
		container = (LinearLayout)findViewById(R.id.settings_container);

                // Every service must be resolved before addAllSections runs, since the builders
                // read preferences and repositories while inflating rows.
                ClassFactory classFactory = ClassFactory.getInstance();

                placeRepo = classFactory.resolve(IPlaceRepo.class);
        placeDataProvider = classFactory.resolve(PlaceDataProvider.class);
                semanticTagsHelper= classFactory.resolve(SemanticTagsHelper.class);
        userPrefs = classFactory.resolve(IUserPrefs.class);
        sdkDefaultPrefs = classFactory.resolve(ISdkDefaultPrefs.class);
        prefs = classFactory.resolve(IPrefs.class);
        callsEngine = classFactory.resolve(ICallsEngine.class);
        auditManager = classFactory.resolve(IAuditManager.class);
        routinesManager = classFactory.resolve(RoutinesManager.class);
        actionTracker = classFactory.resolve(ActionReporter.class);
        insightsManager = classFactory.resolve(InsightsReporter.class);
        pushEnginePrefManager = classFactory.resolve(IPushEnginePrefManager.class);
        pushRegistration = classFactory.resolve(IPushRegistration.class);
        backgroundExecutor = classFactory.resolve(BackgroundExecutor.class);
        logger = classFactory.resolve(ITSOLogger.class);
        calendarsProvider=classFactory.resolve(CalendarsProvider.class);
        powerManagementChecker = classFactory.resolve(PowerManagementChecker.class);
        insightsController = classFactory.resolve(InsightsController.class);
        eventsManager = classFactory.resolve(EventsManager.class);
        // Built per activity with this instance, unlike the services above, which come from the
        // factory.
        permissionsManager2 = new AndroidPermissionsManager(this);

        // Init sections
		addAllSections();

		// Declared final so the community-link click listener below can capture it.
		final AuditSender auditSender = classFactory.resolve(AuditSender.class);
            aggressivePowerHelpText = (TextView) findViewById(R.id.settings_aggressivePwrMng_help);

        // The help link is shown only when the checker reports aggressive power management. It is
        // an HTML anchor, and LinkMovementMethod makes a tap on it open its URL.
        if (powerManagementChecker.isAggressivePowerManagement()) {
            aggressivePowerHelpText.setClickable(true);
            aggressivePowerHelpText.setVisibility(View.VISIBLE);
            aggressivePowerHelpText.setMovementMethod(LinkMovementMethod.getInstance());
            aggressivePowerHelpText.setText(Html.fromHtml("<a href=\"" + getString(R.string.settings_aggressivePwrMng_help_link) + "\">" + getString(R.string.settings_aggressivePwrMng_help) + "</a>"));
        } else {
            aggressivePowerHelpText.setVisibility(View.GONE);
        }

		//set underlined link and add click event:
        TextView joinCommunityView = (TextView)findViewById(R.id.settings_join_community);
		joinCommunityView.setMovementMethod(LinkMovementMethod.getInstance());

		// The URLSpan covers the whole existing text so it is styled as a link; the audit and the
		// page opening happen in the click listener below.
		SpannableStringBuilder sSB = new SpannableStringBuilder();
		sSB.append(joinCommunityView.getText());
		sSB.setSpan(new URLSpan("#"), 0, sSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		joinCommunityView.setText(sSB, TextView.BufferType.SPANNABLE);

        joinCommunityView.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {

                // Records the tap with "settings" as its source before leaving the app.
                auditSender.auditJoinCommunity(true, "settings");

				Intent browserIntent =
                        new Intent(Intent.ACTION_VIEW);
				// The target address comes from a string resource, not from the span set above.
				browserIntent.setData(Uri.parse(getString(R.string.settings_join_community_link)));
				startActivity(browserIntent);
			}
		});

		//set underlined link and add click event:
        TextView helpView = (TextView)findViewById(R.id.settings_help);
		helpView.setClickable(true);
		helpView.setMovementMethod(LinkMovementMethod.getInstance());

		// Same anchor pattern as the power-management help: an HTML link built from a URL string
		// and a label string.
		helpView.setText(Html.fromHtml("<a href=\"" + getString(R.string.settings_help_link) + "\">" + getString(R.string.settings_help) + "</a>"));


		//add about click event:
		aboutItemView = findViewById(R.id.settings_about);
		aboutItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AboutActivity.class);
				startActivity(intent);
			}
		});


		//add logout click event:
        View logoutItemView = findViewById(R.id.settings_logout);
		logoutItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Logging out is handed to a SessionCounter dialog built with the application's
                // LoginManager; the listener itself does nothing else.
                LoginManager loginManager = application.getLoginManager();
                SessionCounter sessionCounter = new SessionCounter(SettingsActivity.this, loginManager);
                sessionCounter.show();
			}
		});

		//get pointer to scroll view:
        scrollView = (ScrollView)findViewById(R.id.settings_scroll_view);

		//get extra arguments (scroll position):
        Intent intent = getIntent();
		// restartActivity stores the offset under INT_KEY_SCROLL_Y_POSITION. A missing extra
		// defaults to 0, and 0 leaves the view at the top without adding a listener.
		if(intent != null){
			Bundle extras = intent.getExtras();

			if(extras != null) {
				final int scrollY = extras.getInt("INT_KEY_SCROLL_Y_POSITION", 0);

				//restore saved scroll position:
				if(scrollY > 0) {

					//wait for scroll view to load:
                    ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();
					// The offset is applied on the first global layout, once the rebuilt rows have
					// been measured; for example, a restart from scrollY 480 lands back at 480.
					// The listener then removes itself so later layouts don't jump back.
					viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							//make sure this method won't be run again:
							scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

							//scroll to saved location:
                            scrollView.setScrollY(scrollY);
						}
					});
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Re-runs the base checks each time the screen returns to the foreground.
        runOnResumeChecks();
    }

	/**
	 * The on-screen order of sections is the call order here, because each builder appends to
	 * container. The general header is appended last, so it sits below every dynamic section.
	 */
	private void addAllSections(){
		addMyCalendarsSection();

        if (!LogFlags.HIDE_MY_PLACES) {
            addMyPlacesSection();
        }

        if (LogFlags.PREFERRED_MOT) {
            addPreferredMotSection();
        }

        if (LogFlags.WAKE_UP_TIME) {
            addWakeUpTimeSection();
        }

        addAskSection();

        addInsightsSection();

        // One header serves both the reminder-view radio group and the completed-tasks checkbox,
        // so the section is added when either flag is on.
        if ( LogFlags.DEFAULT_REMINDER_VIEW || LogFlags.COMPLETED_TASKS ) {
            addDefaultReminderViewSection();
        }

        addNotificationsSection();

        // addIndoorServicesSection checks this flag again and also requires a calendar account
        // with a matching suffix.
        if ( LogFlags.INDOOR_SERVICES ) {
            addIndoorServicesSection();
        }

        addFeatureSections();

        addSectionHeader(R.string.settings_general_section_title);
	}

    private void addFeatureSections() {

        // With neither feature flag set, no header is added, so no empty section title appears.
        if (!LogFlags.SMART_INTENT_ANCHORING && !LogFlags.ROUTINES) {
            return; // no features
        }

        addSectionHeader(R.string.settings_enable_features_section_title);

        // smart intent anchoring
        if( LogFlags.SMART_INTENT_ANCHORING ) {

            // An absent key means disabled, because contains() short-circuits before getBoolean is
            // read.
            final boolean initialEnableSmartIntent = userPrefs.contains("TlcLogicPrefs.ENABLE_SMART_INTENT_ANCHORING") && userPrefs.getBoolean("TlcLogicPrefs.ENABLE_SMART_INTENT_ANCHORING");

            addCheckboxItem(R.string.settings_enable_smart_intent_anchoring, initialEnableSmartIntent, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isPressed separates a user tap from a programmatic change. Any change made
                    // while the box isn't pressed is undone by restoring the value read when the
                    // row was built.
                    if(buttonView.isPressed()) {
                        // overwrite old value (in TLC prefs):
                        userPrefs.setBoolean("TlcLogicPrefs.ENABLE_SMART_INTENT_ANCHORING", isChecked);
                    }
                    else{
                        //disregard if called by init - keep original value:
                        buttonView.setChecked(initialEnableSmartIntent);
                    }
                }

            });
        }

        // routines
        if( LogFlags.ROUTINES ) {


            // Like smart intent anchoring, the setting is off until the key has been stored as
            // true.
            final boolean initialEnableRoutines = userPrefs.contains("RoutinesPrefs.ENABLE_ROUTINES") && userPrefs.getBoolean("RoutinesPrefs.ENABLE_ROUTINES");

            addCheckboxItem(R.string.settings_enable_routines, initialEnableRoutines, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(buttonView.isPressed()) {
                        // overwrite old value (in TLC prefs):
                        userPrefs.setBoolean("RoutinesPrefs.ENABLE_ROUTINES", isChecked);

                        // The audit records the new value, with permission reported as true
                        // because this setting needs none.
                        auditManager.audit(new SettingsAuditData("RoutinesPrefs.ENABLE_ROUTINES", String.valueOf(isChecked), String.valueOf(true)), eAuditLabels.TLC_SETTINGS);


                        // Turning routines on also sets the display flag for the work-routine
                        // notification; turning them off also calls disableRoutines. The
                        // preference alone is therefore not the whole change.
                        if (isChecked) {
                            logger.d(LOG_TAG, "setting routine as checked");
                            userPrefs.setBoolean("TlcLogicPrefs.WORK_ROUTINE_NOTIFICATION_SET_DISPLAY_WHEN_TIMELINE_CREATED", true);
                        } else {
                            routinesManager.disableRoutines();
                        }
                    }
                    else{
                        //disregard if called by init - keep original value:
                        buttonView.setChecked(initialEnableRoutines);
                    }
                }

            });
        }
    }

    private void addInsightsSection() {
        addSectionHeader(R.string.settings_insights_title);

        // Clears the ignored insights, reports the reset and confirms with a toast. An image id of
        // 0 keeps the layout's icon, because addItem sets a background only for positive ids.
        addItem(R.string.settings_insights_reset_ignored, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                    insightsController.resetIgnoredInsights();
                    insightsManager.reportIgnoredInsightsReset();
                Toast.makeText(context, "Showing all insights..", Toast.LENGTH_SHORT).show();
			}
		});

        if( LogFlags.RESET_DELETED_INSIGHTS ) {
        // Offered only behind its own flag; this reset also reports the action and confirms with a
        // longer toast.
        addItem(R.string.settings_insights_reset_deleted, 0, new View.OnClickListener() {
			@Override
				public void onClick(View v) {
                    insightsController.resetDeletedInsights();
                    insightsManager.reportDeletedInsightsReset();
						Toast.makeText(context, "Success reset deleted insights", Toast.LENGTH_LONG).show();
				}
		});
        }
	}

	private void addAskSection() {
		addSectionHeader(R.string.settings_ask_section_title);

        // The register row is always built so it can be shown after an unregister without a
        // rebuild. It is hidden at once when the user is already registered.
        addRegisterRow();

        if(pushEnginePrefManager.isRegistered()){
            addUnregisterRow();
            addNicknameRow();
            registerItemView.setVisibility(View.GONE);
		}
	}

    private void addRegisterRow() {
        // FLAG_ACTIVITY_NO_HISTORY keeps the tutorial off the back stack once the user leaves it,
        // and the tap is reported as a tutorial start from settings.
        registerItemView = addItem(R.string.settings_ask_register_title, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //audit start tutorial event
                actionTracker.reportAction(ActionType.StartTutorial,
                        ActionSourceType.SETTINGS);

				//Start activity
				Intent intent = new Intent(context, AskTutorialActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		});
    }

    private void addUnregisterRow() {
        unregisterItemView = addItem(R.string.settings_ask_unregister_title, 0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UnregisterDialog w;

                        w = new UnregisterDialog(SettingsActivity.this,
                                new UnregisterDialog.Listener() {

                                    @Override
                                    public void onResult(boolean shouldUnregister) {
                                        // Cancelling does nothing. On confirm, the action is
                                        // reported, the unregister runs off the UI thread, and the
                                        // rows flip at once without waiting for its result, which
                                        // is only logged.
                                        if (shouldUnregister) {
                                            //audit unregister is pressed
                                            actionTracker.reportAction(ActionType.UnregisterFromSettings,
                                                    ActionSourceType.SETTINGS);

                                            // unRegister may block on the network, so it runs on
                                            // the background executor, and its boolean outcome
                                            // goes only to the log.
                                            backgroundExecutor.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //unregister in background
                                                    boolean isUnregisterOk = pushRegistration.unRegister(true, true);

                                                    logger.d(LOG_TAG, "Unregister result - " + isUnregisterOk);
                                                }
                                            });
                                            // After this swap only the register row is visible.
                                            // The nickname and unregister rows are hidden rather
                                            // than removed, so their views stay valid.
                                            nicknameItemView.setVisibility(View.GONE);
                                            unregisterItemView.setVisibility(View.GONE);
                                            registerItemView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                        w.show();
                    }
                }
        );
    }

    private void addNicknameRow() {
        View.OnClickListener nicknameListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a change, the nickname is read again through ProfileUtils, not taken from
                // the dialog, so the row shows the stored value.
                NicknameDialog w = new NicknameDialog(SettingsActivity.this, new NicknameDialog.Listener() {
                    @Override
                    public void onNicknameChanged() {
                        //update nickname
                        String nickname = ProfileUtils.getNickname(pushEnginePrefManager, logger, LOG_TAG);
                        TextView textView = (TextView) nicknameItemView.findViewById(R.id.settings_item_secondary_text);
                        textView.setText(nickname);
                    }
                });

                w.show();
            }
        };

        // The secondary-text layout holds the current nickname under the title, and the edit icon
        // marks the row as editable.
        nicknameItemView = addItemWithSecondary(
                R.string.settings_ask_edit_nickname,
                ProfileUtils.getNickname(pushEnginePrefManager, logger, LOG_TAG),
                R.drawable.setting_edit,
                nicknameListener);
    }
    private void addIndoorServicesSection() {
        // Both conditions must hold. A section built without a matching calendar account would
        // offer a toggle for services the account can't use.
        if (!LogFlags.INDOOR_SERVICES || !hasCorporateCalendar()) {
            return;
        }

        addSectionHeader(R.string.settings_indoor_services_section_title);

        // As with the feature toggles, a missing key reads as off.
        final boolean initialDetectIndoor = userPrefs.contains("IndoorPrefs.ENABLE_INDOOR_SERVICES") &&
                userPrefs.getBoolean("IndoorPrefs.ENABLE_INDOOR_SERVICES");

        addCheckboxItem(R.string.settings_enable_indoor_services, initialDetectIndoor, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    // overwrite old value (in TLC prefs):
                    userPrefs.setBoolean("IndoorPrefs.ENABLE_INDOOR_SERVICES", isChecked);

                    auditManager.audit(new SettingsAuditData("IndoorPrefs.ENABLE_INDOOR_SERVICES", String.valueOf(isChecked), String.valueOf(true)), eAuditLabels.TLC_SETTINGS);
                } else {
                    //disregard if called by init - keep original value:
                    buttonView.setChecked(initialDetectIndoor);
                }
            }

        });
    }

    // Returns true if any calendar account belongs to the corporate domain.
    private boolean hasCorporateCalendar() {
        // A failed result or null data counts as no match. Otherwise the data is copied into a
        // list and each entry is read as CalendarDetails, stopping at the first account name that
        // ends with the suffix.
        ResultData calendarsResult = calendarsProvider.getCalendars();

        if (calendarsResult.isSuccess() && calendarsResult.getData() != null) {
            for (Object calendar : new ArrayList<>((Collection<?>) calendarsResult.getData())) {
                if (((CalendarDetails) calendar).getAccountName().endsWith("@corp.example")) {
                    return true;
                }
            }
        }

        return false;
    }

    private void addDefaultReminderViewSection() {
        addSectionHeader(R.string.settings_default_reminder_view_section_title);

        if (LogFlags.DEFAULT_REMINDER_VIEW) {
            // The radio group starts at the stored view, and the label above it is set to the
            // matching string.
            final LoginCallback initialDefaultReminderView = ReminderViewPrefs.getDefaultReminderView(userPrefs);

            final View defaultReminderViewsLayout = layoutInflater.inflate(R.layout.item_settings_default_reminders_views_radio_button, container, false);
            final TextView defaultReminderViewText = (TextView) defaultReminderViewsLayout.findViewById(R.id.timeline_item_default_reminder_view_selection_text_view);
            defaultReminderViewText.setText(getReminderViewLabel(initialDefaultReminderView));

            RadioGroup radioGroup = (RadioGroup) defaultReminderViewsLayout.findViewById(R.id.default_reminder_view_selection_radio_group);


            // Each selection saves the enum, audits it by name and relabels the row, so the label
            // and the stored value change together. The helper object is not kept in a field.
            new ReminderViewRadioGroupHelper(SettingsActivity.this, radioGroup, initialDefaultReminderView, new ReminderViewRadioGroupHelper.OnSelectionListener() {
                @Override
                public void onSelected(LoginCallback setDefaultReminderView) {
                        // overwrite old value (in TLC prefs):
                        ReminderViewPrefs.setDefaultReminderView(userPrefs, setDefaultReminderView);

                        auditManager.audit(new SettingsAuditData("TlcLogicPrefs.DEFAULT_REMINDERS_VIEW_STATE_IN_SETTINGS", setDefaultReminderView.name(), String.valueOf(true)), eAuditLabels.TLC_SETTINGS);

                        // overwrite old value (in UI):
                        defaultReminderViewText.setText(getReminderViewLabel(setDefaultReminderView));

                    }
                });

            // The layout is added after wiring, so it lands right below the header added at the
            // top of this method.
            container.addView(defaultReminderViewsLayout);

        }

        if (LogFlags.COMPLETED_TASKS) {
            // enable completed tasks (shown unless the user turned it off)
            final boolean initialShowCompletedTasks = !userPrefs.contains("TlcLogicPrefs.ENABLE_COMPLETED_TASKS_BY_USER") ||
                    userPrefs.getBoolean("TlcLogicPrefs.ENABLE_COMPLETED_TASKS_BY_USER");

            addCheckboxItem(R.string.settings_show_completed_tasks, initialShowCompletedTasks, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        // overwrite old value (in TLC prefs):
                        userPrefs.setBoolean("TlcLogicPrefs.ENABLE_COMPLETED_TASKS_BY_USER", isChecked);
                    } else {
                        //disregard if called by init - keep original value:
                        buttonView.setChecked(initialShowCompletedTasks);
                    }
                }

            });
        }

    }

    /**
     * Only TILE_VIEW maps to the tile label; every other value, including null, gets the list
     * label.
     */
    private int getReminderViewLabel(LoginCallback enumValue) {
        return enumValue == LoginCallback.TILE_VIEW ?
                R.string.settings_default_reminder_view_tile_view :
                R.string.settings_default_reminder_view_list_view;
    }

	private void addMyCalendarsSection() {
		addSectionHeader(R.string.settings_my_calendars_section_title);

        // Both calendar rows open dialogs and store nothing here; the dialogs themselves handle
        // the chosen calendars.
        addItem(R.string.settings_my_calendars_item_display_calendars_title, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                    DisplayCalendarsDialog w =
                            new DisplayCalendarsDialog(SettingsActivity.this);

				w.show();
			}
		});

		addItem(R.string.settings_my_calendars_item_write_calendar_title, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					WriteCalendarDialog w;

					w = new WriteCalendarDialog(SettingsActivity.this,
                                null);

				w.show();
			}
		});
	}

	private void addMyPlacesSection(){

		addSectionHeader(R.string.settings_my_places_section_title);

        // Home and work each get their own listener bound to that tag. The row text comes from
        // placeRepo at build time, so an edited place shows only after onSettingsChanged rebuilds
        // the screen.
        PlaceItemClickListener w1 = new
                PlaceItemClickListener(SemanticTag.PLACE_SEMATIC_HOME,
                        placeDataProvider,
                        this,
                        semanticTagsHelper);
		addPlaceRow(SemanticTag.PLACE_SEMATIC_HOME, R.string.settings_my_places_item_home_title, w1);

        PlaceItemClickListener w2 = new
                PlaceItemClickListener(SemanticTag.PLACE_SEMATIC_WORK,
                        placeDataProvider,
                        this,
                        semanticTagsHelper);
		addPlaceRow(SemanticTag.PLACE_SEMATIC_WORK, R.string.settings_my_places_item_work_title, w2);

	}

    private void addNotificationsSection() {
        addSectionHeader(R.string.settings_my_notifications_section_title);

        // Permission is read once for the initial state. Without it, both call checkboxes start
        // unchecked whatever the stored preference says.
        boolean isPermissionGranted = permissionsManager.isReadCallLogsOptionalPermissionsGranted();

	    //create listener for missed-calls-checkbox actions:
        ResultData<Boolean> missedCallRemindersEnabledResult = prefs.isMissedCallRemindersEnabled();
        // A failed read is only logged, and its data is still used for the initial state below.
        if (!missedCallRemindersEnabledResult.isSuccess()) {
            logger.d(LOG_TAG, missedCallRemindersEnabledResult.getResultCode().name() + " isMissedCallRemindersEnabled:" + missedCallRemindersEnabledResult.getMessage());
        }
        final boolean initialMissedCallNotification = isPermissionGranted && missedCallRemindersEnabledResult.getData();

        addCheckboxItem(R.string.settings_my_preferences_item_missed_calls_notification_title, initialMissedCallNotification, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    // overwrite old value (in TLC prefs):
                    boolean isPermissionGrantedNew = permissionsManager.isReadCallLogsOptionalPermissionsGranted();

                    // The stored value is the tap ANDed with the current permission, so checking
                    // the box without permission saves false until a grant enables it.
                    prefs.setMissedCallRemindersEnabled(isChecked && isPermissionGrantedNew);

                    auditManager.audit(new SettingsAuditData("TlcPrefs.MISSED_CALLS_NOTIFICATION", String.valueOf(isChecked), String.valueOf(isPermissionGrantedNew)), eAuditLabels.TLC_SETTINGS);

                    //check runtime permission and request if needed:
                    if (!isPermissionGrantedNew && isChecked){
                        // Request code 1 tells onRequestPermissionsResult to enable missed-call
                        // reminders if the permission is granted.
                        requestPhoneOptionalPermissions(1);
                    }
                }
                else{
                    //disregard if called by init - keep original value:
                    buttonView.setChecked(initialMissedCallNotification);
                }
            }

        });

	    //create listener for failed-calls-checkbox actions:
        ResultData<Boolean> failedAttemptRemindersEnabledResult = prefs.isFailedAttemptRemindersEnabled();
        if (!failedAttemptRemindersEnabledResult.isSuccess()) {
            logger.d(LOG_TAG, failedAttemptRemindersEnabledResult.getResultCode().name() + " isFailedAttemptRemindersEnabled:" + failedAttemptRemindersEnabledResult.getMessage());
        }
        final boolean initialFailedCallNotification = isPermissionGranted && failedAttemptRemindersEnabledResult.getData();

        addCheckboxItem(R.string.settings_my_preferences_item_failed_calls_notification_title, initialFailedCallNotification, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    // overwrite old value (in TLC prefs):
                    boolean isPermissionGrantedNew = permissionsManager.isReadCallLogsOptionalPermissionsGranted();

                    // Same rule as missed calls: a check without call-log permission stores false.
                    prefs.setFailedAttemptRemindersEnabled(isChecked && isPermissionGrantedNew);

                    auditManager.audit(new SettingsAuditData("TlcPrefs.FAILED_CALLS_NOTIFICATION", String.valueOf(isChecked), String.valueOf(isPermissionGrantedNew)), eAuditLabels.TLC_SETTINGS);

                    //check runtime permission and request if needed:
                    if (!isPermissionGrantedNew && isChecked){
                        // Request code 2 routes a grant to the failed-attempt preference instead.
                        requestPhoneOptionalPermissions(2);
                    }
                }
                else{
                    //disregard if called by init - keep original value:
                    buttonView.setChecked(initialFailedCallNotification);
                }
            }

        });

        ResultData<Boolean> textMsgRemindersEnabledResult = prefs.isTextMsgRemindersEnabled();
        if (!textMsgRemindersEnabledResult.isSuccess()) {
            logger.d(LOG_TAG, textMsgRemindersEnabledResult.getResultCode().name() + " isTextMsgRemindersEnabled:" + textMsgRemindersEnabledResult.getMessage());
        }

        // Extraction starts checked only when the preference is on and the SMS permission is
        // already granted.
        final boolean initialSMSinformationExtraction = textMsgRemindersEnabledResult.getData() && permissionsManager2.isSMSOptionalPermissionsGranted();

        addCheckboxItem(R.string.settings_my_preferences_item_intent_extraction_notification_title, initialSMSinformationExtraction, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (buttonView.isPressed()) {

                    // Without SMS permission the tap saves nothing and only asks; request code 3
                    // lets onRequestPermissionsResult turn extraction on after a grant. With
                    // permission, the tap is saved either way.
                    boolean isPermissionGranted = permissionsManager2.isSMSOptionalPermissionsGranted();
                    if (!isPermissionGranted) {
                        List<String> permissions = permissionsManager2.getSMSOptionalPermissionList();
                        ActivityCompat.requestPermissions(SettingsActivity.this, permissions.toArray(new String[permissions.size()]), 3);

                    } else {
                        setSmsExtractionEnabled(isChecked);
                    }

                } else {
                    //disregard if called by init - keep original value:
                    buttonView.setChecked(initialSMSinformationExtraction);
                }
            }

        });

	    if (LogFlags.ALARM_NOTIFICATIONS) {
	        // Alarm notification
		    final boolean initialAlarmNotification = userPrefs.contains("TlcPrefs.ENABLE_ALARM_NOTIFICATIONS_IN_SETTINGS") && userPrefs.getBoolean("TlcPrefs.ENABLE_ALARM_NOTIFICATIONS_IN_SETTINGS");
		    addCheckboxItem(R.string.settings_my_notifications_enable_alarm_notification_title, initialAlarmNotification, new CompoundButton.OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				    // If buttonView is pressed => it was pressed by the user, not by init.
				    if (!buttonView.isPressed()) {
					    // disregard if called by init - keep original value:
					    buttonView.setChecked(initialAlarmNotification);
					    return;
				    }

				    // Overwrite old value (in TLC prefs):
				    userPrefs.setBoolean("TlcPrefs.ENABLE_ALARM_NOTIFICATIONS_IN_SETTINGS", isChecked);
                    auditManager.audit(new SettingsAuditData("TlcPrefs.ENABLE_ALARM_NOTIFICATIONS_IN_SETTINGS", String.valueOf(isChecked), String.valueOf(true)), eAuditLabels.TLC_SETTINGS);
			    }
		    });

		    // Alarm sound
		    LinearLayout alarmSoundLayout = (LinearLayout)addItemWithSecondary(R.string.settings_my_notifications_change_alarm_sound_notification_title, null, 0, new View.OnClickListener() {
			    @Override
                public void onClick(View v) {
				    // The picker opens on the current sound, offers a silent entry, and uses
				    // request code 33 so onActivityResult can recognise its answer.
				    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
				    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.settings_my_notifications_change_alarm_sound_notification_pop_up_text));
				    Uri uri = AlarmSoundPrefs.getAlarmSoundUri(userPrefs, context);
				    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
				    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
				    startActivityForResult(intent, 33);
			    }
		    });
		    alarmSoundLayout.setGravity(Gravity.TOP);

		    alarmSoundText = (TextView)alarmSoundLayout.findViewById(R.id.settings_item_secondary_text);
		    // The secondary text uses the header colour so the chosen sound stands out under the
		    // title.
		    alarmSoundText.setTextColor(ColorUtils.getColor(this, R.color.color_new_theme_header));

		    updateAlarmSoundText();

		    // Time to leave:
		    addTimeToLeaveRow();
	    }
    }

	private void addTimeToLeaveRow() {
		long defaultTimeToLeaveInMillis = sdkDefaultPrefs.getLong("TTLPrefs.DEFAULT_REMINDER_TIME_BEFORE_TTL");
		// The first label converts the stored SDK default from milliseconds, for example 900000 ms
		// to 15 minutes. That value need not be one of the five choices below.
		String timeToLeaveInMinutes = getString(R.string.settings_my_notifications_time_to_leave_notification_text, Long.toString(TimeUnit.MILLISECONDS.toMinutes(defaultTimeToLeaveInMillis)));
		final int arrayLength = 5;
		// Parallel arrays: index i holds a minute count and its label, from 10 to 30 in steps of
		// 5, and the dialog's which index selects from both.
		final int[] timeInMinutes = new int[arrayLength];
		final String[] timeToLeaveOptions = new String[arrayLength];
		timeInMinutes[0] = 10;
		timeToLeaveOptions[0] = getString(R.string.settings_my_notifications_time_to_leave_notification_text, Long.toString(timeInMinutes[0]));
		timeInMinutes[1] = 15;
		timeToLeaveOptions[1] = getString(R.string.settings_my_notifications_time_to_leave_notification_text, Long.toString(timeInMinutes[1]));
		timeInMinutes[2] = 20;
		timeToLeaveOptions[2] = getString(R.string.settings_my_notifications_time_to_leave_notification_text, Long.toString(timeInMinutes[2]));
		timeInMinutes[3] = 25;
		timeToLeaveOptions[3] = getString(R.string.settings_my_notifications_time_to_leave_notification_text, Long.toString(timeInMinutes[3]));
		timeInMinutes[4] = 30;
		timeToLeaveOptions[4] = getString(R.string.settings_my_notifications_time_to_leave_notification_text, Long.toString(timeInMinutes[4]));

		View timeToLeaveLayout = addItemWithSecondary(R.string.settings_my_notifications_time_to_leave_notification_title, timeToLeaveInMinutes, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {


				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setItems(timeToLeaveOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						// Choosing index 2 shows the 20-minute label, stores 1200000 ms under the
						// SDK key and audits that millisecond value.
						timeToLeaveText.setText(timeToLeaveOptions[which]);
						long minutesInMillis = TimeUnit.MINUTES.toMillis(timeInMinutes[which]);
						sdkDefaultPrefs.setLong("TTLPrefs.DEFAULT_REMINDER_TIME_BEFORE_TTL", minutesInMillis);
                        auditManager.audit(new SettingsAuditData("TTLPrefs.DEFAULT_REMINDER_TIME_BEFORE_TTL", String.valueOf(minutesInMillis), String.valueOf(true)), eAuditLabels.TLC_SETTINGS);
					}
				});
				builder.setNegativeButton(SettingsActivity.this.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog timeToleaveDialog = builder.create();
				timeToleaveDialog.show();

				// The negative button exists only after show(), so its colour is set afterwards.
				Button cancelButton = timeToleaveDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				cancelButton.setTextColor(ColorUtils.getColor(context, R.color.color_new_theme_strong_background));
			}
		});

		// Kept in a field so the dialog listener can relabel the row without looking it up again.
		timeToLeaveText = (TextView)timeToLeaveLayout.findViewById(R.id.settings_item_secondary_text);
	}

	private void updateAlarmSoundText() {
		// With no stored title, a fixed fallback label is used. A URI equal to the system default
		// alarm shows "Default", and any other sound shows its stored title.
		Uri uri = AlarmSoundPrefs.getAlarmSoundUri(userPrefs, context);
		String soundName = AlarmSoundPrefs.getAlarmSoundTitle(userPrefs);
		if (soundName == null) {
			soundName = "midu default";
		}
		else if (uri.equals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))) {
			soundName = "Default";
		}

		alarmSoundText.setText(soundName);

		// the secondary text is shown without a left margin
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) alarmSoundText.getLayoutParams();
		// The margin is changed in place on the existing params object, so the row uses the new
		// value the next time it is laid out.
		layoutParams.leftMargin = 0;
	}

    /**
     * Shared by the checkbox and the permission result, so saving and auditing always happen
     * together.
     */
    protected void setSmsExtractionEnabled(boolean enabled) {
        prefs.setTextMsgRemindersEnabled(enabled);

        auditManager.audit(new SettingsAuditData("IntentExtractionPrefs.SMS_INTENT_EXTRACTION_ENABLE", String.valueOf(enabled), String.valueOf(true)), eAuditLabels.TLC_SETTINGS);
    }

    private void requestPhoneOptionalPermissions(int requestCode) {

        // Both call-reminder preferences are switched off before asking, so neither stays on while
        // the permission is missing. They are then read back so the audits record what was
        // actually stored.
        prefs.setMissedCallRemindersEnabled(false);
        prefs.setFailedAttemptRemindersEnabled(false);

        ResultData<Boolean> missedCallRemindersEnabledResult = prefs.isMissedCallRemindersEnabled();
        if (!missedCallRemindersEnabledResult.isSuccess()) {
            logger.d(LOG_TAG, missedCallRemindersEnabledResult.getResultCode().name() + " isMissedCallRemindersEnabled:" + missedCallRemindersEnabledResult.getMessage());
        }
        ResultData<Boolean> failedAttemptRemindersEnabledResult = prefs.isFailedAttemptRemindersEnabled();
        if (!failedAttemptRemindersEnabledResult.isSuccess()) {
            logger.d(LOG_TAG, failedAttemptRemindersEnabledResult.getResultCode().name() + " isFailedAttemptRemindersEnabled:" + failedAttemptRemindersEnabledResult.getMessage());
        }

        auditManager.audit(new SettingsAuditData("TlcPrefs.MISSED_CALLS_NOTIFICATION", String.valueOf(missedCallRemindersEnabledResult.getData()), "false"), eAuditLabels.TLC_SETTINGS);
        auditManager.audit(new SettingsAuditData("TlcPrefs.FAILED_CALLS_NOTIFICATION", String.valueOf(failedAttemptRemindersEnabledResult.getData()), "false"), eAuditLabels.TLC_SETTINGS);

        List<String> permissions = permissionsManager.getPhoneOptionalPermissionList();
        // The caller's request code is passed through unchanged; onRequestPermissionsResult uses
        // it to pick which reminder to enable.
        ActivityCompat.requestPermissions(SettingsActivity.this, permissions.toArray(new String[permissions.size()]), requestCode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {

        // Codes 1 and 2 come from the call checkboxes and code 3 from the SMS checkbox. Permission
        // is checked again rather than read from grantResults.
        if (requestCode == 1 || requestCode == 2) {
            boolean isPermissionGrantedNew = permissionsManager.isReadCallLogsOptionalPermissionsGranted();

            if (isPermissionGrantedNew) {

                // Only the preference for the row that asked is turned on. For example, code 2
                // enables failed-attempt reminders, while missed-call reminders stay off as
                // requestPhoneOptionalPermissions left them.
                if (requestCode == 1)
                    prefs.setMissedCallRemindersEnabled(true);
                else
                    prefs.setFailedAttemptRemindersEnabled(true);

                ResultData<Boolean> missedCallRemindersEnabledResult = prefs.isMissedCallRemindersEnabled();
                if (!missedCallRemindersEnabledResult.isSuccess()) {
                    logger.d(LOG_TAG, missedCallRemindersEnabledResult.getResultCode().name() + " isMissedCallRemindersEnabled:" + missedCallRemindersEnabledResult.getMessage());
                }
                ResultData<Boolean> failedAttemptRemindersEnabledResult = prefs.isFailedAttemptRemindersEnabled();
                if (!failedAttemptRemindersEnabledResult.isSuccess()) {
                    logger.d(LOG_TAG, failedAttemptRemindersEnabledResult.getResultCode().name() + " isFailedAttemptRemindersEnabled:" + failedAttemptRemindersEnabledResult.getMessage());
                }

                auditManager.audit(new SettingsAuditData("TlcPrefs.MISSED_CALLS_NOTIFICATION", String.valueOf(missedCallRemindersEnabledResult.getData()), "true"), eAuditLabels.TLC_SETTINGS);
                auditManager.audit(new SettingsAuditData("TlcPrefs.FAILED_CALLS_NOTIFICATION", String.valueOf(failedAttemptRemindersEnabledResult.getData()), "true"), eAuditLabels.TLC_SETTINGS);

                // The calls engine is started once call-log access is granted.
                callsEngine.start();

            }
            else
            {
                // On denial both call preferences stay off, and the toast explains why the box
                // won't stay checked after the rebuild.
                Toast.makeText(context, getText(R.string.settings_missing_phone_log_permission),
                        Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == 3) {

            boolean isPermissionGranted = permissionsManager2.isSMSOptionalPermissionsGranted();
            if (isPermissionGranted) {
                setSmsExtractionEnabled(true);
            }
        }

        // Every result, including unrecognised codes, rebuilds the screen so the checkboxes show
        // the saved values.
        restartActivity();
    }

	private void addPlaceRow(SemanticTag semanticTag, int titleResourceId, PlaceItemClickListener eventListener){

		// A null or failed result is treated as no place: an add icon and placeholder text.
		// Otherwise the row gets an edit icon and the stored address.
		ResultData<TSOPlace> placeResult = placeRepo.getPlaceBySemanticTag(semanticTag);

		int iconResourceId; //editbutton or addbutton
		String secondaryText; //adress or placeholder text

		//check if place exists:
		if(placeResult != null && placeResult.isSuccess()){
			iconResourceId = R.drawable.setting_edit;
			secondaryText = placeResult.getData().getAddress();
		}
		else{
			iconResourceId = R.drawable.setting_add;
			secondaryText = getString(R.string.settings_my_places_item_home_work_secondary_when_does_not_exist);
		}

		addItemWithSecondary(titleResourceId, secondaryText, iconResourceId, eventListener);
	}

	private void addPreferredMotSection() {

		addSectionHeader(R.string.settings_preferred_mot_text);

        final View preferredMOTLayout = layoutInflater.inflate(R.layout.item_settings_mot_radio_button, container, false);

		ResultData<TransportType> getDefaultPreferredMotResult = prefs.getDefaultPreferredMot();
		// On a failed read the header stays but no selector is added, and only the error message
		// is logged.
		if (getDefaultPreferredMotResult.isSuccess()) {

			final TransportType initialPreferredMOT = getDefaultPreferredMotResult.getData();

			final TextView motText = (TextView) preferredMOTLayout.findViewById(R.id.timeline_item_mot_selection_text_view);
			setMotText(motText, initialPreferredMOT);

			RadioGroup radioGroup = (RadioGroup) preferredMOTLayout.findViewById(R.id.timeline_item_mot_selection_radio_group);

			// Every transport type is offered; the helper builds its radio buttons from this set.
			final Set<TransportType> toShowOptions = EnumSet.allOf(TransportType.class);

			MotRadioGroupHelper w =
                    new MotRadioGroupHelper(
                            SettingsActivity.this,
                            radioGroup,
                            initialPreferredMOT,
                            toShowOptions,
                            new MotRadioGroupHelper.OnSelectionListener() {
                                @Override
                                public void onSelected(TransportType setPreferredMOT) {
                                    // overwrite old value (in prefs):
                                    prefs.setDefaultPreferredMot(setPreferredMOT);
                                    setMotText(motText, setPreferredMOT);
                                    // audit
                                    auditManager.audit(new SettingsAuditData("TimelinePrefs.DEFAULT_PREFERRED_MOT", setPreferredMOT.name(), String.valueOf(true)), eAuditLabels.TLC_SETTINGS);
                                }
                            });

			container.addView(preferredMOTLayout);
		} else {
            logger.d(LOG_TAG, "getDefaultPreferredMotResult failed: " + getDefaultPreferredMotResult.getMessage());
		}
	}

	private void setMotText(TextView motText, TransportType preferredMOT) {

		// -1 marks a transport type without a label, for example a value outside CAR, WALK and
		// PUBLIC. The text then keeps whatever it showed before.
		int textRessource  = -1;

		switch(preferredMOT){
			case CAR:
				textRessource = R.string.settings_preferred_mot_car_selected;
				break;
			case WALK:
				textRessource = R.string.settings_preferred_mot_walk_selected;
				break;
			case PUBLIC:
				textRessource = R.string.settings_preferred_mot_public_transport_selected;
				break;
			default: break;
		}

		if(textRessource != -1) {
			motText.setText(textRessource);
		}
	}

	private void addWakeUpTimeSection() {

                ResultData<SDKObjectPair<Integer, Integer>> wakeUpStartHourAndMinuteResult = prefs.getWakeUpStartHourAndMinute();
                ResultData<SDKObjectPair<Integer, Integer>> wakeUpEndHourAndMinuteResult = prefs.getWakeUpEndHourAndMinute();
		// Both reads must succeed for the section to appear. Otherwise no header is added and only
		// the merged error is logged.
		if( wakeUpStartHourAndMinuteResult.isSuccess() && wakeUpEndHourAndMinuteResult.isSuccess() ){

			addSectionHeader(R.string.settings_wake_up_time_text);

			// The pickers follow the device's 12- or 24-hour setting.
			final boolean is24HourView = DateFormat.is24HourFormat(context);

                    SDKObjectPair<Integer, Integer> startHourAndMinutes = wakeUpStartHourAndMinuteResult.getData();
                    final int startHour = startHourAndMinutes.getFirst();
                    final int startMinute = startHourAndMinutes.getSecond();

			View wakeUpTimeLayout = layoutInflater.inflate(R.layout.item_settings_wake_up_time, container, false);
			final TextView startText = (TextView) wakeUpTimeLayout.findViewById(R.id.settings_wake_up_time_start_text_view);
			setWakeUpTimeText(startText, startHour, startMinute);

			startText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The picker opens at the time read when the section was built. Picking saves
					// the hour and minute and redraws the label.
					TimePickerDialog startTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                        prefs.setWakeUpStartHourAndMinute(hour, minute);
							setWakeUpTimeText(startText, hour, minute);
						}
					}, startHour, startMinute, is24HourView);

					startTimePicker.setTitle(null);

					startTimePicker.show();
				}
			});


                    SDKObjectPair<Integer, Integer> endHourAndMinutes = wakeUpEndHourAndMinuteResult.getData();
                    final int endHour = endHourAndMinutes.getFirst();
                    final int endMinute = endHourAndMinutes.getSecond();

			final TextView endText = (TextView) wakeUpTimeLayout.findViewById(R.id.settings_wake_up_time_end_text_view);
			setWakeUpTimeText(endText, endHour, endMinute);

			endText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Mirrors the start picker but writes the end of the wake-up window.
					TimePickerDialog endTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                        prefs.setWakeUpEndHourAndMinute(hour, minute);
							setWakeUpTimeText(endText, hour, minute);
						}
					}, endHour, endMinute, is24HourView);

					endTimePicker.setTitle(null);

					endTimePicker.show();
				}
			});

			container.addView(wakeUpTimeLayout);
		} else {
                    // Messages from failed reads are merged: a failing start "A" and end "B" give
                    // "A & B", while a single failure gives just its own message.
                    String errorMessageStart = wakeUpStartHourAndMinuteResult.isSuccess()? null : wakeUpStartHourAndMinuteResult.getMessage();
                    String errorMessageEnd_ = wakeUpEndHourAndMinuteResult.isSuccess() ? null : wakeUpEndHourAndMinuteResult.getMessage();
                    if (errorMessageStart == null) {
                        errorMessageStart = errorMessageEnd_;
                    } else if (errorMessageEnd_ != null) {
                        errorMessageStart = errorMessageStart + " & " + errorMessageEnd_;
                    }
                logger.e(LOG_TAG, "configureWakeUpTime failed: " + errorMessageStart);
            }
		}

        private void setWakeUpTimeText(TextView textView, int hour, int minute) {
		// The format resource takes the hour and the minute as two arguments, in that order.
		textView.setText(context.getString(R.string.settings_wake_up_hour_and_minute_text, hour, minute));
	}


	private void addSectionHeader(int textId){

        // Inflated with container as parent but not attached, so the layout params fit the
        // LinearLayout before addView.
        final View section = layoutInflater.inflate(R.layout.item_settings_section, container, false);

		TextView sectionTitle = ((TextView)section.findViewById(R.id.settings_section_title));
			sectionTitle.setText(textId);
		sectionTitle.setTypeface(null, Typeface.BOLD);
		container.addView(section);
		
	}

        /**
         * Hides the sub-items block when the layout has one, sets the icon only for a positive id,
         * and attaches the listener to the whole row. The returned view lets callers hide or
         * update the row later.
         */
        private View addItem(int textId, int imageId, View.OnClickListener listener) {

            View convertView = layoutInflater.inflate(R.layout.item_settings_icon, container, false);
        TextView itemMainText = (TextView)convertView.findViewById(R.id.settings_item_main_text);
        View subItemsLayout = convertView.findViewById(R.id.settings_sub_items_layout);
        if (subItemsLayout != null) {
            subItemsLayout.setVisibility(View.GONE);
        }
        itemMainText.setText(textId);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.settings_item_image);
        if (imageId > 0) {
            imageView.setBackgroundResource(imageId);
        }
        if (listener != null) {
            convertView.setOnClickListener(listener);
        }
        container.addView(convertView);

        return convertView;
    }

    /**
     * Uses the same layout as addItem but makes the row taller and shows the secondary text. The
     * icon id is always applied, so 0 clears the background.
     */
    private View addItemWithSecondary(int textId, String secondary, int image, View.OnClickListener listener){
        View convertView = layoutInflater.inflate(R.layout.item_settings_icon, container, false);

        //need to set layout height to match new item layout:
        convertView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.settings_item_height_large);

        //set main text:
        TextView itemMainText = (TextView)convertView.findViewById(R.id.settings_item_main_text);
        itemMainText.setText(textId);

        //set sub text:
        TextView itemSecondaryText = (TextView)convertView.findViewById(R.id.settings_item_secondary_text);
        itemSecondaryText.setText(secondary);
        itemSecondaryText.setVisibility(View.VISIBLE);

        //show the right image
        ImageView imageView = (ImageView)convertView.findViewById(R.id.settings_item_image);
        imageView.setBackgroundResource(image);

        //add on click:
        if(listener != null){
            convertView.setOnClickListener(listener);
        }

        container.addView(convertView);

        return convertView;
    }

    /**
     * The initial state is set before the listener is attached, so building the row does not fire
     * the listener.
     */
    private void addCheckboxItem(int textId, boolean check, CompoundButton.OnCheckedChangeListener checkListener){
        View convertView = layoutInflater.inflate(R.layout.item_settings_checkbox, container, false);
        TextView itemMainText = (TextView)convertView.findViewById(R.id.settings_item_main_text);
        itemMainText.setText(textId);
        CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.settings_item_checkBox);
        checkBox.setChecked(check);
        checkBox.setOnCheckedChangeListener(checkListener);
        container.addView(convertView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        String auditResult;
		// Only an OK answer for code 33 saves anything: a picked URI is stored with its ringtone
		// title when a Ringtone loads, and a null URI stores the silent choice. Every other answer
		// is audited as a cancel, and the label is refreshed in both cases.
		if (resultCode == RESULT_OK && requestCode == 33) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				String title = null;
				Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
				if (ringtone != null) {
					title = ringtone.getTitle(this);
				}
				AlarmSoundPrefs.setAlarmSound(userPrefs, uri, title);
			} else {
				// Silent alarm
				AlarmSoundPrefs.setAlarmSound(userPrefs, null, null);
			}

            auditResult = "SettingsChangeAlarmSoundChanged";
		} else {
            auditResult = "SettingsChangeAlarmSoundCancel";
        }
		auditManager.audit(new SettingsAuditData("TlcPrefs.ALARM_NOTIFICATIONS_SOUND_URI", auditResult, String.valueOf(true)), eAuditLabels.TLC_SETTINGS);
		updateAlarmSoundText();
	}

	@Override
	public void onSettingsChanged(Map<String, Object> data) {
		// Place rows are read from the repository only when built, so a place change rebuilds the
		// whole screen.
		restartActivity();
	}

    /**
     * The activity finishes first and passes its current scroll offset, so onCreate in the new
     * instance can scroll back to the same spot once the layout is done.
     */
    private void restartActivity() {
        finish();

        Intent intent = new Intent(this, SettingsActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt(
                "INT_KEY_SCROLL_Y_POSITION",
                scrollView.getScrollY());
        intent.putExtras(bundle);

        startActivity(intent);
	}
}
