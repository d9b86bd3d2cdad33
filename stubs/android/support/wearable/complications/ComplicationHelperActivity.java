/*
 * Stand-in for the wearable support library's ComplicationHelperActivity (not served): the watch
 * system's provider chooser for a watch-face slot (a plain list of the installed providers that
 * send one of the slot's types, and "Empty"), and its permission request, which the host grants.
 * The pick is kept by the in-process host and comes back as EXTRA_PROVIDER_INFO.
 */
package android.support.wearable.complications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ComplicationHelperActivity extends Activity {
	static final String ACTION_START_PROVIDER_CHOOSER =
			"android.support.wearable.complications.ACTION_START_PROVIDER_CHOOSER";
	static final String ACTION_REQUEST_PERMISSION =
			"android.support.wearable.complications.ACTION_REQUEST_PERMISSION";
	static final String EXTRA_WATCH_FACE_COMPONENT = "android.support.wearable.complications.EXTRA_WATCH_FACE_COMPONENT_NAME";
	static final String EXTRA_COMPLICATION_ID = "android.support.wearable.complications.EXTRA_COMPLICATION_ID";
	static final String EXTRA_SUPPORTED_TYPES = "android.support.wearable.complications.EXTRA_SUPPORTED_TYPES";
	public static final String EXTRA_PROVIDER_INFO = "android.support.wearable.complications.EXTRA_PROVIDER_INFO";

	public static Intent createProviderChooserHelperIntent(Context context, ComponentName watchFace,
			int watchFaceComplicationId, int... supportedTypes) {
		return new Intent(context, ComplicationHelperActivity.class)
				.setAction(ACTION_START_PROVIDER_CHOOSER)
				.putExtra(EXTRA_WATCH_FACE_COMPONENT, watchFace)
				.putExtra(EXTRA_COMPLICATION_ID, watchFaceComplicationId)
				.putExtra(EXTRA_SUPPORTED_TYPES, supportedTypes);
	}

	public static Intent createPermissionRequestHelperIntent(Context context, ComponentName watchFace) {
		return new Intent(context, ComplicationHelperActivity.class)
				.setAction(ACTION_REQUEST_PERMISSION)
				.putExtra(EXTRA_WATCH_FACE_COMPONENT, watchFace)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		if (!ACTION_START_PROVIDER_CHOOSER.equals(intent.getAction())) {
			// This host lets every watch face receive complication data.
			setResult(RESULT_OK);
			finish();
			return;
		}
		final ComponentName watchFace = intent.getParcelableExtra(EXTRA_WATCH_FACE_COMPONENT);
		final int id = intent.getIntExtra(EXTRA_COMPLICATION_ID, -1);
		int[] types = intent.getIntArrayExtra(EXTRA_SUPPORTED_TYPES);
		final List<ServiceInfo> services = new ArrayList<>();
		final List<Integer> serviceTypes = new ArrayList<>();
		List<String> labels = new ArrayList<>();
		labels.add("Empty");
		for (ResolveInfo ri : ComplicationHost.providers(this)) {
			int type = ComplicationHost.chooseType(ri.serviceInfo, types == null ? new int[0] : types);
			if (type >= 0) {
				services.add(ri.serviceInfo);
				serviceTypes.add(type);
				labels.add(String.valueOf(ri.serviceInfo.loadLabel(getPackageManager())));
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Intent result = new Intent();
				if (position == 0) {
					ComplicationHost.bind(ComplicationHelperActivity.this, watchFace, id, null, 0);
				} else {
					ServiceInfo service = services.get(position - 1);
					int type = serviceTypes.get(position - 1);
					ComplicationHost.bind(ComplicationHelperActivity.this, watchFace, id,
							new ComponentName(service.packageName, service.name), type);
					result.putExtra(EXTRA_PROVIDER_INFO, ComplicationHost.info(ComplicationHelperActivity.this, service, type));
				}
				setResult(RESULT_OK, result);
				finish();
			}
		});
		setContentView(list);
	}
}
