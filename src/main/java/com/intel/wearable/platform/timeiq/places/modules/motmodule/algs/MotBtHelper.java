package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceInfo;

import java.util.Locale;

/**
 * Tells the mode-of-transport detectors whether a Bluetooth device is most likely a car kit, from
 * the Bluetooth class the platform reports (Android's BluetoothClass values) and the device name.
 */
public class MotBtHelper {

    /** BluetoothClass.Device.Major.AUDIO_VIDEO */
    private static final int MAJOR_AUDIO_VIDEO = 0x0400;
    /** BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO */
    private static final int DEVICE_CAR_AUDIO = 0x0420;
    /** BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE */
    private static final int DEVICE_HANDSFREE = 0x0408;

    private static final String[] CAR_NAME_HINTS = {"car", "auto", "vehicle", "uconnect", "sync", "multimedia"};

    /**
     * A car audio device is a car kit; a hands-free or other audio/video device is one when its name
     * says so. Anything else, or a null device, is not.
     */
    public static boolean estimatedAsCarBtDevice(BluetoothDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        if (deviceInfo.getDeviceClass() == DEVICE_CAR_AUDIO) {
            return true;
        }
        boolean audioDevice = deviceInfo.getDeviceClass() == DEVICE_HANDSFREE || deviceInfo.getDeviceMajorClass() == MAJOR_AUDIO_VIDEO;
        return audioDevice && nameHintsCar(deviceInfo.getDeviceName());
    }

    private static boolean nameHintsCar(String deviceName) {
        if (deviceName != null) {
            String name = deviceName.toLowerCase(Locale.US);
            for (String hint : CAR_NAME_HINTS) {
                if (name.contains(hint)) {
                    return true;
                }
            }
        }
        return false;
    }
}
