/*
 * Adapts Android framework services to the platform-neutral IPlatformServices interface. It covers
 * distance between coordinates, locale-aware time and date formatting, a persisted
 * installed-version number, phone-number validation and a check for an installed package. init
 * must be called first with an Android Context. The Context is kept in a static field shared by
 * every instance, and each Context-dependent method casts it back. The installed-version number is
 * read and written under one key of a private SharedPreferences file.
 */
package com.intel.wearable.platform.timeiq.platform.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;
import android.util.Patterns;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;

import java.util.Date;
import java.util.regex.Pattern;

public class AndroidPlatformServices implements IPlatformServices {

	public final static String ANDROID_WEARABLE_APP = "com.google.android.wearable.app";

	/**
	 * Typed as Object so the interface carries no Android types; because it is static, one init
	 * call serves every instance.
	 */
	private static Object m_context;

	private static final String VERSION_ID_FILE = "versionId.dat";
	private static final String VERSION_FIELD = "versionField";
    private static final String MY_PHONE_NUM_KEY = "MyPhoneNumber";
    private static final String ASK_CONTACTS = "askContacts";
    // matches star-prefixed service numbers such as "*1234"
    public static final Pattern STAR_PHONE_NUMBER = Pattern.compile("(\\*[0-9][0-9]+[\\- \\.]*)?");

	@Override
	public void init(Object context) {
		m_context = context;
	}

	@Override
	public Object getContext() {
		return m_context;
	}

	@Override
	public Double getDistanceInMeters(TSOCoordinate from, TSOCoordinate to) {

		Location android_from = createAndroidLocation(from);
		Location android_to = createAndroidLocation(to);
		// distanceTo gives meters as a float, which is boxed into the Double the interface
		// returns.
		return new Double(android_from.distanceTo(android_to));
	}

	@Override
	public String formatTime(long time) {
		java.text.DateFormat df = DateFormat.getTimeFormat((Context) getContext());
		return df.format(new Date(time));
	}

	@Override
	public String formatDate(long time) {
		java.text.DateFormat df = DateFormat.getDateFormat((Context) getContext());
		return df.format(new Date(time));
	}

	@Override
	public String getLineDelimiter() {
		return System.getProperty("line.separator");
	}

	private Location createAndroidLocation(TSOCoordinate from) {
		// The provider name is left empty because only latitude and longitude feed the distance
		// calculation.
		Location android_from = new Location("");

		android_from.setLatitude(from.getLatitude());
		android_from.setLongitude(from.getLongitude());
		return android_from;
	}

	@Override
	public synchronized int getPreviousInstalledVersion() {
		int result;
		Context context = (Context) m_context;
        final SharedPreferences sharedPreferences = context.getSharedPreferences(VERSION_ID_FILE, Context.MODE_PRIVATE);
		// Yields -1 when no version was ever stored, for example on a first install.
		result = sharedPreferences.getInt(VERSION_FIELD, -1);
		return result;
	}

	@Override
	public synchronized void setCurrentInstalledVersion(int version) {
		Context context = (Context) m_context;
		final SharedPreferences sharedPreferences = context.getSharedPreferences(VERSION_ID_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(VERSION_FIELD, version);
		// commit writes synchronously, so a later getPreviousInstalledVersion reads the new value;
		// both methods synchronize on this instance.
		editor.commit();

	}


    @Override
    public boolean isValidPhoneNumber(String str) {
		boolean res = false;
		// Null or empty input returns false without running any matcher.
		if (str != null && str.length() > 0) {
			res = PhoneNumberUtils.isGlobalPhoneNumber(str);
			if (!res) {
				res = Patterns.PHONE.matcher(str).matches();
				if (!res) {
					// The three checks run in order and the first match wins. For the star
					// pattern, "*1234" or "*12-" matches but "*1" does not, because at least two
					// digits must follow the star.
					res = STAR_PHONE_NUMBER.matcher(str).matches();
				}
			}
		}
        return res;
    }

	@Override
	public boolean isAndroidWearInstalled() {
		boolean res = false;
		PackageManager pm = ((Context) getContext()).getPackageManager();

		try {
			// The lookup throws NameNotFoundException when the package is absent; only presence
			// matters, so the returned info is dropped.
			pm.getPackageInfo(ANDROID_WEARABLE_APP,
					PackageManager.GET_META_DATA);
			res = true;
		} catch (PackageManager.NameNotFoundException e) {
			res = false;
		}
		return res;
	}
}
