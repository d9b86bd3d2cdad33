/*
 * Supplies the rows of the widget's list. onDataSetChanged reloads today's tasks from SdkStarter
 * when the SDK is initialised, or an empty list when it is not. getViewAt builds each row from
 * that list and attaches a fill-in intent with the task id and audit extras, which the widget
 * merges with its click template.
 */
package com.intel.wearable.tlc.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.engine.messaging.startup.SdkStarter;
import com.intel.wearable.tlc.main.TlcBgService;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the widget's list: today's tasks (title and time); a row opens the program through
 * the list's pending-intent template.
 */
public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    /**
     * Replaced completely on every data change; it is never null.
     */
    private List<ITask> tasks = new ArrayList<>();

    public WidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        if (TlcBgService.isSdkInitialized(context)) {
            tasks = ClassFactory.getInstance().resolve(SdkStarter.class).getWidgetTasks();
        } else {
            tasks = new ArrayList<>();
        }
    }

    @Override
    public void onDestroy() {
        tasks.clear();
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // SdkStarter is looked up again for every row and formats each task's title and time.
        SdkStarter starter = ClassFactory.getInstance().resolve(SdkStarter.class);
        ITask task = tasks.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        row.setTextViewText(R.id.widget_item_title, starter.getTaskTitle(task));
        row.setTextViewText(R.id.widget_item_time, starter.getTaskTime(context, task));
        Intent fillInIntent = new Intent();
        // These extras are merged into the list's pending-intent template when the row is tapped.
        fillInIntent.putExtra("SOURCE", ActionSourceType.WIDGET.name());
        fillInIntent.putExtra("AUDIT_ACTION_NAME", "StartExternal");
        fillInIntent.putExtra("AUDIT_ACTION_TYPE", "Open_Task_External");
        fillInIntent.putExtra("TASK_ID", task.getId());
        row.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same layout, so a single view type is enough.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are positions, which change when the task list changes, so they are reported as
        // not stable.
        return false;
    }
}
