/*
 * Builds an app-store link to this program's own listing. It reads the package name from the
 * platform context, so the link follows whatever package the program is installed as.
 */
package com.intel.wearable.tlc.tlc_logic.web;

import android.content.Context;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;

/**
 * Where the user gets the program's new version: its page in the device's app store.
 */
public class UrlProvider {

    private final IPlatformServices platformServices;

    /**
     * The no-argument form resolves the platform services from the shared ClassFactory; the other
     * constructor takes them directly.
     */
    public UrlProvider() {
        this(ClassFactory.getInstance().resolve(IPlatformServices.class));
    }

    public UrlProvider(IPlatformServices platformServices) {
        this.platformServices = platformServices;
    }

    public String getUrl() {
        // The platform context comes back untyped and is cast to an Android Context; the market
        // scheme lets the store app open the listing for this package.
        return "market://details?id=" + ((Context) platformServices.getContext()).getPackageName();
    }
}
