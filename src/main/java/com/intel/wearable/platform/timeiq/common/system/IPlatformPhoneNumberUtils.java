/*
 * Declares phone-number helpers for comparing two numbers, checking SMS addresses and global
 * numbers, normalizing, and formatting to E.164 with a country ISO code.
 */
package com.intel.wearable.platform.timeiq.common.system;

public interface IPlatformPhoneNumberUtils {

	public boolean compare(String phoneNumber1, String phoneNumber2);
	public boolean isWellFormedSmsAddress(final String address);
	public boolean isGlobalPhoneNumber(final String phoneNumber);
	String normalizeNumber(String phoneNumber);
	String formatNumberToE164(String phoneNumber, String countryIso);
}
