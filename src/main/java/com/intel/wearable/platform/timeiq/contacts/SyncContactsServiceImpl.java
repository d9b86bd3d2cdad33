/*
 * Reads all contacts and favorite contacts from the contacts module, turns each contact that has a
 * phone collection into a ContactProto with cleaned numbers and a favorite flag, and posts the
 * whole list in one TSOSendUserContactsRequest through the HTTP provider. Transport failures and
 * the server's own success flag are folded into a single Result.
 */
package com.intel.wearable.platform.timeiq.contacts;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.PhoneNumber;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.TSOCloudResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Service that sends the user's contacts to the cloud
 */
public class SyncContactsServiceImpl implements ISyncContactsService {

    private final IHttpProvider httpProvider;
    private final IContactsModule contactsModule;
    private final ITSOLogger logger;
    private static final String TAG = "SyncContactsServiceImpl";

    public SyncContactsServiceImpl() {
        this(ClassFactory.getInstance());
    }

    public SyncContactsServiceImpl(ClassFactory classFactory) {
        this(classFactory.resolve(IHttpProvider.class), classFactory.resolve(IContactsModule.class),classFactory.resolve(ITSOLogger.class));
    }

    public SyncContactsServiceImpl(IHttpProvider httpProvider,IContactsModule contactsModule,
                                   ITSOLogger logger) {
        this.httpProvider = httpProvider;
        this.contactsModule = contactsModule;
        this.logger = logger;
    }

    @Override
    public Result sendContactsToCloud() {

        Result sendResult = Result.SUCCESS;

        List<ContactInfo> contacts = contactsModule.getAllContacts();
        List<ContactInfo> favorites = contactsModule.getFavoriteContacts();
        // Hashing the favorites turns each membership check into a set lookup instead of a list
        // scan; the check relies on ContactInfo equality.
        Set<ContactInfo> favoritesSet = new HashSet<>(favorites);
        List<ContactProto> contactNamesAndPhones =  new ArrayList<>();

        for (ContactInfo contact : contacts) {
            Collection<PhoneNumber> phoneNumbers = contact.getPhoneNumbers();
            // Contacts with a null phone collection are left out, while an empty collection still
            // sends the contact with no numbers.
            if (phoneNumbers != null) {
                // The TreeSet drops numbers that clean to the same string and keeps the rest in
                // natural string order.
                Set<String> cleanPhoneNumbers = new TreeSet<>();
                for (PhoneNumber phone : phoneNumbers) {
                    cleanPhoneNumbers.add(phone.getCleanPhoneNumber());
                }
                boolean favorite = favoritesSet.contains(contact);
                contactNamesAndPhones.add(new ContactProto(contact.getName(), new ArrayList<>(cleanPhoneNumbers), favorite));
            }
        }

        //send contacts to cloud
        TSOSendUserContactsRequest request = new TSOSendUserContactsRequest(contactNamesAndPhones);
        // The request is sent even when no contact qualifies, in which case it carries an empty
        // list.
        ResultData<TSOCloudResponse> resultData = httpProvider.sendAndReceive(request,TSOCloudResponse.class, HttpProviderSettings.m_TSOSendContactsUrl);

        // On transport failure the provider's own ResultData is returned as the Result, keeping
        // its code; a reply whose success flag is false becomes GENERAL_SERVER_ERROR; anything
        // else returns SUCCESS.
        if (!resultData.isSuccess()) {
            logger.w(TAG, " failed to get response from server");
            sendResult = resultData;
        } else if (!resultData.getData().getSuccess()) {
            logger.w(TAG, "server responded with error");
            sendResult = new Result(ResultCode.GENERAL_SERVER_ERROR);
        }

        return sendResult;
    }
}
