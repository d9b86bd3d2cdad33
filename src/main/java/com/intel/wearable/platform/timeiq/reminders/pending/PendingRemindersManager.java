/*
 * Turns a successful pending-reminders HTTP response into call reminders. onHttpResponse walks
 * each pending reminder in list order, looks up its contact by name, joins its subjects into a
 * note and passes a built CallReminder to the reminders manager. The four collaborators are fixed
 * at construction, either passed in or resolved from the ClassFactory. Because reminders are added
 * one at a time, those added before a failing one stay added.
 */
package com.intel.wearable.platform.timeiq.reminders.pending;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.http.IAsyncHttpCallBack;
import com.intel.wearable.platform.timeiq.common.network.http.IAsyncHttpProvider;
import com.intel.wearable.platform.timeiq.common.network.http.dataobject.AsyncHttpResponse;
import com.intel.wearable.platform.timeiq.pendingreminders.PendingReminder;
import com.intel.wearable.platform.timeiq.pendingreminders.TSOGetPendingRemindersResponse;

import java.util.List;

public class PendingRemindersManager implements IAsyncHttpCallBack, IPendingRemindersManager {
    private final IAsyncHttpProvider httpProvider;
    private final IAuthorizationManager authManager;
    private final IContactsModule contactsModule;
    private final IRemindersManager remindersManager;
    private static final boolean SHOULD_RUN = false;

    /**
     * Resolves every collaborator from the shared ClassFactory instance.
     */
    public PendingRemindersManager (){
        this(ClassFactory.getInstance());
    }

    /**
     * Resolves the four dependencies in the same order as the main constructor's parameters.
     */
    public PendingRemindersManager(ClassFactory classFactory){
        this (classFactory.resolve(IAsyncHttpProvider.class),
                 classFactory.resolve(IAuthorizationManager.class),classFactory.resolve(IContactsModule.class),
                 classFactory.resolve(IRemindersManager.class));
    }

    public PendingRemindersManager(IAsyncHttpProvider httpProvider , IAuthorizationManager authManager,
                                   IContactsModule contactsModule, IRemindersManager remindersManager ) {
        this.httpProvider = httpProvider;
        this.authManager = authManager;
        this.contactsModule = contactsModule;
        this.remindersManager = remindersManager;
    }

    @Override
    public void start() {
    }

    @Override
    public void onHttpResponse(AsyncHttpResponse response) {
        // A ReminderBuildException from any reminder ends the whole loop silently, so later
        // pending reminders are never processed.
        try {
            ResultData result = response.getResult();
            // A failed result creates no reminders and raises nothing.
            if (result.isSuccess()) {
                // The cast assumes the data is a pending-reminders response; any other type throws
                // ClassCastException, which this catch does not handle.
                TSOGetPendingRemindersResponse pendingReminders = (TSOGetPendingRemindersResponse) result.getData();
                CallReminder callReminder;
                List<PendingReminder> allReminders = pendingReminders.getReminders();
                for (PendingReminder pendingReminder : allReminders) {
                    String contactName = pendingReminder.getContact();
                    List<ContactInfo> contactsByName = contactsModule.getContactsByName(contactName);
                    // A name with no matching contact is skipped without a reminder.
                    if (!contactsByName.isEmpty()) {
                        // When several contacts share the name, the first one returned is used.
                        ContactInfo contactInfo = contactsByName.get(0);
                        List<String> subjects = pendingReminder.getSubjects();
                        String note = "";
                        if (subjects != null) {
                            //build the note
                            for (String sub : subjects) {
                                // Each subject is followed by a newline, so subjects Call back and
                                // Budget give "Call back\nBudget\n"; a null list leaves the note
                                // empty.
                                note = note + sub + "\n";
                            }
                        }

                        // The reminder is built with a null trigger and only the contact and note
                        // set here.
                        CallReminder.CallReminderBuilder builder = new CallReminder.CallReminderBuilder(null, contactInfo);
                        callReminder = builder.setNote(note).build();
                        remindersManager.addReminder(callReminder);
                    }
                }
            }
        }
        catch(ReminderBuildException r){
        }

    }
}
