package com.intel.wearable.platform.timeiq.momentos.moments;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Map;

/**
 * represent a phone moment - a moment that occurs a during user's interaction with his phone (on-a-call / playing music / etc.)
 */
public class PhoneMoment extends Moment{

    private static final String SUB_TYPE = "subType";
    private static final String CONTACT = "contact";

    private PhoneMomentType subType;
    private ContactInfo contact;    // should not be null if subtype == ON_A_CALL

    // for reflection
    public PhoneMoment() {
        // Used by the factories and for map-based construction. subType stays null until one of
        // them sets it.
        super(MomentType.PHONE);
    }

    /**
     * create a phone moment that is active while the user is playing music through the phone
     * @return a phone moment
     */
    public static PhoneMoment playingMusic() {
        // contact stays null here, so every playingMusic moment is equal to every other one.
        PhoneMoment phoneMoment = new PhoneMoment();
        phoneMoment.subType = PhoneMomentType.PLAYING_MUSIC;
        return phoneMoment;
    }

    /**
     * create a phone moment that is active while the user is on-a-call with a specific contact
     * @param contact not null
     * @return a phone moment
     */
    public static PhoneMoment onCallWith(ContactInfo contact) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }
        PhoneMoment phoneMoment = new PhoneMoment();
        phoneMoment.subType = PhoneMomentType.ON_A_CALL;
        phoneMoment.contact = contact;
        return phoneMoment;
    }

    public PhoneMomentType getSubType() {
        return subType;
    }

    public ContactInfo getContact() {
        return contact;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PhoneMoment that = (PhoneMoment) o;

        if (subType != that.subType) return false;
        // contact is null for PLAYING_MUSIC, so the comparison is null-safe.
        return contact != null ? contact.equals(that.contact) : that.contact == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Both subType and contact go into the hash, matching the fields compared in equals.
        result = 31 * result + subType.hashCode();
        result = 31 * result + (contact != null ? contact.hashCode() : 0);
        return result;
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(SUB_TYPE, subType.name());
        // The contact key is written only when a contact is present, so music moments store just
        // the type and subtype.
        if (contact != null) {
            map.put(CONTACT, contact.objectToMap());
        }
        return map;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            subType = MapConversionUtils.getEnum(map, SUB_TYPE, PhoneMomentType.class);
            // The contact is rebuilt from its nested map form, the counterpart of
            // contact.objectToMap.
            contact = MapConversionUtils.getIMappable(map, CONTACT, ContactInfo.class);
        }
    }

    @Override
    public String toString() {
        return "PhoneMoment{" +
                "subType=" + subType +
                ", contact=" + contact +
                "} " + super.toString();
    }
}
