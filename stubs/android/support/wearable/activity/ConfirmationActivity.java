/*
 * Stand-in for the wearable support library's ConfirmationActivity (not served): shows a short
 * confirmation (success, failure or "open on phone") with its message, then closes itself.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_ANIMATION_TYPE = "animation_type";
	public static final int SUCCESS_ANIMATION = 1;
	public static final int OPEN_ON_PHONE_ANIMATION = 2;
	public static final int FAILURE_ANIMATION = 3;

	private static final long DISPLAY_MILLIS = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, SUCCESS_ANIMATION);
		String message = getIntent().getStringExtra(EXTRA_MESSAGE);
		// Shows a text mark, where the library's activity plays an animation for each type.
		String mark = type == FAILURE_ANIMATION ? "\u2717" : type == OPEN_ON_PHONE_ANIMATION ? "\u2197" : "\u2713";
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText(message == null ? mark : mark + "\n" + message);
		setContentView(text);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, DISPLAY_MILLIS);
	}
}
