/*
 * Holds one sensor's policy, a running flag and a sample interval, with equals and hashCode both
 * built from those two fields so policies with the same flag and interval compare equal and hash
 * alike.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy;

public class SingleSensorPolicy {

    boolean m_isRunning;
    long m_sampleInterval ;

    public SingleSensorPolicy( boolean isRunning, long sampleInterval){
        m_isRunning = isRunning;
        m_sampleInterval = sampleInterval;
    }

    public boolean isRunning(){return m_isRunning;}

    public long getSampleInterval() {return m_sampleInterval;}
    public void setSampleInterval(long sampleInterval){m_sampleInterval = sampleInterval;}

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder("SingleSensorPolicy{");
        sb.append(", sampleInterval=").append(m_sampleInterval);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if( this == o ){ return true; }
        if(( o == null)||( getClass() != o.getClass() )) { return false; }

        SingleSensorPolicy that = (SingleSensorPolicy) o;

        if( this.m_isRunning != that.m_isRunning ) { return false; }
        if( this.m_sampleInterval != that.m_sampleInterval ){ return false; }
        return true;
    }

    @Override
    public int hashCode() {
        int result = (m_isRunning) ? 1 : 0;
        // Folds the 64-bit interval into 32 bits by XORing its high and low halves; for example, a
        // running policy with interval 1000 has a zero high half, giving 31 * 1 + 1000 = 1031.
        result = 31 * result + (int) (m_sampleInterval ^ (m_sampleInterval >>> 32));
        return result;
    }
}
