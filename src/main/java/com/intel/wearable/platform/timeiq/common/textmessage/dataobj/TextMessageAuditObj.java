/*
 * Audit record for one text message: the user id string, message type, direction, other-side phone
 * number and the contacts matched to that number. It converts to and from a string-keyed map
 * through IMappable. The two enums are written by their constant names and each contact as the
 * nested map ContactInfo produces, so objectToMap output fed back into initObjectFromMap rebuilds
 * the same values.
 */
package com.intel.wearable.platform.timeiq.common.textmessage.dataobj;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.IMMessageDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextMessageAuditObj implements IMappable {

    /**
     * Creates a new audit data object for the text message.
     * @param userIdString - user ID string <br/>
     * @param messageType - message type <br/>
     * @param messageDirection - message direction <br/>
     * @param otherSidePhoneNumber - other side phone number <br/>
     * @param correspondingContacts - corresponding contacts <br/>
     */
    public TextMessageAuditObj(String userIdString, TextMessageType messageType,
            IMMessageDirection messageDirection, String otherSidePhoneNumber,
            List<ContactInfo> correspondingContacts) {
        super();
        this.userIdString = userIdString;
        this.messageType = messageType;
        this.messageDirection = messageDirection;
        this.otherSidePhoneNumber = otherSidePhoneNumber;
        this.correspondingContacts = correspondingContacts;
    }

    private String userIdString;
    private TextMessageType messageType;
    private IMMessageDirection messageDirection;
    private String otherSidePhoneNumber;
    private List<ContactInfo> correspondingContacts;

    /**
     * Leaves every field null for initObjectFromMap to fill; objectToMap iterates
     * correspondingContacts, so that list must be set first.
     */
    public TextMessageAuditObj(){
        super();
    }
    /* (non-Javadoc)
     * @see com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable#initObjectFromMap(java.util.Map)
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        String messageDirection = ((String) map.get("messageDirection"));

        if (messageDirection != null) {
            // A missing key keeps the current direction; a string that names no constant makes
            // valueOf throw IllegalArgumentException.
            this.messageDirection = IMMessageDirection.valueOf(messageDirection);
        }

        String messageType = (String) map.get("messageType");

        if (messageType != null) {
            this.messageType = TextMessageType.valueOf(messageType);
        }

        // Unlike the enums, these two fields are overwritten even when the key is absent, and then
        // become null.
        this.userIdString = (String) map.get("userIdString");

        this.otherSidePhoneNumber = (String) map.get("otherSidePhoneNumber");

        // The map must carry this key as a list of contact maps, because the loop below reads it
        // without a check.
        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("correspondingContacts");

        // A new list replaces any earlier contacts rather than adding to them.
        correspondingContacts = new ArrayList<ContactInfo>();

        for (Map<String, Object> mapObj : list) {
            ContactInfo obj = new ContactInfo();
            obj.initObjectFromMap(mapObj);
            correspondingContacts.add(obj);
        }

    }

    /* (non-Javadoc)
     * @see com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable#objectToMap()
     */
    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("userIdString", userIdString);
        map.put("otherSidePhoneNumber", otherSidePhoneNumber);

        // Null enums are left out of the map instead of being stored as null, so after a round
        // trip initObjectFromMap keeps whatever value the target already had.
        if (messageDirection != null) {
            map.put("messageDirection", messageDirection.name());
        }

        if (messageType != null) {
            map.put("messageType", messageType.name());

        }

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        for (ContactInfo contact : correspondingContacts) {
            list.add(contact.objectToMap());
        }

        map.put("correspondingContacts", list);
        return map;
    }

}
