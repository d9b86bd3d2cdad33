/*
 * Mutable holder for a calendar's id, name, account name and account type, with value equality
 * over all four fields. equals and hashCode both use the same four fields, each handled
 * null-safely, so equal instances produce equal hashes. toString prints every field, quoted.
 */
package com.intel.wearable.platform.timeiq.api.common.calendar;

/**
 * Calendar main details.
 */
public class CalendarDetails {

    /**
     * The calendar account’s name
     */
    private String accountName;
    private String calendarId;
    private String calendarName;
    /**
     * The calendar account’s type
     */
    private String accountType;


    /**
     * Parameter order is id, name, account name, account type, which differs from the field
     * declaration order. Because all four are Strings, swapping two arguments still compiles.
     */
    public CalendarDetails(String calendarId, String calendarName, String accountName, String accountType) {
        this.calendarId = calendarId;
        this.calendarName = calendarName;
        this.accountName = accountName;
        this.accountType = accountType;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    /**
     * Equal only when both objects have exactly the same class and each pair of fields is either
     * both null or equal by String.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarDetails that = (CalendarDetails) o;

        return !(calendarId != null ? !calendarId.equals(that.calendarId) : that.calendarId != null)
                && !(calendarName != null ? !calendarName.equals(that.calendarName) : that.calendarName != null)
                && !(accountName != null ? !accountName.equals(that.accountName) : that.accountName != null)
                && !(accountType != null ? !accountType.equals(that.accountType) : that.accountType != null);

    }

    /**
     * Folds the four field hashes together with multiplier 31, counting null as 0; for example,
     * all-null fields give 0. Setters change these fields, so mutating an instance while it is a
     * key in a hash-based collection makes later lookups miss it.
     */
    @Override
    public int hashCode() {
        int result = calendarId != null ? calendarId.hashCode() : 0;
        result = 31 * result + (calendarName != null ? calendarName.hashCode() : 0);
        result = 31 * result + (accountName != null ? accountName.hashCode() : 0);
        result = 31 * result + (accountType != null ? accountType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CalendarDetails{");
        sb.append("accountName='").append(accountName).append('\'');
        sb.append(", calendarId='").append(calendarId).append('\'');
        sb.append(", calendarName='").append(calendarName).append('\'');
        sb.append(", accountType='").append(accountType).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
