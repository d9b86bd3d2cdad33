package com.intel.wearable.platform.timeiq.dbobjects.places;

/**
 * describes what triggered a change in a ManualPlace
 */
public enum ManualPlaceSource {
    /**
     * A ManualPlace carries two of these, the place's source and the source of the last user
     * interaction, set separately in ManualPlaceBuilder.
     */
    USER,               //it was a modification made by the user's action
    AUTO_RESOLUTION,    //it was a modification made by the auto categorization algorithm
    MANUAL_RESOLUTION,  //it was a modification made because of the first manual enrichment (user was asked, before auto categorization result was good enough)
                        // in this case, the first result is considered to be the best one, and will be added as synonym
    BE,                  //it was the result of a BE process
    TRIGGER,            //it was created after a location trigger
    HERE,
	SMART_ANCHORING,    //it was created after smart anchoring process
}
