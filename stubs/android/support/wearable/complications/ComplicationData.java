/*
 * Stand-in for the wearable support library's ComplicationData (not served): the data a
 * complication provider sends to a watch face, with the members the watch program calls.
 */
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public class ComplicationData {
	public static final int TYPE_NOT_CONFIGURED = 1;
	public static final int TYPE_EMPTY = 2;
	public static final int TYPE_SHORT_TEXT = 3;
	public static final int TYPE_LONG_TEXT = 4;
	public static final int TYPE_RANGED_VALUE = 5;
	public static final int TYPE_ICON = 6;
	public static final int TYPE_SMALL_IMAGE = 7;
	public static final int TYPE_NO_PERMISSION = 9;
	public static final int TYPE_NO_DATA = 10;

	private final int type;
	private final ComplicationText shortText;
	private final ComplicationText longText;
	private final Icon icon;
	private final PendingIntent tapAction;

	private ComplicationData(Builder builder) {
		type = builder.type;
		shortText = builder.shortText;
		longText = builder.longText;
		icon = builder.icon;
		tapAction = builder.tapAction;
	}

	public int getType() {
		return type;
	}

	/** Data carries no start or end time here, so it is active at any time. */
	public boolean isActive(long currentTimeMillis) {
		return true;
	}

	public ComplicationText getShortText() {
		return shortText;
	}

	public ComplicationText getLongText() {
		return longText;
	}

	public Icon getIcon() {
		return icon;
	}

	public PendingIntent getTapAction() {
		return tapAction;
	}

	@Override
	public String toString() {
		return "ComplicationData{type=" + type + ", shortText=" + shortText + ", longText=" + longText + "}";
	}

	public static final class Builder {
		private final int type;
		private ComplicationText shortText;
		private ComplicationText longText;
		private Icon icon;
		private PendingIntent tapAction;

		public Builder(int type) {
			this.type = type;
		}

		public Builder setShortText(ComplicationText text) {
			shortText = text;
			return this;
		}

		public Builder setLongText(ComplicationText text) {
			longText = text;
			return this;
		}

		public Builder setIcon(Icon icon) {
			this.icon = icon;
			return this;
		}

		public Builder setTapAction(PendingIntent tapAction) {
			this.tapAction = tapAction;
			return this;
		}

		/**
		 * Builds without any checks, unlike the library, whose build throws IllegalStateException
		 * when a field the type requires, such as short text for TYPE_SHORT_TEXT, is unset.
		 */
		public ComplicationData build() {
			return new ComplicationData(this);
		}
	}
}
