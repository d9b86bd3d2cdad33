/*
 * Stand-in for the wearable support library's ComplicationProviderInfo (not served): which
 * provider a watch-face slot shows, with the fields the watch program reads.
 */
package android.support.wearable.complications;

import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

public class ComplicationProviderInfo implements Parcelable {
	public final String appName;
	public final String providerName;
	public final Icon providerIcon;
	public final int complicationType;

	ComplicationProviderInfo(String appName, String providerName, Icon providerIcon, int complicationType) {
		this.appName = appName;
		this.providerName = providerName;
		this.providerIcon = providerIcon;
		this.complicationType = complicationType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeString(providerName);
		dest.writeParcelable(providerIcon, flags);
		dest.writeInt(complicationType);
	}

	public static final Creator<ComplicationProviderInfo> CREATOR = new Creator<ComplicationProviderInfo>() {
		@Override
		public ComplicationProviderInfo createFromParcel(Parcel in) {
			return new ComplicationProviderInfo(in.readString(), in.readString(),
					in.readParcelable(Icon.class.getClassLoader()), in.readInt());
		}

		@Override
		public ComplicationProviderInfo[] newArray(int size) {
			return new ComplicationProviderInfo[size];
		}
	};

	@Override
	public String toString() {
		return "ComplicationProviderInfo{appName=" + appName + ", providerName=" + providerName
				+ ", type=" + complicationType + "}";
	}
}
