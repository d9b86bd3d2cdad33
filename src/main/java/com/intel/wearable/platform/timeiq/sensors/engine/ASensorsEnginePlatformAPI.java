/*
 * Keeps two sensor lists for a sensor engine: the sensors the platform offers and the ones
 * currently running. Sensors are started, resumed or stopped as they move onto or off the active
 * list. The lists are Vectors, and the type lookups hold each list's lock while scanning, so a
 * concurrent add or remove cannot interleave with the loop. Getters hand out copies, so callers
 * can iterate or change the result without touching the internal lists. Subclasses supply
 * initPlatformSensors; nothing in this class adds to the available list.
 */
package com.intel.wearable.platform.timeiq.sensors.engine;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IResourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Abstract implementaion of available platform API of Sensors Engine
 * 
 */

public abstract class ASensorsEnginePlatformAPI {

	protected List<AbstractHWSensor> m_activeSensors;
	protected List<AbstractHWSensor> m_availablePlatformSensors;
	protected IResourceManager m_resourceManager;

	/**
	 * Resolves the resource manager from the shared class factory through the constructor chain
	 * below.
	 */
	public ASensorsEnginePlatformAPI() {
		this(ClassFactory.getInstance());
	}
	public ASensorsEnginePlatformAPI(ClassFactory factory) {
		this(factory.resolve(IResourceManager.class));
	}
	public ASensorsEnginePlatformAPI(IResourceManager resourceManager){
		m_activeSensors = new Vector<AbstractHWSensor>();
		m_availablePlatformSensors = new Vector<AbstractHWSensor>();
		m_resourceManager = resourceManager;
	}
	
	/**
	 * 
	 * initialize all available platform physical sensors, should be called in
	 * start of the Sensors Engine
	 * 
	 */
	protected abstract void initPlatformSensors();

	/**
	 * allows passing of platform data at one time for initialization of the
	 * Sensor Engine
	 * 
	 * @param platformData
	 *            Object containing initial data to prepare Sensor Engine
	 */
	public void init(Object platformData) {
	}

	/**
	 * Stops each active sensor but leaves it on the active list.
	 */
	public void dispose() {
		for (AbstractHWSensor dynamicSensor : m_activeSensors) {
			dynamicSensor.stopSensor();
		}
	}

	
	public List<AbstractHWSensor> getActiveSensors() {
		List<AbstractHWSensor>res = new ArrayList<>();
		res.addAll(m_activeSensors);
		return res;
	}

	public void addActiveSensor(AbstractHWSensor dynamicSensor) {
		// The contains check keeps a sensor from being listed twice; null is ignored.
		if (dynamicSensor != null && !m_activeSensors.contains(dynamicSensor)) {
			m_activeSensors.add(dynamicSensor);
		}
	}

	public void removeActiveSensor(AbstractHWSensor dynamicSensor) {
		if (dynamicSensor != null && m_activeSensors.contains(dynamicSensor)) {
			m_activeSensors.remove(dynamicSensor);
		}
	}

	/**
	 * Returns the first active sensor whose type matches, or null if none is active for that type.
	 */
	public AbstractHWSensor getActiveSensorByType(SensorType sensorType) {
		synchronized (m_activeSensors) {
			for (AbstractHWSensor dynamicSensor : m_activeSensors) {
				if (dynamicSensor.getSensorType() == sensorType)
					return dynamicSensor;
			}
			return null;
		}
	}
	

	public AbstractHWSensor getAvailablePlatformSensorByType(
			SensorType sensorType) {
		synchronized (m_availablePlatformSensors) {
			for (AbstractHWSensor dynamicSensor : m_availablePlatformSensors) {
				if (dynamicSensor.getSensorType() == sensorType)
					return dynamicSensor;
			}
			return null;
		}
	}

	/**
	 * Removes the sensor first, then stops it unless it is already Stopped or NotInitiated, so
	 * stopSensor is not called on a sensor in either of those states.
	 */
	public void stopAndRemoveActiveSensor(AbstractHWSensor sensor) {
		if (sensor != null) {
			removeActiveSensor(sensor);
			SensorStateType sensorState = sensor.getSensorState()
					.getSensorStateType();
			if (!sensorState.equals(SensorStateType.Stopped)
					&& !sensorState.equals(SensorStateType.NotInitiated))
				sensor.stopSensor();
		}
	}

	/**
	 * After listing, a Paused sensor is resumed and a Stopped or NotInitiated one is started; a
	 * sensor in any other state is only added to the list.
	 */
	public void addAndStartActiveSensor(AbstractHWSensor sensor) {
		if (sensor != null) {
			addActiveSensor(sensor);
			SensorStateType sensorState = sensor.getSensorState()
					.getSensorStateType();
			if (sensorState.equals(SensorStateType.Paused)) {
				sensor.resumeSensor();
			} else if (sensorState.equals(SensorStateType.Stopped)
					|| sensorState.equals(SensorStateType.NotInitiated))
				sensor.startSensor();
		}
	}

	/**
	 * get a list of all Available Platform Sensors
	 * 
	 * @return all Available Platform Sensors
	 */
	public List<AbstractHWSensor> getAllAvailablePlatformSensors() {
		List<AbstractHWSensor> retVal = new ArrayList<AbstractHWSensor>(
				m_availablePlatformSensors.size());
		retVal.addAll(m_availablePlatformSensors);
		return retVal;
	}

	/**
	 * get a list of all Available Platform Sensors types
	 * 
	 * @return list of all Available Platform Sensors types
	 */
	public List<SensorType> getAllAvailablePlatformSensorsTypes() {
		List<SensorType> retVal = new ArrayList<SensorType>();
		for (AbstractHWSensor hwsensor : m_availablePlatformSensors)
			retVal.add(hwsensor.getSensorType());
		return retVal;
	}
	
}
