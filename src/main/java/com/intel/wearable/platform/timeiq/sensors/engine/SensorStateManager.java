/*
 * Fans sensor readings and status updates out to registered receivers. Hardware sensors call
 * onSensorDataReceived or onSensorStatusDataReceived, which queue a runnable on a single
 * background thread. That runnable holds the wake lock while it walks every registered receiver
 * and hands the item only to those registered for its sensor type. Receivers are wrapped with
 * their sensor request in a copy-on-write set, so a dispatch in progress sees the set as it was
 * when its loop began, whatever other threads register meanwhile. Policy changes and reset
 * requests go to receivers directly on the caller's thread.
 */
package com.intel.wearable.platform.timeiq.sensors.engine;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IWakeLock;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.IHWSensorListener;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * SensorStateManager is purposed to listen
 * to sensor engine events and to distribute data to the receivers listening to sensors
 */
public class SensorStateManager implements ISensorStateManager, IHWSensorListener  {

    private static final String TAG = SensorStateManager.class.getSimpleName();
    /**
     * Copy-on-write set: iteration works on a snapshot, so removing inside a loop, as
     * unregisterReceiverFromAllSensors does, cannot throw ConcurrentModificationException.
     */
    private Set<SensorStateManagerReceiver> m_receivers;
    private ExecutorService m_executor;
    private IWakeLock m_wakeLock;



    /**
     * @param wakeLock wake lock impl
     */
    public SensorStateManager(IWakeLock wakeLock) {

        m_receivers = new CopyOnWriteArraySet<>();
        // One worker thread means items are delivered in submission order and never to two
        // receivers at once.
        m_executor = Executors.newSingleThreadExecutor();
        m_wakeLock=wakeLock;
    }



    /**
     * default CTOR
     */
    public SensorStateManager() {
        this(ClassFactory.getInstance());
    }

    /**
     * @param classFactory factory resolving the wake lock
     */
    public SensorStateManager(ClassFactory classFactory) {
        this(classFactory.resolve(IWakeLock.class));
    }

    @Override
    public void registerReceiverOnSpecificSensors(ISensorDataReceiver receiver, ReceiverSensorsRequest receiverSensorsRequest){

            // A new wrapper is created on each call; whether a second registration of the same
            // receiver replaces or joins the first depends on the wrapper's equality.
            SensorStateManagerReceiver sensorStateManagerReceiverForSpecificSensor = new SensorStateManagerReceiver(receiver, receiverSensorsRequest);
            TSOLogger.get().d(TAG, "registerReceiverOnSpecificSensors: " + receiver.getClass().getName());
            m_receivers.add(sensorStateManagerReceiverForSpecificSensor);

            TSOLogger.get().d(TAG, "Added Receiver: " + receiver.getClass().getSimpleName());
    }

    @Override
    public void unRegisterReceiverFromSpecificSensor(ISensorDataReceiver receiver, SensorType sensorType) {

        // Because of the break, only the first wrapper whose receiver equals the argument is
        // changed, and that wrapper stays in the set.
        for (SensorStateManagerReceiver receiver1 : m_receivers) {
           if(receiver1.getReceiver().equals(receiver)){

               receiver1.getReceiverSensorsRequest().removeSensorSingleRequest(sensorType);
               TSOLogger.get().d(TAG, "Receiver "+receiver.getClass().getSimpleName()+" - removing sensor "+ sensorType);
               break;
           }

        }

    }

    @Override
    public void unregisterReceiverFromAllSensors(ISensorDataReceiver receiver) {
        // Every wrapper for this receiver is removed, not just the first.
        for (SensorStateManagerReceiver receiver1 : m_receivers) {
           if(receiver1.getReceiver().equals(receiver)){
               m_receivers.remove(receiver1);
           }
        }
    }

    @Override
    public void registerSensorListener(AbstractHWSensor sensor){
        if(sensor!=null)
            sensor.registerListener(this);
    }


    @Override
    public void unRegisterSensorListener(AbstractHWSensor sensor) {
        if(sensor!=null){
            sensor.unRegisterListener();
        }
    }

