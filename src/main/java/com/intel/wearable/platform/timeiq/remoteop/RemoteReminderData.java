/*
 * Holds a reminder as carried in a remote op's JSON and converts it to and from a string-keyed
 * map. initObjectFromMap reads each field by key, and the nested trigger, contact and
 * referenced-note objects through MapConversionUtils. objectToMap writes them back, nesting those
 * three objects as their own maps. RemoteOpManager reads the id, types and referenced data to
 * validate and route an op before a factory turns the data into a real reminder.
 */
package com.intel.wearable.platform.timeiq.remoteop;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.referenceReminder.ReferenceReminderType;
import com.intel.wearable.platform.timeiq.api.usernote.UserRichNote;
import com.intel.wearable.platform.timeiq.contacts.ContactProto;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A data class representing a reminder coming from the cloud
 * Map will convert this object to / from map
 */

public class RemoteReminderData implements IMappable
{
    /**
     * Defaults to null when the map has no usable reminderType; RemoteOpManager rejects every
     * reminder op whose type does not match.
     */
    private ReminderType reminderType;
    /**
     * Null for add ops and required for update, delete and end ops.
     */
    private String id;
    private String note;
    private String tag;
    private String doAction;
    private ContactProto contact;
    private RemoteTriggerData triggerData;
    /**
     * Null for add-reference ops and required for update and delete, where it must equal the
     * reference saved on the stored reminder.
     */
    private String referenceId;
    private boolean notificationAsAlarm;
    private ReferenceReminderType referenceType;
    /**
     * Typed as IMappable, but it is only ever set here as a UserRichNote.
     */
    private IMappable dataReferenced;

    /**
     * Fields missing from the map become null, except notificationAsAlarm, which defaults to
     * false.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> data)
    {
        doAction = (String)data.get("doAction");

        reminderType =MapConversionUtils.getEnumOrDefault(data, "reminderType", null, ReminderType.class);
        tag = (String)data.get("tag");
        note = (String)data.get("note");

        //get triggerData
       triggerData =  MapConversionUtils.getIMappable(data,"triggerData",RemoteTriggerData.class);

        //get contact
       contact =  MapConversionUtils.getIMappable(data, "contact", ContactProto.class);

        id = (String)data.get("id");

        referenceId = (String)data.get("referenceId");

        // Read before dataReferenced, because its value decides whether and how dataReferenced is
        // parsed.
        referenceType = MapConversionUtils.getEnum(data, "referenceType", ReferenceReminderType.class);

        notificationAsAlarm = MapConversionUtils.getBoolean(data, "notificationAsAlarm", false);

        // Only NOTE has a known class to parse into. For any other reference type dataReferenced
        // stays null, and the remote op is then rejected as invalid.
        if (referenceType == ReferenceReminderType.NOTE)
        {
            dataReferenced = MapConversionUtils.getIMappable(data, "dataReferenced", UserRichNote.class);
        }

    }


    /**
     * Enums are written by name, matching how initObjectFromMap reads them back.
     */
    @Override
    public Map<String, Object> objectToMap()
    {
        Map<String, Object> map = new HashMap<>();

        map.put("doAction", doAction);
        map.put("reminderType", reminderType.name());
        map.put("note", note);
        map.put("tag", tag);

        // Null nested objects are left out of the map rather than written as null keys.
        if (triggerData !=null)
        {
            map.put("triggerData", triggerData.objectToMap());
        }

        if (contact !=null)
        {
            map.put("contact", contact.objectToMap());
        }

        map.put("id", id);
        map.put("referenceId", referenceId);
        // Unlike reminderType, a null referenceType is skipped, since only reference reminders
        // have one.
        if(referenceType != null)
        {
            map.put("referenceType", referenceType.name());
        }

        map.put("notificationAsAlarm" , notificationAsAlarm);

        if (dataReferenced != null)
        {
            map.put("dataReferenced", dataReferenced.objectToMap());
        }


        return map;
    }

    public String getDoAction()
    {
        return doAction;
    }

    public void setDoAction(String doAction)
    {
        this.doAction = doAction;
    }

    public ReminderType getReminderType()
    {
        return reminderType;
    }

    public void setReminderType(ReminderType reminderType)
    {
        this.reminderType = reminderType;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public RemoteTriggerData getTriggerData()
    {
        return triggerData;
    }

    public void setTriggerData(RemoteTriggerData triggerData)
    {
        this.triggerData = triggerData;
    }

    public ContactProto getContact()
    {
        return contact;
    }

    public void setContact(ContactProto contact)
    {
        this.contact = contact;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getReferenceId()
    {
        return referenceId;
    }

    public void setReferenceId(String referenceId)
    {
        this.referenceId = referenceId;
    }

    public ReferenceReminderType getReferenceType()
    {
        return referenceType;
    }

    public void setReferenceType(ReferenceReminderType referenceType)
    {
        this.referenceType = referenceType;
    }

    public boolean isNotificationAsAlarm()
    {
        return notificationAsAlarm;
    }

    public void setNotificationAsAlarm(boolean notificationAsAlarm)
    {
        this.notificationAsAlarm = notificationAsAlarm;
    }

    public IMappable getDataReferenced()
    {
        return dataReferenced;
    }

    public void setDataReferenced(IMappable dataReferenced)
    {
        this.dataReferenced = dataReferenced;
    }

}
