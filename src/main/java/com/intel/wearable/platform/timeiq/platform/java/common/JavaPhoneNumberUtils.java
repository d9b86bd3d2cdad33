/*
 * Phone-number helper for plain Java: normalization and E.164 formatting return the input
 * unchanged, and every check (compare, global number, well-formed SMS address) returns false.
 */
package com.intel.wearable.platform.timeiq.platform.java.common;

import com.intel.wearable.platform.timeiq.common.system.IPlatformPhoneNumberUtils;

/**
 * TODO - implement
 */
public class JavaPhoneNumberUtils implements IPlatformPhoneNumberUtils {
    @Override
    public String normalizeNumber(String number) {
        // The number comes back as given, including null.
        return number;
    }

    @Override
    public String formatNumberToE164(String number, String countryIso) {
        return number;
    }

    @Override
    public boolean compare(String inNumbers, String currentNumber) {
        return false;
    }

    @Override
    public boolean isGlobalPhoneNumber(String inNumber) {
        return false;
    }


    @Override
    public boolean isWellFormedSmsAddress(String tempDestinationNumber) {
        return false;
    }

}
