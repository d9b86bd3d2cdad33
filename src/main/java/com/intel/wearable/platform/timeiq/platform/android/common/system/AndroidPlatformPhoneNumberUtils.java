package com.intel.wearable.platform.timeiq.platform.android.common.system;

import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.intel.wearable.platform.timeiq.common.system.IPlatformPhoneNumberUtils;

/**
 * Provider that uses the Android system APIs to handle phone numbers
 */
public class AndroidPlatformPhoneNumberUtils implements IPlatformPhoneNumberUtils {
    /**
     * Normalizes a phone number by removing the characters other than digits. If
     * the given number has keypad letters, the letters will be converted to
     * digits first.
     *
     * @param phoneNumber the number to be normalized.
     * @return the normalized number, or an empty string if the input is empty.
     */
    @Override
    public String normalizeNumber(String phoneNumber){
        // From Lollipop the platform method does the work. The loop below runs only on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return PhoneNumberUtils.normalizeNumber(phoneNumber);
        }

        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int len = phoneNumber.length();
        for (int i = 0; i < len; i++) {
            char c = phoneNumber.charAt(i);
            // Character.digit() supports ASCII and Unicode digits (fullwidth, Arabic-Indic, etc.)
            int digit = Character.digit(c, 10);
            if (digit != -1) {
                // The digit's numeric value is appended, so fullwidth or Arabic-Indic digits come
                // out as ASCII 0-9.
                sb.append(digit);
            } else if (sb.length() == 0 && c == '+') {
                sb.append(c);
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                // On the first ASCII letter the whole input is converted to keypad digits and
                // normalized again from the start. The converted string has no letters left, so
                // the recursion goes one level deep.
                return normalizeNumber(PhoneNumberUtils.convertKeypadLettersToDigits(phoneNumber));
            }
        }

        return sb.toString();
    }

    /**
     * Format the given number to the E164 format.
     *
     * @param phoneNumber The number to be formatted.
     * @param defaultCountryIso the 2 character country code of the country to use for formatting (this is the ISO 3166-1 format)
     * @return the formatted number.
     */
    @Override
    public String formatNumberToE164(String phoneNumber, String defaultCountryIso){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return PhoneNumberUtils.formatNumberToE164(phoneNumber, defaultCountryIso);
        }

        // older versions: formatNumberToE164 is there from Jelly Bean on; formatNumber would give
        // the display form, not E164
        return PhoneNumberUtils.formatNumberToE164(phoneNumber, defaultCountryIso);
    }

    /**
     * Compare phone numbers a and b, and return true if they're identical
     * enough for caller ID purposes.
     */
    @Override
    public boolean compare(String a, String b){
        return PhoneNumberUtils.compare(a, b);
    }

    /**
     * Indicates whether the given string is a well-formed SMS address.
     */
    @Override
    public boolean isWellFormedSmsAddress(String address) {
        return PhoneNumberUtils.isWellFormedSmsAddress(address);
    }

    /**
     * Indicates whether the given string is a global phone number.
     */
    @Override
    public boolean isGlobalPhoneNumber(String phoneNumber) {
        return PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber);
    }
}
