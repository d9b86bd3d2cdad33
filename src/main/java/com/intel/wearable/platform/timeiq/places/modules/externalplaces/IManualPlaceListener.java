/*
 * Callback that ManualPlacesModule invokes with each place it has just stored.
 */
package com.intel.wearable.platform.timeiq.places.modules.externalplaces;

import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;

public interface IManualPlaceListener {

	public void onNewExternalPlace(ManualPlace newPlace);
}
