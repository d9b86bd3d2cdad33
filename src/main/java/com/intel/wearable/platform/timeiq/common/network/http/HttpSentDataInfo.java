package com.intel.wearable.platform.timeiq.common.network.http;

/**
 * Provides information regarding a transmission of data / reception of data over HTTP connection<br>
 * @internal
 * @endinternal
 */

public class HttpSentDataInfo {
    
    //  Server URL
    private String m_url;
    //  Time of sent receive
    private long   m_timeStamp;
    
    //  Data related data
    //  Data size supposed to be transmitted
    private long   m_transmittedDataSize;
    //  Data size that was received
    private long   m_receivedDataSize;
    //  Status Code of HTTP response if applicable, pass null if irrelevant
    private String m_resultCode;
    //  Other relevant data, pass null if none
    private String m_extraData;
    
    /**
     * Leaves the timestamp and both sizes at 0 and the strings null.
     */
    public HttpSentDataInfo( )
    {
        
    }
    
    /**
     * The timestamp is taken when the object is constructed, not when the data actually went over
     * the wire.
     */
    public HttpSentDataInfo( String url, long transmittedDataSize, long receivedDataSize, String resultCode, String extraData )
    {
        m_timeStamp             = System.currentTimeMillis();
        m_url                   = url;
        m_transmittedDataSize   = transmittedDataSize;
        m_receivedDataSize      = receivedDataSize;
        m_resultCode            = resultCode;
        m_extraData             = extraData;
    }
    
    public String getUrl( ) 
    {
        return m_url;
    }
    
    public long getTimeStamp( )
    {
        return m_timeStamp;
    }

    public long getTransmittedDataSize( )
    {
        return m_transmittedDataSize;
    }
    
    public long getReceivedDataSize( )
    {
        return m_receivedDataSize;
    }
    
    public String getResultCode( )
    {
        return m_resultCode;
    }
    
    public String getExtraData( )
    {
        return m_extraData;
    }
}
