/*
 * Part of the stand-in for the wearable support library (not served): the watch system's side of
 * complications, run in the same process. It keeps which provider each watch-face slot shows (in
 * the program's shared preferences, as the system keeps it across restarts), makes and calls the
 * provider services, and passes their data to the engines that show those slots. Every call to a
 * provider or an engine runs on the main thread.
 */
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ComplicationHost {
	private static final String PREFS = "android.support.wearable.complications.host";
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final List<ActiveFace> FACES = new ArrayList<>();
	private static final Map<Context, Map<String, ComplicationProviderService>> PROVIDERS = new WeakHashMap<>();

	private static final class ActiveFace {
		final WeakReference<CanvasWatchFaceService.Engine> engine;
		final Context context;
		final ComponentName watchFace;
		final int[] ids;

		ActiveFace(CanvasWatchFaceService.Engine engine, Context context, ComponentName watchFace, int[] ids) {
			this.engine = new WeakReference<>(engine);
			this.context = context.getApplicationContext();
			this.watchFace = watchFace;
			this.ids = ids.clone();
		}

		boolean shows(int id) {
			for (int i : ids) {
				if (i == id) {
					return true;
				}
			}
			return false;
		}
	}

	/** A slot's provider and the data type it sends there. */
	static final class Binding {
		final ComponentName provider;
		final int type;

		Binding(ComponentName provider, int type) {
			this.provider = provider;
			this.type = type;
		}
	}

	private ComplicationHost() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String key(ComponentName watchFace, int id) {
		return watchFace.flattenToString() + "#" + id;
	}

	static Binding binding(Context context, ComponentName watchFace, int id) {
		String value = prefs(context).getString(key(watchFace, id), null);
		return value == null ? null : parse(value);
	}

	private static Binding parse(String value) {
		int bar = value.lastIndexOf('|');
		return new Binding(ComponentName.unflattenFromString(value.substring(0, bar)),
				Integer.parseInt(value.substring(bar + 1)));
	}

	/** Called by an engine: its slots get their providers' data, empty slots get TYPE_EMPTY. */
	public static void setActiveComplications(final Context context, final ComponentName watchFace,
			final CanvasWatchFaceService.Engine engine, final int[] ids) {
		synchronized (FACES) {
			removeEngineLocked(engine);
			FACES.add(new ActiveFace(engine, context, watchFace, ids));
		}
		for (final int id : ids) {
			final Binding b = binding(context, watchFace, id);
			if (b == null) {
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						engine.onComplicationDataUpdate(id, new ComplicationData.Builder(ComplicationData.TYPE_EMPTY).build());
					}
				});
			} else {
				update(context, b.provider, id, b.type);
			}
		}
	}

	public static void removeEngine(CanvasWatchFaceService.Engine engine) {
		synchronized (FACES) {
			removeEngineLocked(engine);
		}
	}

	private static void removeEngineLocked(CanvasWatchFaceService.Engine engine) {
		for (Iterator<ActiveFace> it = FACES.iterator(); it.hasNext(); ) {
			CanvasWatchFaceService.Engine e = it.next().engine.get();
			if (e == null || e == engine) {
				it.remove();
			}
		}
	}

	/** The provider chooser's pick: the old provider is deactivated, the new one activated and asked for data. */
	static void bind(final Context context, final ComponentName watchFace, final int id,
			final ComponentName provider, final int type) {
		final Binding old = binding(context, watchFace, id);
		SharedPreferences.Editor editor = prefs(context).edit();
		if (provider == null) {
			editor.remove(key(watchFace, id));
		} else {
			editor.putString(key(watchFace, id), provider.flattenToString() + "|" + type);
		}
		editor.commit();
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (old != null) {
					provider(context, old.provider).onComplicationDeactivated(id);
				}
				if (provider == null) {
					ComplicationData empty = new ComplicationData.Builder(ComplicationData.TYPE_EMPTY).build();
					for (CanvasWatchFaceService.Engine engine : engines(watchFace, id)) {
						engine.onComplicationDataUpdate(id, empty);
					}
				} else {
					provider(context, provider).onComplicationActivated(id, type, new ComplicationManager(provider));
				}
			}
		});
		if (provider != null) {
			update(context, provider, id, type);
		}
	}

	/** Every slot that shows the provider gets fresh data from it. */
	static void requestUpdate(Context context, ComponentName provider) {
		for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet()) {
			Binding b = parse((String) e.getValue());
			if (b.provider.equals(provider)) {
				update(context, provider, Integer.parseInt(e.getKey().substring(e.getKey().lastIndexOf('#') + 1)), b.type);
			}
		}
	}

	private static void update(final Context context, final ComponentName provider, final int id, final int type) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				provider(context, provider).onComplicationUpdate(id, type, new ComplicationManager(provider));
			}
		});
	}

	/** A provider's data goes to every shown slot of that id whose chosen provider it is. */
	static void deliver(ComponentName provider, final int id, final ComplicationData data) {
		List<ActiveFace> faces;
		synchronized (FACES) {
			faces = new ArrayList<>(FACES);
		}
		for (ActiveFace face : faces) {
			final CanvasWatchFaceService.Engine engine = face.engine.get();
			Binding b = binding(face.context, face.watchFace, id);
			if (engine != null && face.shows(id) && b != null && b.provider.equals(provider)) {
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						engine.onComplicationDataUpdate(id, data);
					}
				});
			}
		}
	}

	private static List<CanvasWatchFaceService.Engine> engines(ComponentName watchFace, int id) {
		List<CanvasWatchFaceService.Engine> result = new ArrayList<>();
		synchronized (FACES) {
			for (ActiveFace face : FACES) {
				CanvasWatchFaceService.Engine engine = face.engine.get();
				if (engine != null && face.watchFace.equals(watchFace) && face.shows(id)) {
					result.add(engine);
				}
			}
		}
		return result;
	}

	/** One instance of each provider per program, made and created on first use. */
	static ComplicationProviderService provider(Context context, ComponentName component) {
		Context app = context.getApplicationContext();
		synchronized (PROVIDERS) {
			Map<String, ComplicationProviderService> made = PROVIDERS.get(app);
			if (made == null) {
				made = new HashMap<>();
				PROVIDERS.put(app, made);
			}
			ComplicationProviderService service = made.get(component.getClassName());
			if (service == null) {
				try {
					// The provider is made by reflection and given onCreate here, one per class
					// name for the whole program, whereas the watch system binds to a provider as
					// an Android service.
					service = (ComplicationProviderService) Class.forName(component.getClassName()).newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Cannot make provider " + component, e);
				}
				service.attachHost(app);
				service.onCreate();
				made.put(component.getClassName(), service);
			}
			return service;
		}
	}

	/** The provider services of the installed programs, with the types they declare. */
	static List<ResolveInfo> providers(Context context) {
		return context.getPackageManager().queryIntentServices(
				new Intent(ComplicationProviderService.ACTION_COMPLICATION_UPDATE_REQUEST), PackageManager.GET_META_DATA);
	}

	/** The first of the face's types that the provider declares, or -1. */
	static int chooseType(ServiceInfo service, int[] faceTypes) {
		String declared = service.metaData == null ? null
				: service.metaData.getString(ComplicationProviderService.METADATA_KEY_SUPPORTED_TYPES);
		if (declared == null) {
			return -1;
		}
		for (int type : faceTypes) {
			for (String name : declared.split(",")) {
				if (typeOf(name.trim()) == type) {
					return type;
				}
			}
		}
		return -1;
	}

	/**
	 * Only these five names are read; the library also defines LARGE_IMAGE, which this host treats
	 * as unknown.
	 */
	private static int typeOf(String name) {
		switch (name) {
			case "SHORT_TEXT": return ComplicationData.TYPE_SHORT_TEXT;
			case "LONG_TEXT": return ComplicationData.TYPE_LONG_TEXT;
			case "RANGED_VALUE": return ComplicationData.TYPE_RANGED_VALUE;
			case "ICON": return ComplicationData.TYPE_ICON;
			case "SMALL_IMAGE": return ComplicationData.TYPE_SMALL_IMAGE;
			default: return -1;
		}
	}

	static ComplicationProviderInfo info(Context context, ServiceInfo service, int type) {
		PackageManager pm = context.getPackageManager();
		Icon icon = service.getIconResource() == 0 ? null
				: Icon.createWithResource(service.packageName, service.getIconResource());
		return new ComplicationProviderInfo(String.valueOf(service.applicationInfo.loadLabel(pm)),
				String.valueOf(service.loadLabel(pm)), icon, type);
	}

	static ComplicationProviderInfo providerInfo(Context context, ComponentName watchFace, int id) {
		Binding b = binding(context, watchFace, id);
		if (b == null) {
			return null;
		}
		try {
			ServiceInfo service = context.getPackageManager().getServiceInfo(b.provider, PackageManager.GET_META_DATA);
			return info(context, service, b.type);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
