package com.intel.wearable.tlc.weardata.utils;

public class VersionUtils {

	/**
	 * Compares dotted versions part by part as numbers. For example, 1.10 vs 1.9 gives 1, and 1.2
	 * vs 1.2.0 gives -1. Null on either side gives 0. A non-numeric differing part gives -1.
	 */
	public static int versionCompare(String str1, String str2) {
		if (str1 != null && str2 != null) {
			String[] vals1 = str1.split("\\.");
			String[] vals2 = str2.split("\\.");
			int i = 0;
			// set index to first non-equal ordinal or length of shortest version string
			while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
				i++;
			}
			// compare first non-equal ordinal number
			try {
				if (i < vals1.length && i < vals2.length) {
					int partRes = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
					return Integer.signum(partRes);
				} else {
					return Integer.signum(vals1.length - vals2.length);
				}
			} catch (NumberFormatException e) {
				return -1;
			}
		} else {
			return 0;
		}
	}

}
