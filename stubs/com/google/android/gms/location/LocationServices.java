// Plain stand-in of the Google Play services host (not served here): fused location hands on to
// Android's LocationManager: high accuracy listens to the GPS provider, other priorities to the network
// provider, on the main looper. A listener that is also a platform LocationListener is registered as it
// is (so it also hears of the provider being enabled or disabled); another one through a wrapper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {

        private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

        FusedLocationProviderApi() {
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            android.location.LocationListener platformListener;
            synchronized (registered) {
                platformListener = registered.get(listener);
                if (platformListener == null) {
                    if (listener instanceof android.location.LocationListener) {
                        platformListener = (android.location.LocationListener) listener;
                    } else {
                        platformListener = new android.location.LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                listener.onLocationChanged(location);
                            }
                        };
                    }
                    registered.put(listener, platformListener);
                }
            }
            // Only the priority and interval are used: the fastest interval is ignored and no
            // minimum distance is set, where Play services honours the fastest interval.
            String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // Updates always come on the main looper whatever thread asked; Play services delivers
            // them on the calling thread's looper.
            locationManager.requestLocationUpdates(provider, request.interval, 0f, platformListener, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platformListener;
            synchronized (registered) {
                platformListener = registered.remove(listener);
            }
            if (platformListener != null) {
                LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
                locationManager.removeUpdates(platformListener);
            }
        }
    }
}
