/*
 * Drives the home-screen widget. The lifecycle callbacks pass enable, options-change, delete,
 * disable and restore events to the resolved SdkStarter, but only once TlcBgService reports the
 * SDK initialized. onUpdate rebuilds the RemoteViews for every widget id. It picks either a
 * signed-in layout, filled from SdkStarter's WidgetData, or a signed-out layout with disabled
 * buttons and a sign-in prompt. In both cases the list is bound to MiduWidgetService and marked
 * changed. The main action button sends a WIDGET_MAIN_ACTION broadcast that
 * WidgetMainActionHandler receives, while the title and the other buttons start SplashActivity
 * through the private intent helpers.
 */
package com.intel.wearable.tlc.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.features.widget.data.WidgetActionType;
import com.intel.wearable.tlc.features.widget.data.WidgetData;
import com.intel.wearable.tlc.engine.messaging.startup.SdkStarter;
import com.intel.wearable.tlc.main.SplashActivity;
import com.intel.wearable.tlc.main.TlcBgService;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.utils.uiUtils.ColorUtils;

import java.util.List;

/**
 * Implementation of App Widget functionality.
 */
public class MiduWidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Each lifecycle callback is forwarded only after SDK initialization; events that arrive
        // earlier are not passed on or stored, so SdkStarter never sees them.
        if (TlcBgService.isSdkInitialized(context)) {
            ClassFactory.getInstance().resolve(SdkStarter.class).onWidgetEnabled();
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        if (TlcBgService.isSdkInitialized(context)) {
            ClassFactory.getInstance().resolve(SdkStarter.class).onWidgetOptionsChanged();
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        if (TlcBgService.isSdkInitialized(context)) {
            ClassFactory.getInstance().resolve(SdkStarter.class).onWidgetDeleted();
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (TlcBgService.isSdkInitialized(context)) {
            ClassFactory.getInstance().resolve(SdkStarter.class).onWidgetDisabled();
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        if (TlcBgService.isSdkInitialized(context)) {
            ClassFactory.getInstance().resolve(SdkStarter.class).onWidgetRestored();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // A null id array is skipped entirely, and an empty one updates nothing.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // Each widget id gets its own RemoteViews, built from scratch on every update, and
                // is pushed to the manager at the end of the loop body.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);


                //open app required
                remoteViews.setOnClickPendingIntent(R.id.widget_title_layout, getOpenAppIntent(context));
                // This chooses between the signed-in presentation and the signed-out one. Both
                // branches set the same dividers, button icons, enabled flags and text views, so
                // the two states mirror each other.
                if(TlcBgService.isSdkInitialized(context)) {

                    // init the color of the dividers and buttons has in case signed out has override them


                    // everything is enabled
                    remoteViews.setImageViewResource(R.id.widget_button_i_need, R.drawable.widg_task_ico);
                    remoteViews.setInt(R.id.widget_buttons_divider_1, "setBackgroundColor", ColorUtils.getColor(context, R.color.color_widget_button_separator));

                    remoteViews.setImageViewResource(R.id.widget_button_mic, R.drawable.widg_mic_ico);
                    remoteViews.setInt(R.id.widget_buttons_divider_2, "setBackgroundColor", ColorUtils.getColor(context, R.color.color_widget_button_separator));

                    remoteViews.setImageViewResource(R.id.widget_button_ask, R.drawable.widg_ask_ico);


                    // update main action
                    String mainText = "";
                    String secondaryText = "";

                    // The widget's content is pulled on demand from SdkStarter; nothing is cached
                    // in this provider between updates.
                    SdkStarter starter = ClassFactory.getInstance().resolve(SdkStarter.class);
                    final WidgetData data = starter.getWidgetData();
                    List<String> texts = data.getTexts();
                    // The first text becomes the main text and the rest are joined with newlines
                    // into the secondary text. For example, ["A","B","C"] gives main "A" and
                    // secondary "B\nC". A single entry leaves the secondary text empty, so that
                    // view is hidden below.
                    if (texts != null && texts.size() > 0) {
                        mainText = texts.get(0);

                        for (int i = 1; i < texts.size(); i++) {
                            // The separator is added only before the second and later secondary
                            // lines, so the secondary text never starts with a newline.
                            if (i > 1) {
                                secondaryText += "\n";
                            }
                            secondaryText += texts.get(i);
                        }
                    }

                    WidgetActionType actionType = data.getActionType();
                    String taskId = data.getTaskId();
                    // if action and task id are present update with proper action
                    if(actionType != null && !TextUtils.isEmpty(taskId)) {
                        Intent intent = new Intent(WidgetMainActionHandler.WIDGET_MAIN_ACTION);
                        // These extra keys must match the ones MainActionTask reads. The enum
                        // action type travels as a Serializable extra.
                        intent.putExtra("TASK_ID", taskId);
                        intent.putExtra("WIDGET_ACTION_TYPE", actionType);

                        // The request code is mixed from the intent and the action, task and type
                        // string, so different task and action pairs get separate PendingIntents.
                        // The int arithmetic may wrap on overflow, and any int is a valid request
                        // code.
                        int uniqueKey = intent.hashCode() * 37 + (WidgetMainActionHandler.WIDGET_MAIN_ACTION + taskId + actionType.name()).hashCode();
                        // This is an implicit broadcast carrying only an action. It is picked up
                        // by the WidgetMainActionHandler that registered a receiver for
                        // WIDGET_MAIN_ACTION. FLAG_UPDATE_CURRENT refreshes the extras of a
                        // matching existing PendingIntent.
                        PendingIntent pi = PendingIntent.getBroadcast(context, uniqueKey, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        int icon = getActionIcon(actionType);

                        remoteViews.setImageViewResource(R.id.widget_main_action, icon);
                        remoteViews.setOnClickPendingIntent(R.id.widget_main_action, pi);
                        remoteViews.setViewVisibility(R.id.widget_main_action, View.VISIBLE);

                    } else {
                        remoteViews.setViewVisibility(R.id.widget_main_action, View.GONE);
                    }

                    // update main text
                    if (mainText != null && mainText.length() > 0) {
                        remoteViews.setViewVisibility(R.id.widget_main_text, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.widget_main_text, mainText);
                    } else {
                        remoteViews.setViewVisibility(R.id.widget_main_text, View.GONE);
                    }

                    // update secondary text
                    if (secondaryText.length() > 0) {
                        remoteViews.setViewVisibility(R.id.widget_secondary_text, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.widget_secondary_text, secondaryText);
                    } else {
                        remoteViews.setViewVisibility(R.id.widget_secondary_text, View.GONE);
                    }

                    // start external buttons with intents
                    remoteViews.setBoolean(R.id.widget_button_i_need, "setEnabled", true);
                    // Each button starts SplashActivity with a different
                    // TLC_BG_SERVICE_INTENT_TYPE. The second argument is only the audit action
                    // type, and it is also used in the request key.
                    remoteViews.setOnClickPendingIntent(R.id.widget_button_i_need, getStartExternalIntent(context, "Do_Start", "TLC_APP_START_DO_FLOW"));
                    remoteViews.setBoolean(R.id.widget_button_mic, "setEnabled", true);
                    remoteViews.setOnClickPendingIntent(R.id.widget_button_mic, getStartExternalIntent(context, "Mic_Start", "TLC_APP_START_VOICE_INITIATED_FLOW_WIDGET"));
                    remoteViews.setBoolean(R.id.widget_button_ask, "setEnabled", true);
                    remoteViews.setOnClickPendingIntent(R.id.widget_button_ask, getStartExternalIntent(context, "Ask_Start", "TLC_APP_OPEN_APP_AND_START_ASK_FLOW"));

                    remoteViews.setBoolean(R.id.widget_list, "setEnabled", true);


                    // List rows cannot carry their own PendingIntents. This template is the one
                    // that row fill-in intents are merged into when an item is clicked.
                    Intent intent = new Intent(context, SplashActivity.class);
                    // The action and source strings here only feed the request key; they are not
                    // put on the intent.
                    String action = "StartExternal" + "Open_Task_External";
                    String audiSource = ActionSourceType.WIDGET.name();

                    int key = intent.hashCode() * 37 + (action + audiSource).hashCode();
                    PendingIntent startShownActivityIntent = PendingIntent.getActivity(context,
                            key, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    remoteViews.setPendingIntentTemplate(R.id.widget_list, startShownActivityIntent);

                }else{
                    // In the signed-out state the dividers become transparent and every button
                    // gets its disabled icon and is disabled, so clicks do nothing. Only the title
                    // keeps its open-app intent.
                    remoteViews.setInt(R.id.widget_buttons_divider_1, "setBackgroundColor",
                            ColorUtils.getColor(context, R.color.color_widget_button_separator_transparent));
                    remoteViews.setInt(R.id.widget_buttons_divider_2, "setBackgroundColor",
                            ColorUtils.getColor(context, R.color.color_widget_button_separator_transparent));

                    remoteViews.setImageViewResource(R.id.widget_button_i_need, R.drawable.widg_task_dis_ico);
                    remoteViews.setBoolean(R.id.widget_button_i_need, "setEnabled", false);

                    remoteViews.setImageViewResource(R.id.widget_button_mic, R.drawable.widg_mic_dis_ico);
                    remoteViews.setBoolean(R.id.widget_button_mic, "setEnabled", false);

                    remoteViews.setImageViewResource(R.id.widget_button_ask, R.drawable.widg_ask_dis_ico);
                    remoteViews.setBoolean(R.id.widget_button_ask, "setEnabled", false);

                    remoteViews.setViewVisibility(R.id.widget_main_action, View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_secondary_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_main_text, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.widget_main_text,"Sign in to view your schedule");


                    remoteViews.setBoolean(R.id.widget_list, "setEnabled", false);

                }

                // always set
                Intent svcIntent = new Intent(context, MiduWidgetService.class);
                remoteViews.setRemoteAdapter(R.id.widget_list, svcIntent);
                remoteViews.setEmptyView(R.id.widget_list, R.id.widget_list_empty_view);

                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

                // This runs after updateAppWidget and asks the bound list factory to reload its
                // data, so the rows refresh together with the rest of the layout.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list);

            }
        }
    }

    /**
     * Maps an action type to its button drawable. The navigation actions for event and routine,
     * whether walk, car or public transport, share one icon. Any type not listed leaves the result
     * at 0.
     */
    private int getActionIcon(WidgetActionType actionType) {
        int icon = 0;
        switch (actionType) {
            case DO_REMINDER_DONE:
                icon = R.drawable.act_btn_done;
                break;
            case EVENT_ADD_LOCATION:
                icon = R.drawable.act_btn_resolv;
                break;
            case EVENT_WALK_NOW:
            case EVENT_GO_CAR_NOW:
            case EVENT_GO_PUBLIC_TRANSPORT_NOW:
            case ROUTINE_GO_WALK_NOW:
            case ROUTINE_GO_CAR_NOW:
            case ROUTINE_GO_PUBLIC_TRANSPORT_NOW:
                icon = R.drawable.act_btn_nav;
                break;
            case CALL_REMINDER_CALL:
                icon = R.drawable.act_btn_call;
                break;
        }
        return icon;
    }

    /**
     * Builds the launch intent for an external flow. The boolean extra and the intent type tell
     * SplashActivity which flow to start, and the SOURCE and AUDIT extras record the widget as the
     * origin. The request key includes the external intent name, so each button gets a distinct
     * PendingIntent.
     */
    private PendingIntent getStartExternalIntent(Context context, String actionType, String externalIntent) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("TLC_APP_PASS_INTENT_EXTRAS_TO_MAIN_ACTIVITY", true);
        intent.putExtra("TLC_BG_SERVICE_INTENT_TYPE", externalIntent);

        // NEW_TASK lets the activity start from outside an activity context, and CLEAR_TOP removes
        // activities above an existing SplashActivity instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("SOURCE", ActionSourceType.WIDGET.name());
        intent.putExtra("AUDIT_ACTION_NAME", "StartExternal");
        intent.putExtra("AUDIT_ACTION_TYPE", actionType);

        String action = "StartExternal" + externalIntent;
        String audiSource = ActionSourceType.WIDGET.name();

        int key = intent.hashCode() * 37 + (action + audiSource).hashCode();
        return PendingIntent.getActivity(context,
                key, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Works like getStartExternalIntent but carries no pass-extras flag or intent type, so
     * SplashActivity opens the app without starting a flow. The audit type is "Open_App".
     */
    private PendingIntent getOpenAppIntent(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("SOURCE", ActionSourceType.WIDGET.name());
        intent.putExtra("AUDIT_ACTION_NAME", "StartExternal");
        intent.putExtra("AUDIT_ACTION_TYPE", "Open_App");
        String action = "StartExternal" + "Open_App";
        String audiSource = ActionSourceType.WIDGET.name();

        int key = intent.hashCode() * 37 + (action + audiSource).hashCode();
        return PendingIntent.getActivity(context,
                key, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
