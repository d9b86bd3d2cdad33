package com.intel.wearable.platform.timeiq.common.network.http;

/**
 * Defines the listener interface for listening on HTTP actual data sent / received events<br>
 * @see IHttpProvider
 */
public interface IHttpSentDataListener {
    
    /**
     * Notifies further listeners data was sent / received via HTTP<br>
     *
     * @param sentData data that was sent / received via HTTP<br>
     */
    void onDataSentViaHttp( HttpSentDataInfo sentData );
}
