/*
 * Uploads the user's contacts to the cloud and reports the outcome.
 */
package com.intel.wearable.platform.timeiq.contacts;

import com.intel.wearable.platform.timeiq.api.common.result.Result;

public interface ISyncContactsService {
    Result sendContactsToCloud();
}
