/*
 * Base for stored asks. It holds type, id, transport, contact, state, the send-when-triggered
 * flag, peer id and nickname, and exposes them through IAsk and IPushMessage. objectToMap extends
 * the base DB object's map and initObjectFromMap reads the same keys back, so a new field needs
 * both sides and the key constants kept in step. equals and hashCode cover these fields on top of
 * the base class result. Subclasses supply getAskDataType, which AskDataBase uses to choose the
 * DAO.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.ask.AskDataType;
import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskTransport;
import com.intel.wearable.platform.timeiq.api.ask.AskType;
import com.intel.wearable.platform.timeiq.api.ask.IAsk;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.push.IPushMessage;

import java.util.Map;

public abstract class Ask extends ATSOBaseDBObject implements IAsk, IPushMessage {
    private AskType type;
    private String id;
    private AskTransport transport;
    private ContactInfo contact;
    private AskState state;
    /**
     * Package-private, so other classes in this package can read and set the flag directly.
     */
    boolean sendWhenTriggered;
    private String peerId;
    private String nickName;

    public Ask(AskType type, String id, AskTransport transport, ContactInfo contact, AskState state, boolean sendWhenTriggered, String peerId, String nickName) {
        // The id goes to the base DB object and is also kept in this class's own field.
        super(id);
        this.type = type;
        this.id = id;
        this.transport = transport;
        this.contact = contact;
        this.state = state;
        this.sendWhenTriggered = sendWhenTriggered;
        this.peerId = peerId;
        this.nickName = nickName;

    }

    /**
     * Leaves every field null or false so that initObjectFromMap can fill it.
     */
    public Ask(){}

    /**
     * AskDataBase routes storage by this value; a type it does not map makes its DAO lookup throw.
     */
    @Override
    public abstract AskDataType getAskDataType();

    /**
     * get the type of the ask (IAsk)
     */
    @Override
    public AskType getType() {
        return type;
    }

    /**
     * get the ask id (IAsk)
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * get ask transport (IAsk)
     */
    @Override
    public AskTransport getTransport() {
        return transport;
    }

    /**
     * get current contact info (IAsk)
     */
    @Override
    public ContactInfo getContact() {
        return contact;
    }

    /**
     * get current ask state (IAsk)
     */
    @Override
    public AskState getState() {
        return state;
    }

    @Override
    public String getAskerNickname() {
        return nickName;
    }


    /**
     * IPushMessage
     */
    @Override
    public boolean isSendWhenTriggered() {
        return sendWhenTriggered;
    }


    /**
     * Internal Methods
     */
    public void setState(AskState state) {
        this.state = state;
    }

    public void setContact(ContactInfo contact) {
        this.contact = contact;
    }

    public void setType(AskType type) {
        this.type = type;
    }

    public String getPeerId(){
        return peerId;
    }

    /* Mapper Methods */
    private static final String ASK_TYPE = "askType";
    /**
     * These are the keys of stored maps. Renaming one stops stored documents from loading that
     * field.
     */
    private static final String SEND_TRHIGGERED = "sendWhenTriggered";
    private static final String ID = "id";
    private static final String PEER_ID = "peerId";
    private static final String NICK_NAME = "nickName";
    private static final String TRANSPORT = "askTransport";
    private static final String CONTACT = "contact";
    private static final String STATE = "askState";


    /**
     * initObjectFromMap - initialize fields of this DBObject with given map object "docAsMap".
     */
    @Override
    public void initObjectFromMap(Map<String, Object> docAsMap) {
        // The base class reads its own keys first, then the ask fields are filled from the same
        // map.
        super.initObjectFromMap(docAsMap);
        if (docAsMap != null) {
            String askType = (String) docAsMap.get(ASK_TYPE);
            // Enums are stored by name and rebuilt with valueOf, so an unknown name throws
            // IllegalArgumentException. A missing key keeps the current value.
            if (askType != null) type = AskType.valueOf(askType);
            // The string fields are read unconditionally, so a missing key sets them to null.
            id = (String) docAsMap.get(ID);
            peerId = (String) docAsMap.get(PEER_ID);
            nickName = (String) docAsMap.get(NICK_NAME);

            String trans = (String) docAsMap.get(TRANSPORT);
            if (trans != null) transport = AskTransport.valueOf(trans);
            // A contact is built whenever the key exists, even when its value is null. An absent
            // key keeps the existing contact.
            if( docAsMap.containsKey(CONTACT)){
                contact = new ContactInfo();
                contact.initObjectFromMap((Map<String, Object>)docAsMap.get(CONTACT));
            }
            String stateTemp = (String) docAsMap.get(STATE);
            if (stateTemp != null) state = AskState.valueOf(stateTemp);

            // A missing key leaves the primitive flag as it was, which is false on a freshly
            // constructed instance.
            Boolean sendWhenTriggeredTemp = (Boolean) docAsMap.get(SEND_TRHIGGERED);
            if (sendWhenTriggeredTemp != null) sendWhenTriggered = sendWhenTriggeredTemp;
        }
    }

    /**
     * objectToMap - build a map from all Class fields.
     */
    @Override
    public Map<String, Object> objectToMap() {
        // Starting from the base map puts the base fields and the ask fields into one document.
        Map<String, Object> map = super.objectToMap();
        // Null enums and a null contact are left out of the map, while null strings are written as
        // null values.
        if (type != null) map.put(ASK_TYPE, type.toString());
        map.put(ID, id);
        map.put(PEER_ID, peerId);
        map.put(NICK_NAME, nickName);

        if (transport != null) map.put(TRANSPORT, transport.toString());
        if (state != null) map.put(STATE, state.toString());

        // Always written, so reading the map back restores the flag.
        map.put(SEND_TRHIGGERED, sendWhenTriggered);
        if (contact != null) map.put(CONTACT,contact.objectToMap());

        return map;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means instances of different subclasses are never equal, even when
        // every shared field matches.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Ask ask = (Ask) o;

        if (sendWhenTriggered != ask.sendWhenTriggered) return false;
        if (type != ask.type) return false;
        // Strings and the contact use null-safe equals, and enums are compared by reference, since
        // each constant is a single instance.
        if (id != null ? !id.equals(ask.id) : ask.id != null) return false;
        if (peerId != null ? !peerId.equals(ask.peerId) : ask.peerId != null) return false;
        if (nickName != null ? !nickName.equals(ask.nickName) : ask.nickName != null) return false;
        if (transport != ask.transport) return false;
        if (contact != null ? !contact.equals(ask.contact) : ask.contact != null) return false;
        return state == ask.state;

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, using multiplier 31, so equal asks
        // produce equal hash codes.
        int result = super.hashCode();
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
        result = 31 * result + (peerId != null ? peerId.hashCode() : 0);
        result = 31 * result + (transport != null ? transport.hashCode() : 0);
        result = 31 * result + (contact != null ? contact.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (sendWhenTriggered ? 1 : 0);
        return result;
    }
}
