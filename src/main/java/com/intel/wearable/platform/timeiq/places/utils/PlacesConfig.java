/*
 * Maps a detection module's fully qualified class name to the dump file that holds that module's
 * memory. It also supplies fixed feedback texts and the feedback recipient list. All values are
 * static constants, so no state is shared between calls.
 */
package com.intel.wearable.platform.timeiq.places.utils;

import com.intel.wearable.platform.timeiq.places.modules.motmodule.MotDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.PlaceDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.VisitDetectionModule;

public class PlacesConfig {

    private final static String VISIT_MEMORY_FILE_FULL = "/visitMemory.dump";
    private static final String DETECTED_PLACE_MEMORY_FILE_FULL = "/detectedPlaceMemory.dump";
    private static final String MOT_MEMORY_PLACE_FILE_FULL = "/motMemory.dump";

    public final static String FEEDBACK_MSG_TITLE = "Sent from Places SDK";
    public final static String FEEDBACK_SUBJECT = "Feedback - Places SDK";


    /**
     * Matches against getName(), the fully qualified class name, so a simple name or any other
     * module's name falls through to null. Callers must handle a null path.
     */
    public static String getMemoryFile(String moduleName) {
        if (moduleName.equals(VisitDetectionModule.class.getName()))
            return VISIT_MEMORY_FILE_FULL;
        if (moduleName.equals(PlaceDetectionModule.class.getName()))
            return DETECTED_PLACE_MEMORY_FILE_FULL;
        if (moduleName.equals(MotDetectionModule.class.getName()))
            return MOT_MEMORY_PLACE_FILE_FULL;

        return null;
    }

    public static String[] getEmailsForFeedback() {
        return new String[]{"feedback@sdk.example"};
    }
}
