// Plain stand-in of the Google Play services host (not served here): in one process it plays the
// paired devices of the data layer. Each device is paired with pair(): its node, the capabilities its
// program declares (the given ones, or else the string array android_wear_capabilities of its
// resources) and its listener services (the given classes, or else those that the loaded manifest
// declares with BIND_LISTENER_INTENT_ACTION). A message sent to a node reaches
// onMessageReceived of that device's listener services; a data item reaches onDataChanged on every
// device; pairing and unpairing reach onPeerConnected/onPeerDisconnected on the other devices and the
// capability listeners. Every paired node is connected to every client. All calls into the programs
// run on the main looper; a listener service is created (attached to the device's application) on its
// first call and lives until its device is unpaired.
package com.google.android.gms.wearable;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WearableHost {

    private static final class Device {
        final Node node;
        final Context context;
        final Set<String> capabilities;
        final List<String> listenerClasses;
        final Map<String, WearableListenerService> running = new HashMap<>();

        Device(Node node, Context context, Set<String> capabilities, List<String> listenerClasses) {
            this.node = node;
            this.context = context;
            this.capabilities = capabilities;
            this.listenerClasses = listenerClasses;
        }
    }

    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static final Map<String, List<CapabilityApi.CapabilityListener>> capabilityListeners = new HashMap<>();

    private WearableHost() {
    }

    /**
     * Pairs a device (replacing one with the same id) and returns its node. With no capabilities
     * given (null), the device's are those that its program declares in its resources; with no
     * listener classes given, its listener services are those that context's manifest declares.
     */
    public static synchronized Node pair(Context context, String nodeId, String displayName, String[] capabilities,
                                         Class<?>... listenerServices) {
        unpair(nodeId);
        List<String> listeners = new ArrayList<>();
        for (Class<?> c : listenerServices) {
            listeners.add(c.getName());
        }
        if (listeners.isEmpty()) {
            Intent bind = new Intent(WearableListenerService.BIND_LISTENER_INTENT_ACTION).setPackage(context.getPackageName());
            for (ResolveInfo info : context.getPackageManager().queryIntentServices(bind, 0)) {
                listeners.add(info.serviceInfo.name);
            }
        }
        if (capabilities == null) {
            int declared = context.getResources().getIdentifier("android_wear_capabilities", "array", context.getPackageName());
            capabilities = declared == 0 ? new String[0] : context.getResources().getStringArray(declared);
        }
        final Device device = new Device(new Node(nodeId, displayName), context.getApplicationContext(),
                new LinkedHashSet<>(Arrays.asList(capabilities)), listeners);
        final List<Device> others = new ArrayList<>(devices.values());
        devices.put(nodeId, device);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Device other : others) {
                    for (WearableListenerService s : services(other)) {
                        s.onPeerConnected(device.node);
                    }
                }
                notifyCapabilities(device.capabilities);
            }
        });
        return device.node;
    }

    /** Unpairs a device: its listener services are destroyed and the others told. */
    public static synchronized void unpair(String nodeId) {
        final Device device = devices.remove(nodeId);
        if (device == null) {
            return;
        }
        final List<Device> others = new ArrayList<>(devices.values());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (WearableListenerService s : device.running.values()) {
                    s.onDestroy();
                }
                device.running.clear();
                for (Device other : others) {
                    for (WearableListenerService s : services(other)) {
                        s.onPeerDisconnected(device.node);
                    }
                }
                notifyCapabilities(device.capabilities);
            }
        });
    }

    /** Forgets every device and listener at once (a new test's process). */
    public static synchronized void reset() {
        devices.clear();
        capabilityListeners.clear();
    }

    static synchronized List<Node> nodes() {
        List<Node> nodes = new ArrayList<>();
        for (Device d : devices.values()) {
            nodes.add(d.node);
        }
        return nodes;
    }

    static synchronized CapabilityInfo capability(String name) {
        Set<Node> nodes = new LinkedHashSet<>();
        for (Device d : devices.values()) {
            if (d.capabilities.contains(name)) {
                nodes.add(d.node);
            }
        }
        return new CapabilityInfo(name, nodes);
    }

    static synchronized void addCapabilityListener(String capability, CapabilityApi.CapabilityListener listener) {
        List<CapabilityApi.CapabilityListener> list = capabilityListeners.get(capability);
        if (list == null) {
            list = new ArrayList<>();
            capabilityListeners.put(capability, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    static synchronized void removeCapabilityListener(String capability, CapabilityApi.CapabilityListener listener) {
        List<CapabilityApi.CapabilityListener> list = capabilityListeners.get(capability);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Starts an activity intent on the caller's peer, a remote intent: the paired devices share
     * this process, so it is started on a paired device's application; false without a peer (fewer
     * than two devices paired).
     */
    public static boolean startOnPeer(Intent intent) {
        Context peer;
        synchronized (WearableHost.class) {
            if (devices.size() < 2) {
                return false;
            }
            peer = devices.values().iterator().next().context;
        }
        peer.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /** Runs on the main looper; false when no paired device has that node id. */
    static boolean deliverMessage(String nodeId, MessageEvent event) {
        Device device;
        synchronized (WearableHost.class) {
            device = devices.get(nodeId);
        }
        if (device == null) {
            return false;
        }
        // The services run on the caller's thread, the main looper by the doc above, while Play
        // services runs WearableListenerService callbacks on a background thread.
        for (WearableListenerService s : services(device)) {
            s.onMessageReceived(event);
        }
        return true;
    }

    /** Runs on the main looper. */
    static void deliverDataItem(DataItem item) {
        List<Device> all;
        synchronized (WearableHost.class) {
            all = new ArrayList<>(devices.values());
        }
        for (Device d : all) {
            for (WearableListenerService s : services(d)) {
                s.onDataChanged(new DataEventBuffer(Collections.singletonList(new DataEvent(item))));
            }
        }
    }

    private static void notifyCapabilities(Set<String> names) {
        for (String name : names) {
            List<CapabilityApi.CapabilityListener> listeners;
            synchronized (WearableHost.class) {
                List<CapabilityApi.CapabilityListener> list = capabilityListeners.get(name);
                listeners = list == null ? Collections.<CapabilityApi.CapabilityListener>emptyList() : new ArrayList<>(list);
            }
            CapabilityInfo info = capability(name);
            for (CapabilityApi.CapabilityListener l : listeners) {
                l.onCapabilityChanged(info);
            }
        }
    }

    /** The device's listener services, each created and started on its first call. */
    private static List<WearableListenerService> services(Device device) {
        List<WearableListenerService> services = new ArrayList<>();
        for (String name : device.listenerClasses) {
            WearableListenerService s = device.running.get(name);
            if (s == null) {
                try {
                    s = (WearableListenerService) Class.forName(name).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create listener service " + name, e);
                }
                s.attach(device.context, null, name, null, (Application) device.context, null);
                device.running.put(name, s);
                s.onCreate();
            }
            services.add(s);
        }
        return services;
    }
}
