/*
 * Holds one contact reference (a description value, a name and a phone number) and converts it to
 * and from a string-keyed map through IMappable. objectToMap writes the description by its name()
 * and initObjectFromMap reads it back with ContactDescription.valueOf, so both sides must agree on
 * that string. hashCode and equals both use the same three fields, so equal objects always hash
 * alike.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class Who implements IMappable {

    private ContactDescription contactDescription;
    private String contactName;
    private String contactPhone;

    public Who(){
    }

    public Who(ContactDescription contactDescription,String contactName, String contactPhone) {
        this.contactDescription = contactDescription;
        this.contactName = contactName;
        this.contactPhone = contactPhone;
    }

    public String getContactName() {
        return contactName;
    }
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }
    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public ContactDescription getContactDescription() {
        return contactDescription;
    }

    public void setContactDescription(ContactDescription contactDescription) {
        this.contactDescription = contactDescription;
    }

    /**
     * Combines the three fields with the usual 31-multiplier scheme; a null field contributes 0,
     * so a Who with all fields null hashes to 31*31*31 = 29791.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((contactDescription == null) ? 0 : contactDescription.hashCode());
        result = prime * result + ((contactName == null) ? 0 : contactName.hashCode());
        result = prime * result + ((contactPhone == null) ? 0 : contactPhone.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Who other = (Who) obj;
        // The description is compared by reference with !=, not with equals, while name and phone
        // below use equals with null treated as matching only null.
        if (contactDescription != other.contactDescription)
            return false;
        if (contactName == null) {
            if (other.contactName != null)
                return false;
        } else if (!contactName.equals(other.contactName))
            return false;
        if (contactPhone == null) {
            if (other.contactPhone != null)
                return false;
        } else if (!contactPhone.equals(other.contactPhone))
            return false;
        return true;
    }


    /**
     * A null map leaves every field as it was. A missing name or phone key sets that field to
     * null, but a missing description key leaves the current description untouched.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map){
        if(map != null){
            contactName = (String)map.get("contactName");
            contactPhone = (String)map.get("contactPhone");
            String contactDescriptionStr = (String)map.get("contactDescription");
            // valueOf must recognise the stored string, which objectToMap produces with name();
            // any other text makes valueOf fail instead of yielding null.
            if(contactDescriptionStr != null)
                contactDescription = ContactDescription.valueOf(contactDescriptionStr);

        }
    }

    /**
     * Name and phone are always written, even as null values, but the description key is left out
     * when it is null, so a fresh object read back from this map keeps a null description.
     */
    @Override
    public Map<String, Object> objectToMap(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("contactName",contactName);
        map.put("contactPhone",contactPhone);
        if(contactDescription != null)
            map.put("contactDescription",contactDescription.name());
        return map;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Who{");
        sb.append("contactDescription=").append(contactDescription);
        sb.append(", contactName='").append(contactName).append('\'');
        sb.append(", contactPhone='").append(contactPhone).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
