package com.intel.wearable.platform.timeiq.resolver.dataobjects.indoor;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

/**
 * Additional indoor data a place can carry (see PlaceAdditionalDataType); kept in the place as
 * its map form.
 */
public interface IIndoorData extends IMappable {
}
