/*
 * Describes a contact by id, name, optional birthday, a collection of PhoneNumber values and an
 * optional preferred number, and converts it to and from nested string-keyed maps through
 * IMappable. The public constructors build the phone list from raw strings via init, while clone
 * copies every PhoneNumber and passes the copies to a private constructor. sameAs combines clone
 * and equals to compare two contacts while ignoring id. objectToMap writes only non-null fields
 * and initObjectFromMap reads the same keys, with phone numbers nested as lists of PhoneNumber
 * maps.
 */
package com.intel.wearable.platform.timeiq.api.common.contact;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactInfo implements IMappable, Serializable {
    private String m_id;
    private String m_name;
    private Long m_birthday;
    private Collection<PhoneNumber> m_phoneNumbers;
    private PhoneNumber m_preferredPhoneNumber;

    /**
     * Leaves every field null, which suits filling the instance afterwards with initObjectFromMap.
     */
    public ContactInfo() {
    }

    /**
     * Wraps the single phone in a list so init applies the same rules. A null phone is skipped
     * there, which leaves m_phoneNumbers null rather than a one-element list.
     */
    public ContactInfo(String id, String name, Long birthday, String phone) {
        List<String> phones = new ArrayList<>();
        phones.add(phone);
        init(id, name, birthday, phones);
    }

    public ContactInfo(String id, String name, Long birthday, Collection<String> phones) {
        init(id, name, birthday, phones);
    }

    /**
     * Keeps m_phoneNumbers either null or non-empty. A null or empty input gives null, null
     * entries are dropped, and if every entry was null the list is reset to null; for example,
     * [null, null] gives null, while ["5", null] gives one PhoneNumber. The preferred number is
     * not set here, so it stays null.
     */
    private void init(String id, String name, Long birthday, Collection<String> phones) {
        m_id = id;
        m_name = name;
        m_birthday = birthday;
        if (phones != null && !phones.isEmpty()) {
            m_phoneNumbers = new ArrayList<>(phones.size());
            for (String phone : phones) {
                if (phone != null) {// null phones are skipped
                    m_phoneNumbers.add(new PhoneNumber(phone));
                }
            }
            if (m_phoneNumbers.isEmpty()) {
                m_phoneNumbers = null;
            }
        } else {
            m_phoneNumbers = null;
        }
    }

    /**
     * Stores the given list and preferred number directly, without copying; within this class only
     * clone calls it, passing freshly copied values.
     */
    private ContactInfo(String id, String name, Long birthday, ArrayList<PhoneNumber> phoneNumbers,PhoneNumber preferredPhoneNumber) {
        m_id = id;
        m_name = name;
        m_birthday = birthday;
        m_phoneNumbers = phoneNumbers;
        m_preferredPhoneNumber = preferredPhoneNumber;
    }


    /**
     * Copies each PhoneNumber and the preferred number, so the clone shares no phone objects with
     * this instance. The phone collection always becomes an ArrayList in the clone, keeping
     * iteration order. The id, name and birthday are shared, since String and Long are immutable.
     */
    @Override
    public ContactInfo clone() {

        ArrayList<PhoneNumber> clonedPhoneNumbers = null;
        if (m_phoneNumbers != null) {
            clonedPhoneNumbers = new ArrayList<>();
            for (PhoneNumber phoneNumber : m_phoneNumbers) {
                clonedPhoneNumbers.add(phoneNumber.clone());
            }
        }

        PhoneNumber clonedPreferredPhoneNumber = null ;
        if (m_preferredPhoneNumber != null){
            clonedPreferredPhoneNumber = m_preferredPhoneNumber.clone();
        }

        return new ContactInfo(m_id, m_name, m_birthday, clonedPhoneNumbers,clonedPreferredPhoneNumber);
    }

    /**
     * A null argument clears only the preferred number and leaves the phone list as it is.
     * Otherwise the string is wrapped and passed to the PhoneNumber overload, which also adds it
     * to the list.
     */
    public void setPreferredPhoneNumber(String preferredPhoneNumber) {
        if (preferredPhoneNumber != null) {
            setPreferredPhoneNumber(new PhoneNumber(preferredPhoneNumber));
        } else {
            m_preferredPhoneNumber = null;
        }
    }

    /**
     * Creates the list on first use. Unlike init, a null argument is not skipped; it is stored as
     * a PhoneNumber whose fields are null.
     */
    public void addPhoneNumber(String phoneNumber) {
        if (m_phoneNumbers == null) {
            m_phoneNumbers = new ArrayList<>();
        }
        m_phoneNumbers.add(new PhoneNumber(phoneNumber));
    }

    /**
     * Stores the collection by reference, replacing the current one. A null or empty collection is
     * kept as given, and the preferred number is not checked against it.
     */
    public void setPhoneNumbers(Collection<PhoneNumber> phoneNumbers) {
        m_phoneNumbers = phoneNumbers;
    }

    /**
     * Also makes sure the preferred number appears in the phone list. It is appended when no equal
     * PhoneNumber (same full and clean strings) is present, and a new list is created if there is
     * none. Passing null clears the preferred number only.
     */
    public void setPreferredPhoneNumber(PhoneNumber preferredPhoneNumber) {
        m_preferredPhoneNumber = preferredPhoneNumber;
        if (m_preferredPhoneNumber != null) {
            if (m_phoneNumbers != null) {
                if (!m_phoneNumbers.contains(m_preferredPhoneNumber)) {
                    m_phoneNumbers.add(m_preferredPhoneNumber);
                }
            } else {
                m_phoneNumbers = new ArrayList<>();
                m_phoneNumbers.add(m_preferredPhoneNumber);
            }
        }
    }

    public String getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public Long getBirthday() {
        return m_birthday;
    }

    public Collection<PhoneNumber> getPhoneNumbers() {
        return m_phoneNumbers;
    }

    public PhoneNumber getPreferredPhoneNumber() {
        return m_preferredPhoneNumber;
    }

    /**
     * Compares everything except id by cloning this contact, copying obj's id onto the clone and
     * calling equals. obj must be non-null because getId is called on it; two contacts that differ
     * only in id give true.
     */
    public boolean sameAs(ContactInfo obj) {
        ContactInfo comparedObject = clone();
        comparedObject.m_id = obj.getId();
        return comparedObject.equals(obj);
    }

    /**
     * Equality covers all five fields, including id. Phone collections compare with their own
     * equals, so for lists the order of numbers matters.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactInfo that = (ContactInfo) o;

        return !(m_id != null ? !m_id.equals(that.m_id) : that.m_id != null)
                && !(m_name != null ? !m_name.equals(that.m_name) : that.m_name != null)
                && !(m_birthday != null ? !m_birthday.equals(that.m_birthday) : that.m_birthday != null)
                && !(m_phoneNumbers != null ? !m_phoneNumbers.equals(that.m_phoneNumbers) : that.m_phoneNumbers != null)
                && !(m_preferredPhoneNumber != null ? !m_preferredPhoneNumber.equals(that.m_preferredPhoneNumber) : that.m_preferredPhoneNumber != null);

    }

    @Override
    public int hashCode() {
        int result = m_id != null ? m_id.hashCode() : 0;
        result = 31 * result + (m_name != null ? m_name.hashCode() : 0);
        result = 31 * result + (m_birthday != null ? m_birthday.hashCode() : 0);
        result = 31 * result + (m_phoneNumbers != null ? m_phoneNumbers.hashCode() : 0);
        result = 31 * result + (m_preferredPhoneNumber != null ? m_preferredPhoneNumber.hashCode() : 0);
        return result;
    }

    /**
     * Requires a non-null map. m_id and m_name are always overwritten and become null when absent,
     * while the birthday and phone fields keep their current values when their keys are absent.
     * The birthday accepts any Number and is converted with longValue, so an Integer 5 gives 5L; a
     * present key holding null throws. Phone entries must be lists of maps in PhoneNumber's key
     * format.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        m_id = (String) map.get("m_id");
        m_name = (String) map.get("m_name");
        if (map.containsKey("m_birthday")) {
            m_birthday = ((Number) map.get("m_birthday")).longValue();
        }

        List<Map<String, Object>> phoneNumbers = (List<Map<String, Object>>) map.get("m_phoneNumbers");
        if (phoneNumbers != null) {
            m_phoneNumbers = new ArrayList<>();
            for (Map<String, Object> number : phoneNumbers) {
                PhoneNumber phoneNumber = new PhoneNumber();
                phoneNumber.initObjectFromMap(number);
                m_phoneNumbers.add(phoneNumber);
            }
        }
        // The preferred number is rebuilt as a separate object, so after a round trip it equals
        // the matching list entry but is not the same instance.
        Map<String, Object> preferredPhoneNumber = (Map<String, Object>) map.get("m_preferredPhoneNumber");
        if (preferredPhoneNumber != null) {
            m_preferredPhoneNumber = new PhoneNumber();
            m_preferredPhoneNumber.initObjectFromMap(preferredPhoneNumber);
        }

    }

    /**
     * Null fields are left out rather than stored as null, so initObjectFromMap on a fresh
     * instance restores them as null.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        if (m_id != null) {
            map.put("m_id", m_id);
        }
        if (m_name != null) {
            map.put("m_name", m_name);
        }

        if (m_birthday != null) {
            map.put("m_birthday", m_birthday);
        }

        if (m_phoneNumbers != null) {
            List<Map<String, Object>> phoneNumbers = new ArrayList<>();
            for (PhoneNumber number : m_phoneNumbers) {
                phoneNumbers.add(number.objectToMap());
            }
            map.put("m_phoneNumbers", phoneNumbers);
        }

        if (m_preferredPhoneNumber != null) {
            map.put("m_preferredPhoneNumber", m_preferredPhoneNumber.objectToMap());
        }

        return map;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ContactInfo{");
        sb.append("m_birthday=").append(m_birthday);
        sb.append(", m_id='").append(m_id).append('\'');
        sb.append(", m_name='").append(m_name).append('\'');
        sb.append(", m_phoneNumbers=").append(m_phoneNumbers);
        sb.append(", m_preferredPhoneNumber=").append(m_preferredPhoneNumber);
        sb.append('}');
        return sb.toString();
    }
}
