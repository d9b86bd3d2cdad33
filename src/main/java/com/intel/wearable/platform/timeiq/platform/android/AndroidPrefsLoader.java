package com.intel.wearable.platform.timeiq.platform.android;

import android.content.Context;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.IPrefsLoader;
import com.intel.wearable.platform.timeiq.common.preferences.PrefsFileType;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;

import com.intel.timeiq.sdk.resources.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * This class is responsible of loading different "Prefs" files by their types, as defined in {@link PrefsFileType}
 */
public class AndroidPrefsLoader implements IPrefsLoader {

    //region Fields
    private final static int BUILD_PREFS_ID = R.raw.build_prefs;
    private final static int SDK_DEFAULT_PREFS_ID = R.raw.sdk_default_prefs;
    private final IPlatformServices m_platformServices;
    //endregion

    //region Constructors
    public AndroidPrefsLoader(){
        this(ClassFactory.getInstance());
    }

    public AndroidPrefsLoader(ClassFactory classFactory){
        this(classFactory.resolve(IPlatformServices.class));
    }

    public AndroidPrefsLoader(IPlatformServices platformServices){
        m_platformServices = platformServices;
    }
    //endregion

    //region Methods
    @Override
    public String getPrefsResourceFileAsString(PrefsFileType fileType) {
        // If fileType matches neither case, -1 remains and openRawResource throws
        // Resources.NotFoundException. A null fileType throws NullPointerException at the switch.
        int resourceId = -1;
        String data = null;

        //Decide what kind of prefs file to load
        switch (fileType){

            case BuildPrefs:{
                resourceId = BUILD_PREFS_ID;
                break;
            }

            case SdkDefaultPrefs:{
                resourceId = SDK_DEFAULT_PREFS_ID;
                break;
            }
        }

        //Fetch the requested file, get it's content and return it as string
        Context appContext = (Context)m_platformServices.getContext();
        InputStream inputStream = appContext.getResources().openRawResource(resourceId);
        if (null != inputStream) {

            try {
                // Decodes with the platform default charset.
                data = IOUtils.toString(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Null when reading failed with an IOException.
        return data;
    }
    //endregion
}
