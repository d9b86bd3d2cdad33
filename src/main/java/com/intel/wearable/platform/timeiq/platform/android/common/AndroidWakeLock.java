/*
 * Wraps an Android partial wake lock behind IWakeLock. The constructor takes the PowerManager from
 * the platform services' Context. The lock itself is created lazily on the first acquire, under
 * the current name, so setName only takes effect if it is called before that first acquire.
 */
package com.intel.wearable.platform.timeiq.platform.android.common;

import android.content.Context;
import android.os.PowerManager;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.system.IWakeLock;

public class AndroidWakeLock implements IWakeLock {
	protected String name = "TSO_WAKE_LOCK";
	protected PowerManager.WakeLock wakeLock;
	protected PowerManager powerManager;

    public AndroidWakeLock() {
        // Resolves platform services through the ClassFactory singleton, so that context must
        // already be initialised.
        this( ClassFactory.getInstance());
    }

    public AndroidWakeLock(ClassFactory classFactory){
        this(classFactory.resolve(IPlatformServices.class));
    }

    public AndroidWakeLock(IPlatformServices platformServices) {
		powerManager = (PowerManager)((Context)platformServices.getContext()).getSystemService(Context.POWER_SERVICE);
	}

	@Override
	public void setName(String name) {
		this.name = name;		
	}

	@Override
	public void acquire() {
		createIfNeeded();
		wakeLock.acquire();
	}

	@Override
	public void acquire(long millis) {
		createIfNeeded();
		wakeLock.acquire(millis);		
	}

	@Override
	public void release() {
		// Calling release before any acquire does nothing.
		if (wakeLock != null) {
			wakeLock.release();	
		}
		
	}

	protected void createIfNeeded() {
		if (wakeLock == null) {
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
		}
	}
}
