/*
 * Stand-in for the wearable support library's ComplicationText (not served): a complication's
 * text; only plain text is made by the watch program.
 */
package android.support.wearable.complications;

import android.content.Context;

public class ComplicationText {
	private final CharSequence text;

	private ComplicationText(CharSequence text) {
		this.text = text;
	}

	public static ComplicationText plainText(CharSequence text) {
		return new ComplicationText(text);
	}

	/** Plain text reads the same at any time. */
	public CharSequence getText(Context context, long currentTimeMillis) {
		return text;
	}

	@Override
	public String toString() {
		return String.valueOf(text);
	}
}
