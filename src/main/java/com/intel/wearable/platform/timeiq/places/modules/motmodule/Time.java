package com.intel.wearable.platform.timeiq.places.modules.motmodule;

/**
 * Singleton holding simulated time settings. getCurrent returns System.currentTimeMillis whatever
 * these settings are.
 */
public class Time
{
    //  static singleton instance:
    private static Time inst = null;
    private static final String TAG = Time.class.getName();

    //  simulated time mode:
    SimulatedTimeMode m_simulatedTimeMode = SimulatedTimeMode.Displaced;

    //  for displaced mode:
    private long m_displacedTime = -1;
    /**
     * Wall-clock time when setDisplaced was last called; -1 until then.
     */
    private long m_timeOfDisplacement = -1;

    //  for faster mode:
    private long m_timeReferenceForFaster = -1;
    private float m_fastFactor = 1;

    //
    //  get class singleton instance:
    //
    public static Time getInstance()
    {
        if (null ==  inst)
        {
            // Locks on the TAG constant. The inner check keeps creation to one instance among
            // callers that passed the outer check together.
            synchronized (TAG)
            {
                if (null ==  inst)
                {
                    inst = new Time();
                }
            }
        }

        return inst;
    }

    //  get the current system time
    public long getCurrent(){

        long currentTime = System.currentTimeMillis();

        return currentTime;
    }

    //
    //  set simulated time mode to displacement
    //
    public void setDisplaced(long time){
        // Records both the target time and the wall clock at that moment.
        m_displacedTime = time;
        m_timeOfDisplacement = System.currentTimeMillis();
    }

    //
    //  set simulated time mode to faster
    //
    public void setFaster(float fasterFactor, long timeReference){
        m_timeReferenceForFaster = timeReference;
        m_fastFactor = fasterFactor;
    }

    /**
     * Keeps the earlier reference time.
     */
    public void setFaster(float fasterFactor){
        m_fastFactor = fasterFactor;
    }
}
