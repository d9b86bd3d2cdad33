/*
 * Shows a dialog of snooze choices for a reminder passed in the launching intent and applies the
 * one the user picks. onCreate exits at once if the SDK is not initialized. Otherwise it records
 * that the reminder or notification was handled, sends an ask action, fetches snooze options from
 * TimeIQ, filters them, and lists their formatted titles followed by a final "more" entry. A
 * parallel choices list, built in the same order as the adapter, maps the clicked position back to
 * a SnoozeChoice for handleSelection, which routes to the notification or reminder variant of each
 * controller call.
 */
package com.intel.wearable.tlc.notification.snooze;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.intel.wearable.platform.timeiq.api.TimeIQApi;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.main.TlcBgService;
import com.intel.wearable.tlc.tlc_logic.actions.buttons.NotificationButtonType;
import com.intel.wearable.tlc.tlc_logic.audit.reporting.AuditSender;
import com.intel.wearable.tlc.tlc_logic.app.AppAuditType;
import com.intel.wearable.tlc.tlc_logic.store.NotificationStore;
import com.intel.wearable.tlc.tlc_logic.controllers.ask.AskActionController;
import com.intel.wearable.tlc.tlc_logic.reminders.ReminderActionLogger;
import com.intel.wearable.tlc.tlc_logic.reminders.format.SnoozeOptionFormatter;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnoozeOptionsActivity extends FragmentActivity {

    private ITSOLogger logger;
    private TimeIQApi timeIQApi;

    private ReminderActionLogger reminderActionLogger;
    private AskActionController snoozeActionHandler;
    private AuditSender snoozeStore;
    private NotificationStore snoozeAudit;
    private IReminder reminder;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without the SDK nothing is resolved or shown; the activity simply finishes.
        if (TlcBgService.isSdkInitialized(this)) {
            Context context = getApplicationContext();
            timeIQApi = ((TLCApplication)getApplication()).getTimeIQApi();


            ClassFactory instance = ClassFactory.getInstance();
            logger = instance.resolve(ITSOLogger.class);
            reminderActionLogger = instance.resolve(ReminderActionLogger.class);
            snoozeActionHandler = instance.resolve(AskActionController.class);
            snoozeStore = instance.resolve(AuditSender.class);
            snoozeAudit = instance.resolve(NotificationStore.class);

            // prepare the alert box
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)

                    .setTitle(getResources().getString(R.string.snooze_option_title)) //set dialog title text
                    .setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.dismiss();
                        }
                    });


            // The launching intent must carry extras; every key below is read from it, and only
            // the reminder is checked for null.
            final Bundle bundle = getIntent().getExtras();
            reminder = (IReminder) bundle.getSerializable("INPUT_REMINDER");
            // This flag selects the notification path throughout: which handled call and ask
            // action are sent, whether DEFINE_HOME and DEFINE_WORK options are skipped, and which
            // snooze and more-options calls run.
            final boolean isNotificationHandling = bundle.getBoolean("INPUT_BOOLEAN_REMINDER_DOES_NOT_EXIST", false);
            final ActionSourceType actionSourceType = (ActionSourceType) bundle.getSerializable("INPUT_ENUM_ACTION_SOURCE_TYPE");
            final AppAuditType appAuditType = (AppAuditType) bundle.getSerializable("INPUT_ENUM_APP_AUDIT_TYPE");
            final String notificationType = bundle.getString("INPUT_NOTIF_TYPE");
            final String callHandlerType = bundle.getString("INPUT_CALL_HANDLER_TYPE");
            final NotificationButtonType notificationButtonType = (NotificationButtonType) bundle.getSerializable("INPUT_ENUM_INTENT_EXTRACTION_NOTIFICATION_BUTTON");

            if (reminder != null) {

                // The handled notice and the ask action go out before options are fetched, so they
                // are sent even if the fetch fails or returns nothing.
                if (isNotificationHandling) {
                    String notificationId = bundle.getString("INPUT_STRING_NOTIFICATION_ID", null);
                    snoozeAudit.onNotificationHandled(notificationId);
                    snoozeActionHandler.sendNotificationAskAction(reminder, notificationType, callHandlerType, notificationButtonType);
                } else {
                    snoozeAudit.onReminderHandled(reminder.getId());
                    snoozeActionHandler.sendAskAction(reminder);
                }

                // get the snooze options
                ResultData<List<SnoozeOption>> result = timeIQApi.getSnoozeOptionsProvider().getSnoozeOptions(reminder);

                if (result.isSuccess()) {
                    List<SnoozeOption> options = result.getData();

                    // choices must stay index-aligned with arrayAdapter: each kept option is added
                    // to both in the same step, and addMoreOption appends to both, so click
                    // position which maps to choices.get(which).
                    final List<SnoozeChoice> choices = new ArrayList<>();

                    if (options.size() > 0) {
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);

                        // An explicit iterator is used so that skipped options can be removed from
                        // options while looping.
                        for (final Iterator<SnoozeOption> iterator = options.iterator(); iterator.hasNext(); ) {
                            final SnoozeOption option = iterator.next();

                            final String titleText = SnoozeOptionFormatter.formatTitle(reminderActionLogger, option, logger);
                            //remove snooze options that we want to skip from the list, @see shouldSkipOption
                            if (titleText == null || shouldSkipOption(option, isNotificationHandling)) {
                                iterator.remove();
                            } else {

                                choices.add(new SnoozeOptionChoice(option));
                                arrayAdapter.add(titleText);
                            }
                        }

                        // The "more" entry is appended last, so it is always the bottom row
                        // whenever any options were returned.
                        addMoreOption(choices, arrayAdapter);

                        dialogBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleSelection(choices.get(which), isNotificationHandling, actionSourceType, appAuditType, callHandlerType);
                            }
                        });
                    } else {
                        // With no options the dialog is still shown below, but with only its title
                        // and the No button.
                        Toast.makeText(context, R.string.snooze_option_error_no_snooze_options_to_choose_from, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "Oops, something went wrong...", Toast.LENGTH_LONG).show();
                    // The fetch failure is logged with the result's message and code; as in the
                    // empty case, the dialog then appears with no list.
                    logger.e("TLC_SnoozeOptionsActivity", "Oops, something went wrong... " + 1 + " "
                            + result.getMessage()
                            + "-"
                            + result.getResultCode().name());
                }
            } else {
                Toast.makeText(context, "Oops, something went wrong...", Toast.LENGTH_LONG).show();
                logger.e("TLC_SnoozeOptionsActivity", "Oops, something went wrong... " + 2);
            }


            // Dismissal by any route, including the No button, finishes the activity, so it does
            // not stay open behind a closed dialog.
            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SnoozeOptionsActivity.this.finish();
                }
            });

            // create alert dialog
            AlertDialog alertDialog = dialogBuilder.create();

            // show it
            alertDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Returns true only for DEFINE_HOME or DEFINE_WORK on the notification path; on the reminder
     * path, or for a null option, nothing is skipped.
     */
    private boolean shouldSkipOption(SnoozeOption option, boolean isNotificationHandling) {
        if (!isNotificationHandling || option == null) {
            return false;
        }

        if (option.getType() == SnoozeType.DEFINE_HOME || option.getType() == SnoozeType.DEFINE_WORK) {
            return true;
        }

        return false;
    }

    private void addMoreOption(List<SnoozeChoice> choices, ArrayAdapter<String> arrayAdapter) {
        choices.add(new MoreOptionsChoice());
        arrayAdapter.add(getResources().getString(R.string.snooze_option_more));
    }

    /**
     * Dispatches on the concrete SnoozeChoice class; a choice of neither class sends nothing but
     * still reaches finish.
     */
    private void handleSelection(SnoozeChoice chosen, boolean isNotificationHandling, ActionSourceType actionSourceType,
                                 AppAuditType appAuditType, String callHandlerType) {
        if (chosen instanceof SnoozeOptionChoice) {
            final SnoozeOption option = ((SnoozeOptionChoice) chosen).getOption();
            if (isNotificationHandling) {
                snoozeActionHandler.snoozeFromNotification(option, reminder, actionSourceType, appAuditType, callHandlerType);
            } else {
                snoozeActionHandler.snooze(option, reminder);
            }

        } else if (chosen instanceof MoreOptionsChoice) {
            if (isNotificationHandling) {
                // On the notification path the audit carries callHandlerType; on the reminder path
                // it carries the reminder type's enum name instead.
                snoozeStore.sendAudit(reminder, callHandlerType);
                snoozeActionHandler.openMoreOptionsFromNotification(reminder);
            } else {
                snoozeStore.sendAudit(reminder, reminder.getReminderType().name());
                snoozeActionHandler.openMoreOptions(reminder, actionSourceType);
            }
        }

        finish();
    }
}
