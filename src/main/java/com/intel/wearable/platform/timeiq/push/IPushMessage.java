package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

/**
 * should be used as a tag interface for inner messages encoded by the TIQ push service
 */
public interface IPushMessage extends IMappable {
}