    @Override
    public Set<SensorStateManagerReceiver> getReceivers() {
        // Returns the live set, not a copy, so changes made by the caller affect dispatch.
        return m_receivers;
    }

    @Override
    public void resetReceivers() {

        for(SensorStateManagerReceiver sensorStateManagerReceiver : m_receivers){
            sensorStateManagerReceiver.getReceiver().onResetReceiver();
        }
    }




    @Override
    public void updateOnNewPolicy(SensorType sensorType, long maxSampleRate){

        for(SensorStateManagerReceiver sensorStateManagerReceiver : m_receivers){
            // The wrapper decides whether its receiver wants interval updates for this type; the
            // callback runs on the calling thread, not the executor.
            if(sensorStateManagerReceiver.shouldListenToChangeUpdates(sensorType)){
                sensorStateManagerReceiver.getReceiver().onSampleIntervalChanged(sensorType,maxSampleRate);
            }
        }

    }







    @Override
    public Future<?> onSensorDataReceived(BaseSensorData sensorData) {
        // The sensor type is read here on the caller's thread; the returned Future lets the sensor
        // wait for or check the dispatch.
        return m_executor.submit( new SensorDataRunnable(sensorData,sensorData.getSensorType()));
    }

    @Override
    public <T extends BaseSensorStatusData> Future<?> onSensorStatusDataReceived(T sensorStatusData) {
        return m_executor.submit(new SensorStatusDataRunnable( sensorStatusData,sensorStatusData.getSensorType()));
    }

    private class SensorStatusDataRunnable extends BaseSensorDataRunnable{

        public SensorStatusDataRunnable(BaseSensorStatusData data, SensorType sensorType) {
            super(data, sensorType);
        }


        @Override
        void sendSensorData(SensorStateManagerReceiver sensorStateManagerReceiver) {
            sensorStateManagerReceiver.getReceiver().onStatusDataReceived((BaseSensorStatusData)data);
        }
    }

    private class SensorDataRunnable extends BaseSensorDataRunnable{
        public SensorDataRunnable(BaseSensorData data, SensorType sensorType) {
            super(data, sensorType);
        }


        @Override
        void sendSensorData(SensorStateManagerReceiver sensorStateManagerReceiver) {
            sensorStateManagerReceiver.getReceiver().onDataReceived((BaseSensorData)data);
        }
    }

    /**
     * Shared dispatch loop; subclasses only choose which receiver callback gets the stored item.
     */
    private abstract  class BaseSensorDataRunnable implements Runnable{

        protected final Object data;
        protected final SensorType sensorType;

        public BaseSensorDataRunnable(Object data, SensorType sensorType){

            this.data = data;
            this.sensorType = sensorType;
        }

        @Override
        public void run() {
            try {
                if (data != null) {
                    // The wake lock is held for the whole pass over receivers, and a null item
                    // skips both the lock and the dispatch.
                    m_wakeLock.acquire();
                    TSOLogger.get().d(TAG, "START DISPATCH (" + sensorType +")  to " + m_receivers.size() + " recievers ***********************************************" );
                    for(SensorStateManagerReceiver sensorStateManagerReceiver : m_receivers){
                        String cname = sensorStateManagerReceiver.getReceiver().getClass().getSimpleName();
                        // Each receiver is guarded separately, so an exception in one still lets
                        // the rest get the item.
                        try {
                            if (sensorStateManagerReceiver.isRegisteredOnSensorType(sensorType)) {
                                sendSensorData(sensorStateManagerReceiver);
                            }
                        } catch (Exception ex){
                            // One failure cannot prevent other consumers from receiving and processing the data
                            TSOLogger.get().e(TAG, "SEND data " + sensorType + " FAILED on receiver: " + cname, ex);
                        }
                    }
                    TSOLogger.get().d(TAG, "DONE DISPATCH (" + sensorType +")  to " + m_receivers.size() + " recievers ***********************************************" );
                    m_wakeLock.release();
                }
            }catch(Exception ex) {
                TSOLogger.get().e(TAG, "Runnable Exception:", ex);
            }

        }



        abstract void sendSensorData(SensorStateManagerReceiver sensorStateManagerReceiver);
    }



}
