/*
 * Caches candidate user positions from four sources and answers current-location,
 * recent-raw-location and current-place queries from that cache. Sensor samples fill the raw and
 * smoothed slots, places-engine visit callbacks fill the detected-VIP slot, and user-state changes
 * fill the user-state-VIP slot. getCurrentLocation picks one slot by a fixed priority and falls
 * back to the subclass's platform last-known location, then raises or clears a low-accuracy error
 * state through the message engine. Every slot update re-runs the distance check for registered
 * location-change listeners, and the current policy mode decides whether raw or smoothed samples
 * are offered.
 */
package com.intel.wearable.platform.timeiq.places.locationprovider;

import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateMsg;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateType;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.IErrorStateManager;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reversegeocode.RGCResult;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateType;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.internalApi.sensors.ISensorsEngine;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.places.engine.IPlacesEngine;
import com.intel.wearable.platform.timeiq.places.engine.TSOPlacesEngine;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.IVisitInPlaceListener;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlace;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.reversegeocode.IReverseGeocodeModule;
import com.intel.wearable.platform.timeiq.reversegeocode.dataobjects.RGCAddress;
import com.intel.wearable.platform.timeiq.route.RouteProviderInnerImpl;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IPolicyChangeListener;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IResourceManager;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.SensorModeRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyChangeInfo;
import com.intel.wearable.platform.timeiq.triggers.place.PlaceResolutionResult;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class TSOLocationProviderImplBase implements IUserStateChangeListener,
		ILocationProvider, IVisitInPlaceListener, ISensorDataReceiver, IPolicyChangeListener

{
	private static final String			TAG										= TSOLocationProviderImplBase.class.getSimpleName();

	// max distance from the current location of the user to the event
	private static final int			RELEVANT_HERE_DISTANCE_IN_METERS		= 1000;

	/**
	 * Country code that makes getHereNameFromRGC put the street before the house number.
	 */
	private static final String			ISRAEL_COUNTRY							= "IL";
	/**
	 * Accuracy assigned to positions built from repository places in getTsoPositionFromPlaceId, so
	 * VIP positions carry a fixed accuracy rather than a measured one.
	 */
	private static final float			HIGH_ACCURACY							= 10f;

	/**
	 * Slot indices into m_tsoPositionChoices. reportAccuracy treats every index up to
	 * DETECTED_VIP_CHOICE as a VIP, so the two VIP slots must keep the lowest indices.
	 */
	private static final int			USER_STATE_VIP_CHOICE					= 0;
	private static final int			DETECTED_VIP_CHOICE						= 1;
	private static final int			SMOOTHED_SAMPLE_CHOICE					= 2;
	private static final int			RAW_SAMPLE_CHOICE						= 3;
	/**
	 * Array length for m_tsoPositionChoices; it must equal the number of slot indices above.
	 */
	private static final int			POSITION_CHOICES						= 4;

	// m_tsoPositions :
	// 0 - USER_STATE_VIP
	// 1 - detected VIP from place engine,
	// 2 - sensor engine smoothed location,
	// 3 - sensor engine raw location
	private TSOPosition[]				m_tsoPositionChoices					= new TSOPosition[POSITION_CHOICES];

	/**
	 * Copy-on-write set, so checkLocationChange and unRegisterLocationChangeListener can remove
	 * receivers while iterating without a ConcurrentModificationException.
	 */
	private Set<LocationChangeReceiver>	m_locationChangeReceivers				= new CopyOnWriteArraySet<>();
	private IUserStateManagerModule		m_userStateManagerModule;
	private IDeviceStateManager			m_deviceStateManager;
	private IPlacesEngine				m_placesEngine;
	protected final ITSOTimeUtil		m_timeUtil;

	private IReverseGeocodeModule		m_reverseGeocode;
	private IPlaceRepoModule			m_placesRepoModule;
	/**
	 * Read at construction and replaced by onPolicyChange; selects raw versus smoothed samples in
	 * getCurrentLocation and is passed to the smoothing algorithm.
	 */
	private PolicyMode					m_policyMode;
	/**
	 * Turns each raw sample into the smoothed slot value; it keeps its own state across calls to
	 * addNewSample.
	 */
	private LocationSmoothAlg			m_locationSmoothAlg;
	private IInternalMessageEngine		m_msgHandler;

	/**
	 * Registers this object as a sensor receiver, policy listener, user-state listener and visit
	 * listener, then stores its collaborators. The closing checkEngines call seeds both VIP slots,
	 * so getCurrentLocation can answer before the first callback arrives.
	 */
	public TSOLocationProviderImplBase(final ISensorsEngine sensorsEngine, final IPlacesEngine placesEngine,
			final IResourceManager resourceManager, final IUserStateManagerModule userStateManagerModule,
			final IDeviceStateManager deviceStateManager, final IPlaceRepoModule placesRepoModule,
			final ITSOTimeUtil timeUtil, final IReverseGeocodeModule reverseGeocode,
			IInternalMessageEngine msgHandler)
	{
		// generateReceiverSensorsRequest reads no fields, so it can run here before any field is
		// assigned.
		sensorsEngine.registerReceiverOnSpecificSensors(this, generateReceiverSensorsRequest());
		resourceManager.registerListener(this);

		m_userStateManagerModule = userStateManagerModule;
		m_userStateManagerModule.registerForStateChanges(this);

		m_deviceStateManager = deviceStateManager;

		m_placesEngine = placesEngine;
		m_placesEngine.registerVisitedPlaceListener(this);

		m_timeUtil = timeUtil;
		m_reverseGeocode = reverseGeocode;
		m_placesRepoModule = placesRepoModule;
		// Initial policy mode comes from the SDK policy; later changes arrive only through
		// onPolicyChange.
		m_policyMode = sensorsEngine.getSDKPolicy().getPolicyMode();

		m_locationSmoothAlg = new LocationSmoothAlg(m_timeUtil);
		m_msgHandler = msgHandler;
		checkEngines();

	}

	// regular ctor
	public TSOLocationProviderImplBase()
	{
		this(ClassFactory.getInstance());
	}

	/**
	 * The places engine comes from its singleton accessor, while every other collaborator is
	 * resolved from the factory.
	 */
	public TSOLocationProviderImplBase(ClassFactory classFactory)
	{
		this(classFactory.resolve(ISensorsEngine.class), TSOPlacesEngine.getInstance(),
				classFactory.resolve(IResourceManager.class),
				classFactory.resolve(IUserStateManagerModule.class),
				classFactory.resolve(IDeviceStateManager.class),
				classFactory.resolve(IPlaceRepoModule.class),
				classFactory.resolve(ITSOTimeUtil.class),
				classFactory.resolve(IReverseGeocodeModule.class),
				classFactory.resolve(IInternalMessageEngine.class));
	}

	/**
	 * Fills the user-state-VIP slot first and the detected-VIP slot second; each reads only its
	 * own source, so the order has no effect on the result.
	 */
	protected void checkEngines()
	{
		checkUserState();
		checkDetectedVip();
	}

	/**
	 * Both VIP positions carry the current time as their timestamp, so their age starts from when
	 * they were read.
	 */
	private void checkDetectedVip()
	{
		extractDetectedVip();
		//report the real time that we received it
		if (m_tsoPositionChoices[DETECTED_VIP_CHOICE] != null)
		{
			m_tsoPositionChoices[DETECTED_VIP_CHOICE] = modifyLocationTimeStamp(m_tsoPositionChoices[DETECTED_VIP_CHOICE]);
		}
	}

	/**
	 * A failed or empty user-state query leaves the user-state-VIP slot unchanged, which is null
	 * at construction.
	 */
	private void checkUserState()
	{
		ResultData<UserState> rd = m_userStateManagerModule.getCurrentState();
		if (rd.isSuccess() && rd.getData() != null)
		{
			extractUserStateVIP(rd.getData());
		}
	}

	/*
	 * Provides a location from one of the engines cache, falling back to the platform's last known location.
	 */
	@Override
	public ResultData<TSOPosition> getCurrentLocation(LocationQualityInfo locationQualityInfo)
	{
		// Starts from the failure result; only a chosen slot or a successful platform fallback
		// changes it to SUCCESS.
		int chosenPositionIndex = -1;
		ResultCode resultCode = ResultCode.LOCATION_IS_NULL;
		TSOPosition tsoPosition = null;
		
		if(m_deviceStateManager.isLocationServicesAvailable())
		{
			TSOLogger.get().d(TAG,"Get Last Location with Max Accuracy Age: "+locationQualityInfo.getMaxAccuracyInMeters()+" Max Age "+locationQualityInfo.getMaxAgeInMillis());
			// Priority runs user-state VIP, then detected VIP, then one sensor sample. Both VIP
			// branches skip validatePositionQuality entirely, and each refreshes the slot's
			// timestamp to now on every read.
			if (m_tsoPositionChoices[USER_STATE_VIP_CHOICE] != null)
			{
				chosenPositionIndex = USER_STATE_VIP_CHOICE;
				m_tsoPositionChoices[chosenPositionIndex] = modifyLocationTimeStamp(m_tsoPositionChoices[chosenPositionIndex]);
			}
			else if (m_tsoPositionChoices[DETECTED_VIP_CHOICE] != null)
			{
				chosenPositionIndex = DETECTED_VIP_CHOICE;
				m_tsoPositionChoices[chosenPositionIndex] = modifyLocationTimeStamp(m_tsoPositionChoices[chosenPositionIndex]);
			}
			else if (m_policyMode.equals(PolicyMode.REGULAR))
			{
				chosenPositionIndex = validatePositionQuality(m_tsoPositionChoices[RAW_SAMPLE_CHOICE], locationQualityInfo)?
						RAW_SAMPLE_CHOICE : -1;
			}
			else
			{
				// The smoothed sample is re-stamped with now before validation, so its age is
				// always about zero and only its accuracy can reject it. For example, a smoothed
				// fix with 40 m accuracy against a 50 m maximum passes however old the sample is.
				m_tsoPositionChoices[SMOOTHED_SAMPLE_CHOICE] = modifyLocationTimeStamp(m_tsoPositionChoices[SMOOTHED_SAMPLE_CHOICE]);
				chosenPositionIndex = validatePositionQuality(m_tsoPositionChoices[SMOOTHED_SAMPLE_CHOICE], locationQualityInfo)?
						SMOOTHED_SAMPLE_CHOICE : -1;
			}
	
			// The null test also covers a VIP slot whose re-stamp returned null, which cannot
			// happen here because both branches check for non-null first.
			boolean isPositionChosen = chosenPositionIndex > -1 && m_tsoPositionChoices[chosenPositionIndex] != null;

			if (!isPositionChosen)
			{
				TSOLogger.get().e(TAG, "Position is null even though chose position is: " + chosenPositionIndex);
			}
	
			if (isPositionChosen)
			{
				resultCode = ResultCode.SUCCESS;
				tsoPosition = m_tsoPositionChoices[chosenPositionIndex];
				if (tsoPosition != null)
				{
					TSOLogger.get().d(TAG, "Response from " + getChoiceDescription(chosenPositionIndex) + ", " + tsoPosition.getCoordinate() +
							" acc: " + tsoPosition.getAccuracy() + ", " + "time: " + PlacesTimeFormatUtil.convertTimeStampToDateString
							(tsoPosition.getTimeStamp()));
				}
				else
				{
					TSOLogger.get().d(TAG, "Response from " + getChoiceDescription(chosenPositionIndex) + ", position is null");
				}
			}
			else
			{
				// Fallback when no slot qualifies: the platform position must pass the same
				// quality check. On success it overwrites the raw slot, so getRecentRawLocation
				// and later nearest-visit choices see it.
				ResultData<TSOPosition> resultData = acquireLocationFromPlatform(locationQualityInfo);
	
				if (resultData.getResultCode().equals(ResultCode.SUCCESS) && resultData.getData() != null)
				{
					resultCode = ResultCode.SUCCESS;
					m_tsoPositionChoices[RAW_SAMPLE_CHOICE] = resultData.getData();
					tsoPosition = m_tsoPositionChoices[RAW_SAMPLE_CHOICE];
					TSOLogger.get().d(TAG, "Response from PLATFORM, " + tsoPosition.getCoordinate() +
							" acc: " + tsoPosition.getAccuracy() + ", " + "time: " + PlacesTimeFormatUtil.convertTimeStampToDateString
							(tsoPosition.getTimeStamp()));
				}
				else
				{
					TSOLogger.get().d(TAG, "Response NULL");
				}
			}
		}
		else
		{
			// No slot or platform lookup is attempted while location services are unavailable,
			// even if a VIP position is cached.
			resultCode = ResultCode.LOCATION_SERVICE_UNAVAILABLE;
			tsoPosition = null;
			chosenPositionIndex = -1;
		}
		
		//check the accuracy level
		reportAccuracy(resultCode,tsoPosition,chosenPositionIndex);
			
		// The low-accuracy state is reported on every call, including unavailable or null results,
		// before the result is returned.
		return new ResultData(resultCode,tsoPosition);
	}

	/**
	 * Used only for log text; an index of -1 prints as "Unknown (-1)".
	 */
	private String getChoiceDescription(int chosenPositionIndex)
	{
		StringBuilder description = new StringBuilder();
		switch (chosenPositionIndex)
		{
		case USER_STATE_VIP_CHOICE:
			description.append("UserStateVIP");
			break;
		case DETECTED_VIP_CHOICE:
			description.append("DetectedVIP");
			break;
		case SMOOTHED_SAMPLE_CHOICE:
			description.append("SmoothedLocation");
			break;
		case RAW_SAMPLE_CHOICE:
			description.append("RawLocation");
			break;
		default:
			description.append("Unknown");
			break;
		}
		description.append(" ("+chosenPositionIndex+")");
		return description.toString();
	}

	/**
	 * Runs after every slot update and fires each receiver whose reference position is null or at
	 * least its change distance away from the current location. A repeating receiver then takes
	 * the current location as its new reference, while a one-shot receiver is removed after firing
	 * once. Nothing fires when getCurrentLocation returns no position.
	 */
	private void checkLocationChange()
	{
		// This query also sends a low-accuracy state message through reportAccuracy whenever the
		// state flips, so sensor and visit callbacks can raise or clear that error.
		TSOPosition currentLocation = this.getCurrentLocation(new LocationQualityInfo(LocationQualityInfo.DEFAULT_ACCURACY, 
				LocationQualityInfo.DEFAULT_AGE)).getData();
		if (currentLocation != null)
		{

			for (LocationChangeReceiver receiver : m_locationChangeReceivers)
			{
				TSOPosition refPosition = receiver.getRefPosition();
				Double distance = null;
				if (refPosition != null)
				{
					distance = TSOCoordinateUtils.getHaversineDistanceInMeters(
							currentLocation.getCoordinate(), refPosition.getCoordinate());
				}
				// When refPosition is null, distance stays null and is never unboxed, because the
				// first operand short-circuits the test.
				if (refPosition == null || distance >= receiver.getChangeDistance())
				{
					receiver.getLocationChangeListener().OnLocationChanged(refPosition, currentLocation);
					if (receiver.isRepeating())
					{
						receiver.setRefPosition(currentLocation);
					}
					else
					{
						m_locationChangeReceivers.remove(receiver);
					}
				}
			}
		}
	}

	/**
	 * Returns a new position with the same coordinate and accuracy but the current time as its
	 * timestamp; a null input gives null. Callers store the result back into the slot, so the slot
	 * is replaced rather than modified.
	 */
	private TSOPosition modifyLocationTimeStamp(TSOPosition userStatePosition)
	{

		TSOPosition tsoPosition = null;
		if (userStatePosition != null)
		{
			TSOCoordinate coordinates = new TSOCoordinate(userStatePosition.getCoordinate().getLatitude(), userStatePosition.getCoordinate().getLongitude());
			float accuracy = userStatePosition.getAccuracy();
			long timeStamp = m_timeUtil.getCurrentTimeMillis();
			tsoPosition = new TSOPosition(coordinates, accuracy, timeStamp);
		}
		return tsoPosition;
	}

	/**
	 * Wraps the subclass's platform location: any non-SUCCESS code or failed quality check becomes
	 * LOCATION_IS_NULL with null data, so the caller tests only for SUCCESS.
	 */
	private ResultData<TSOPosition> acquireLocationFromPlatform(LocationQualityInfo locationQualityInfo)
	{
		ResultCode resultCode;
		TSOPosition tsoPosition;

		ResultData<TSOPosition> resultData = getPlatformLastKnownLocation();
		if (resultData.getResultCode().equals(ResultCode.SUCCESS) && validatePositionQuality(resultData.getData(), locationQualityInfo))
		{
			tsoPosition = resultData.getData();
			resultCode = ResultCode.SUCCESS;
		}
		else
		{
			TSOLogger.get().d(TAG,
					"GLKL came with error or failed on validation: " + resultData.getResultCode() + ". " + "Or validatePositionQuality() returned false.");
			tsoPosition = null;
			resultCode = ResultCode.LOCATION_IS_NULL;
		}
		return new ResultData<TSOPosition>(resultCode, tsoPosition);
	}

	/**
	 * Rejects a missing position or coordinate, an accuracy above the maximum, or an age above the
	 * maximum age. Both bounds are inclusive: accuracy exactly equal to the maximum passes.
	 */
	private boolean validatePositionQuality(TSOPosition tsoPos, LocationQualityInfo locationQualityInfo)
	{
		boolean res = false;
		if (null == tsoPos || null == tsoPos.getCoordinate())
		{
			TSOLogger.get().d(TAG, "validatePositionQuality() tsoPosition empty");
		}
		else if (tsoPos.getAccuracy() > locationQualityInfo.getMaxAccuracyInMeters())
		{
			TSOLogger.get().d(TAG, "validatePositionQuality() Accuracy not sufficient.");
		}
		else if (m_timeUtil.getCurrentTimeMillis() - tsoPos.getTimeStamp() > locationQualityInfo.getMaxAgeInMillis())
		{
			TSOLogger.get().d(TAG, "validatePositionQuality() Location age is too old.");
		}
		else
		{
			res = true;
		}
		return res;
	}
	
	/**
	 * Computes the low-accuracy flag and sends a message only when the flag differs from the error
	 * state the error-state manager currently holds. Repeated calls with the same outcome
	 * therefore send nothing.
	 */
	private void reportAccuracy(ResultCode requestResultCode, TSOPosition LocationResultData, int chosenPositionIndex){
		// accuracy is low when one of these occurrs:
		// 1. location services are unavailable
		// 2. location came null
		// 3. accuracy is 250 meters or more in case of anything but a VIP location.
		
		boolean isLowAccuracy = true;
		
		// The VIP test is index <= DETECTED_VIP_CHOICE, which the fallback index -1 also meets. A
		// platform-fallback position is therefore never flagged for its accuracy value, only for a
		// failure code or a null position.
		if (!requestResultCode.equals(ResultCode.LOCATION_SERVICE_UNAVAILABLE) && //(1)
			!requestResultCode.equals(ResultCode.LOCATION_IS_NULL) &&  //(2)
			LocationResultData != null &&
			(chosenPositionIndex <= DETECTED_VIP_CHOICE || !(LocationResultData.getAccuracy() >= 250f))){  //(3)
			
			isLowAccuracy = false;
		}

		// The error-state manager is resolved from the factory on every call instead of being held
		// in a field.
		IErrorStateManager errorStateManager = ClassFactory.getInstance().resolve(IErrorStateManager.class);
		boolean isActive = errorStateManager.isErrorActive(ErrorStateType.LOW_ACCURACY_AUTOMATIC);
		if((isLowAccuracy && !isActive) || (!isLowAccuracy && isActive)){
			//state has changed - send msg to msg handlers
			ErrorStateMsg msg = new ErrorStateMsg(ErrorStateType.LOW_ACCURACY_AUTOMATIC, isLowAccuracy);
			m_msgHandler.addMessage(new MessageImpl(InnerMessageType.ERROR_STATE_CHANGE,msg));
		}
		
	}

	/**
	 * Builds a runtime name from the Double hash codes of latitude and longitude. Each part is a
	 * remainder by 1000 of an int, so it lies between -999 and 999 and can carry a minus sign;
	 * different coordinates can map to the same name.
	 */
	private String createCurrentPositionName(TSOPosition tsoPosition)
	{
		Double latDouble = new Double(tsoPosition.getCoordinate().getLatitude());
		Double lngDouble = new Double(tsoPosition.getCoordinate().getLongitude());
		String name = (latDouble.hashCode() % 1000) + "_" + (lngDouble.hashCode() % 1000);
		return name;
	}

	@Override
	public ResultData<PlaceResolutionResult> getCurrentPlace()
	{
		return getCurrentPlace(false);
	}

	/**
	 * Resolves the user's current place. The first active visit in the user state wins; otherwise
	 * an ad-hoc place is built at the current location, optionally named by reverse geocoding. Any
	 * resulting place is tagged with the HERE manual source.
	 */
	@Override
	public ResultData<PlaceResolutionResult> getCurrentPlace(boolean useRGC)
	{
		ResultCode resultCode = ResultCode.SUCCESS;
		TSOLogger.get().d(TAG, "Starting HERE Place logic");

		// get current location.
		TSOPosition tsoPosition = this.getCurrentLocation(new LocationQualityInfo(RouteProviderInnerImpl.USER_LOCATION_ACCURACY, RouteProviderInnerImpl.USER_LOCATION_MAX_AGE)).getData();
		String status = "Success";

		String coorDebugString=null;
		if(tsoPosition != null)
		{
			coorDebugString = tsoPosition.getCoordinate().getLatitude()+", "+tsoPosition.getCoordinate().getLongitude();
		}
		else
		{
			coorDebugString = "null";
		}

		TSOLogger.get().d(TAG, "Define Here Location for current location: "+coorDebugString);

		TSOPlace place = null;
		boolean fromVisitInPlace = false;

		ResultData<UserState> resultData = m_userStateManagerModule.getCurrentState();
		if (resultData.isSuccess() && resultData.getData() != null)
		{
			UserStateData<VisitedPlaces> visitedPlaces = resultData.getData().getVisits();
			if (visitedPlaces != null && visitedPlaces.getData() != null && !visitedPlaces.getData().isEmpty())
			{
				VisitedPlaces vips = visitedPlaces.getData();
				TSOLogger.get().d(TAG, "Chose place from " + vips.size() + " active visits");
				// Always takes the first visit, unlike getUserStateVIPPosition, which picks the
				// nearest of several visits.
				PlaceID visitInPlace = vips.get(0);
				place = m_placesRepoModule.getPlace(visitInPlace).getData();
				TSOLogger.get().d(TAG, "Chosen place is: " + visitInPlace.toString());
				// Set even if the repository returned no place; the position branch below may then
				// build the place while this flag stays true.
				fromVisitInPlace = true;
			}
		}

		// Modify Place.
		if (place == null) {
			if (tsoPosition == null)
			{
				TSOLogger.get().w(TAG, "Couldn't define HERE Location since there is no VIP and current location is null");
				// GENERAL_NULL_ERROR is the only failure code, returned with a null place inside
				// the result.
				resultCode = ResultCode.GENERAL_NULL_ERROR;
				status = "Couldn't define here Location since there is no VIP and current location is null";
			}
			else
			{
				String placeRuntimeName = createCurrentPositionName(tsoPosition);
				// Default ad-hoc place at the position's coordinate, used as is when useRGC is
				// false or reverse geocoding gives no usable address.
				place = new TSOPlace(tsoPosition.getCoordinate().getLatitude(), tsoPosition.getCoordinate().getLongitude(), placeRuntimeName);

				if (useRGC)
				{
					TSOCoordinate coord = new TSOCoordinate(
							tsoPosition.getCoordinate().getLatitude(),
							tsoPosition.getCoordinate().getLongitude());

					ResultData<RGCResult> rgcResultData = m_reverseGeocode.getRGC(coord);

					// Only the first address is used; the null checks guard each step of the chain
					// before indexing it.
					if (rgcResultData.isSuccess() && rgcResultData.getData() != null && rgcResultData.getData().getAddresses() != null
							&& !rgcResultData.getData().getAddresses().isEmpty() && rgcResultData.getData().getAddresses().get(0) != null)
					{
						RGCAddress address = rgcResultData.getData().getAddresses().get(0);
						String placeAddress;
						String placeName = getHereNameFromRGC(address);
						TSOCoordinate rgcCoord = address.getCoordinate();
						if (address.getAddress() != null)
						{
							placeAddress = address.getAddress();
						}
						else
						{
							placeAddress = "";
						}
						// Replaces the coordinate-based place entirely; the place takes the
						// geocoded address's coordinate instead of the measured one.
						place = new TSOPlace(placeName, placeAddress, rgcCoord);
						TSOLogger.get().d(TAG, "RGC for event. Address: " + placeAddress + " for coordinates: " + rgcCoord);
						status = "Success";
					}
					else
					{
						TSOLogger.get().w(TAG, "RGC failed, can't give name and address to here place.");
						// A geocoding failure still reports success and keeps the coordinate-based
						// place built above.
						status = "Success";
					}
				}
			}
		}

		if (place != null)
		{
			// Rebuilt through the builder so every returned place, visit-derived or ad hoc,
			// carries the HERE manual source.
			place = new TSOPlaceBuilder(place).setManualPlaceSource(
					ManualPlaceSource.HERE).build();
		}

		PlaceResolutionResult placeResolutionResult = new PlaceResolutionResult(place, fromVisitInPlace);

		ResultData<PlaceResolutionResult> resultPlace = new ResultData<PlaceResolutionResult>(resultCode, status, placeResolutionResult);

		return resultPlace;
	}

	/**
	 * Joins house, street and city, skipping null parts. For country "IL" the street comes first
	 * ("Main 5, Town"); elsewhere the house comes first ("5 Main, Town"). The final trim drops the
	 * leading space left when the first part is missing, so street-only output is "Main, Town". A
	 * city-only address keeps its leading ", ".
	 */
	private String getHereNameFromRGC(RGCAddress address)
	{
		if (address == null) return "";

		StringBuilder streetAddress = new StringBuilder("");

		Boolean isHouse = address.getHouse() != null;
		Boolean isStreet = address.getStreet() != null;

		if (address.getCountry() != null && address.getCountry().equals(ISRAEL_COUNTRY))
		{
			if (isStreet)
			{
				streetAddress.append(address.getStreet());
			}
			if (isHouse)
			{
				streetAddress.append(" ").append(address.getHouse());
			}
		}
		else
		{
			if (isHouse)
			{
				streetAddress.append(address.getHouse());
			}
			if (isStreet)
			{
				streetAddress.append(" ").append(address.getStreet());
			}
		}

		if (address.getCity() != null)
		{
			streetAddress.append(", ").append(address.getCity());
		}

		return streetAddress.toString().trim();
	}

// UNUSED
	private void cleanAdHocPlaces(TSOPosition currentPosition)
	{
		// Fetches every place tagged with the HERE source and removes those farther than
		// RELEVANT_HERE_DISTANCE_IN_METERS from the given position.
		ResultData<Collection<TSOPlace>> result = m_placesRepoModule.getAllPlaces(Arrays.asList(ManualPlaceSource.HERE), null);

		if (result.isSuccess() && result.getData() != null)
		{
			for (TSOPlace place : result.getData())
			{
				if (isIrrelevantPlace(place, currentPosition))
				{
					TSOLogger.get().d(TAG, "Erasing ad hoc place. Place ID: " +
							place.getPlaceId().toString());
					Result deleteResult = m_placesRepoModule.removePlace(place.getPlaceId());
					TSOLogger.get().d(TAG, "Erased ad hoc place: " + deleteResult.getResultCode().toString());
				}
			}
		}
	}

	private boolean isIrrelevantPlace(TSOPlace place, TSOPosition currentPosition)
	{
		Double distMeters = TSOCoordinateUtils.getHaversineDistanceInMeters(
				place.getCoordinate(), currentPosition.getCoordinate());
		// Strictly greater: a place exactly 1000 m away is kept.
		return distMeters > RELEVANT_HERE_DISTANCE_IN_METERS;
	}

	/**
	 * Returns the raw slot with no quality check; the slot holds either the last sensor sample or
	 * the last accepted platform fallback.
	 */
	@Override
	public ResultData<TSOPosition> getRecentRawLocation()
	{
		ResultCode resultCode = ResultCode.LOCATION_IS_NULL;
		TSOPosition tsoPositionRet = null;

		if (m_tsoPositionChoices[RAW_SAMPLE_CHOICE] != null && m_tsoPositionChoices[RAW_SAMPLE_CHOICE].getCoordinate() != null)
		{
			resultCode = ResultCode.SUCCESS;
			tsoPositionRet = m_tsoPositionChoices[RAW_SAMPLE_CHOICE];
		}

		return new ResultData<TSOPosition>(resultCode, tsoPositionRet);
	}

	@Override
	public ResultData<TSOPosition> registerLocationChangeListener(
			ILocationChangeListener locationChangeListener, long distance)
	{
		return registerLocationListenerAsReceiver(locationChangeListener, distance, false);
	}

	@Override
	public ResultData<TSOPosition> registerContinuousLocationChangeListener(
			ILocationChangeListener locationChangeListener, long distance)
	{
		return registerLocationListenerAsReceiver(locationChangeListener, distance, true);
	}

	/**
	 * Validates input, drops any earlier registration of the same listener so it holds at most one
	 * receiver, then registers with the current location as the reference. A distance of 0 is
	 * allowed and fires on every check.
	 */
	private ResultData<TSOPosition> registerLocationListenerAsReceiver(
			ILocationChangeListener locationChangeListener, long distance, boolean isRepeating)
	{
		ResultCode resultCode = ResultCode.LOCATION_IS_NULL;
		ResultData<TSOPosition> resultData;

		if (locationChangeListener == null || distance < 0)
		{
			resultData = new ResultData<>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE,
					"invalid listener or distance values", null);
		}
		else
		{
			unRegisterLocationChangeListener(locationChangeListener);

			// If no location is available, the receiver is still added with a null reference. It
			// then fires on the next successful check, and the caller gets LOCATION_IS_NULL with
			// null data.
			TSOPosition tsoPos = this.getCurrentLocation(new LocationQualityInfo(LocationQualityInfo.DEFAULT_ACCURACY,
					LocationQualityInfo.DEFAULT_AGE)).getData();
			LocationChangeReceiver locationChangeReceiver = new LocationChangeReceiver(
					locationChangeListener, tsoPos, distance, isRepeating, m_timeUtil.getCurrentTimeMillis());

			m_locationChangeReceivers.add(locationChangeReceiver);

			resultCode = tsoPos != null ? ResultCode.SUCCESS : resultCode;
			resultData = new ResultData<TSOPosition>(resultCode, tsoPos);

		}
		return resultData;
	}

	@Override
	public void unRegisterLocationChangeListener(
			ILocationChangeListener locationChangeListener)
	{
		// Matches by equals and removes every matching receiver, not only the first.
		for (LocationChangeReceiver locationChangeReceiver : m_locationChangeReceivers)
		{
			if (locationChangeReceiver.getLocationChangeListener().equals(locationChangeListener))
			{
				m_locationChangeReceivers.remove(locationChangeReceiver);
			}
		}
	}

	/**
	 * Only FUSED and GPS samples are handled; both are cast to LocationBaseSensorData, which the
	 * receiver request limits delivery to.
	 */
	@Override
	public <T extends BaseSensorData> void onDataReceived(T data)
	{
		SensorType sensorType = data.getSensorType();

		switch (sensorType)
		{
		case FUSED:
		case GPS:
			updateRawLocation((LocationBaseSensorData) data);
			break;
		default:
			break;
		}
	}

	/**
	 * Overwrites the raw slot with the latest sample on every call, with no quality filter, then
	 * derives the smoothed slot from it. The order matters because the smoothing step reads the
	 * new raw position.
	 */
	private <T extends BaseSensorData> void updateRawLocation(LocationBaseSensorData data)
	{
		// m_tsoPositions raw sample
		final ILocationData locationData = data.getLocationData();
		m_tsoPositionChoices[RAW_SAMPLE_CHOICE] = new TSOPosition(new TSOCoordinate(locationData.getLatitude(), locationData.getLongitude()),
				locationData.getAccuracy(), data.getTimestamp());

		// m_tsoPositions smoothed sample
		float speedKmH = locationData.getSpeed();
		// The smoother receives the current policy mode, so a policy change alters smoothing from
		// the next sample onward.
		m_tsoPositionChoices[SMOOTHED_SAMPLE_CHOICE] = m_locationSmoothAlg.addNewSample(speedKmH, m_tsoPositionChoices[RAW_SAMPLE_CHOICE], m_policyMode);

		checkLocationChange();
	}

	@Override
	public void onResetReceiver()
	{
	}

	@Override
	public void onSampleIntervalChanged(SensorType sensorType, long sampleIntervalMsec)
	{
	}

	/**
	 * Requests the same two sensors with default modes, whatever the policy; onDataReceived
	 * handles exactly these two types.
	 */
	@Override
	public ReceiverSensorsRequest generateReceiverSensorsRequest()
	{
			ReceiverSensorsRequest rsr = new ReceiverSensorsRequest();

			// the default for all policies
			rsr.addSensorSingleRequest(SensorType.FUSED, new SensorModeRequest());
			rsr.addSensorSingleRequest(SensorType.GPS, new SensorModeRequest());

			return rsr;
	}

	/**
	 * Start and end of a visit are handled the same way, by recomputing the detected VIP from the
	 * engine's current visits; the passed collection is used only for logging.
	 */
	@Override
	public void onVisitInPlaceStart(Collection<? extends VisitedPlace> visitedPlaces)
	{
		TSOLogger.get().d(TAG, "onVisitInPlaceStart: " + (visitedPlaces != null ? visitedPlaces.size() : 0));
		updateDetectedVip();
	}

	@Override
	public void onVisitInPlaceEnd(Collection<? extends VisitedPlace> visitedPlaces)
	{
		TSOLogger.get().d(TAG, "onVisitInPlaceEnd: " + (visitedPlaces != null ? visitedPlaces.size() : 0));
		updateDetectedVip();
	}

	/**
	 * Re-extracts the detected VIP before checking listeners, so the check sees the updated slot.
	 */
	private void updateDetectedVip()
	{
		extractDetectedVip();
		checkLocationChange();
	}

	private void extractDetectedVip()
	{
		// Cleared first, so the slot ends up null whenever the engine reports no single qualifying
		// visit.
		m_tsoPositionChoices[DETECTED_VIP_CHOICE] = null;

		Collection<? extends VisitedPlace> visitsInPlace = m_placesEngine.getCurrentVisitsInPlace();

		if (visitsInPlace != null && !visitsInPlace.isEmpty())
		{
			// Filters a copy, leaving the engine's collection untouched. User-defined visits are
			// dropped, while null entries are kept and still count toward the size.
			Collection<VisitedPlace> visitsInPlaceWithOutUserDefinedPlaces = new LinkedList<>(visitsInPlace);
			Iterator<VisitedPlace> iterator = visitsInPlaceWithOutUserDefinedPlaces.iterator();
			while (iterator.hasNext())
			{
				VisitedPlace visitInPlace = iterator.next();
				if (visitInPlace != null)
				{
					PlaceID placeID = visitInPlace.getPlaceId();
					if (placeID != null && placeID.getSourceDataType() == SourceDataType.USER_DEFINED)
					{
						iterator.remove();
					}
				}
			}

			// if bigger then size one, do nothing!
			if (visitsInPlaceWithOutUserDefinedPlaces.size() == 1)
			{
				for (VisitedPlace visitInPLace : visitsInPlaceWithOutUserDefinedPlaces)
				{
					m_tsoPositionChoices[DETECTED_VIP_CHOICE] = getTsoPositionFromPlaceId(visitInPLace.getPlaceId());
					// single visit in place - assume there is only one VIP!
					break;
				}
			}
		}
	}

	/**
	 * Looks up the place in the repository and wraps its coordinate with HIGH_ACCURACY and the
	 * current time. Returns null for a null ID or when the repository returns no data.
	 */
	private TSOPosition getTsoPositionFromPlaceId(PlaceID placeId)
	{
		TSOPosition returnTsoPos = null;

		if (placeId != null)
		{
			ResultData<TSOPlace> tsoPlaceData = m_placesRepoModule.getPlace(placeId);

			if (tsoPlaceData.getData() != null)
			{
				TSOPlace tsoPlace = tsoPlaceData.getData();

				returnTsoPos = new TSOPosition(tsoPlace.getCoordinate(), HIGH_ACCURACY, m_timeUtil.getCurrentTimeMillis());
			}
		}

		return returnTsoPos;
	}

	/**
	 * Takes effect on the next getCurrentLocation call and the next smoothed sample; cached slots
	 * are not recomputed.
	 */
	@Override
	public void onPolicyChange(PolicyChangeInfo policyChangeInfo)
	{
		m_policyMode = policyChangeInfo.getNewPolicy().getPolicyMode();
	}

	@Override
	public void onLocationSampleChange(boolean enable)
	{
	}

	/**
	 * Only a VISIT change recomputes the user-state-VIP slot, but listeners are checked on every
	 * state change.
	 */
	@Override
	public void onStateChanged(UserState oldState, UserState newState, UserStateChanges changes)
	{
		TSOLogger.get().d(TAG, "onStateChanged. ");

		if (changes.isChanged(UserStateType.VISIT))
		{
			extractUserStateVIP(newState);
		}
		checkLocationChange();
	}

	/**
	 * Starts from the first visit. With several visits, a raw sample and a resolvable first visit,
	 * it switches to whichever visit is nearest the raw sample. For example, distances of 300 m,
	 * 120 m and 500 m select visit 1. If the first visit is not in the repository, the result is
	 * null and the others are not tried.
	 */
	private TSOPosition getUserStateVIPPosition(UserState newState)
	{
		TSOPosition tsoPos=null;
		
		if (newState != null && newState.getVisits() != null)
		{
			VisitedPlaces visits = newState.getVisits().getData();
			if (visits != null && visits.size() > 0)
			{
				tsoPos = getTsoPositionFromPlaceId(visits.get(0));
				TSOPosition currentPosition = this.m_tsoPositionChoices[RAW_SAMPLE_CHOICE];
				if (visits.size()>1 && currentPosition!=null && tsoPos!=null)
				{
					TSOLogger.get().d(TAG, "getUserStateVIPPosition: visits:"+visits.size());
					Double bestDistance = TSOCoordinateUtils.getHaversineDistanceInMeters(tsoPos.getCoordinate(), currentPosition.getCoordinate());
					TSOLogger.get().d(TAG, "visit 0 dist: "+bestDistance);
					for (int ind=1;ind<visits.size();ind++)
					{
						TSOPosition visitPos = getTsoPositionFromPlaceId(visits.get(ind));
						if (visitPos == null)
						{
							// the visit's place is not in the repository
							continue;
						}
						Double dist = TSOCoordinateUtils.getHaversineDistanceInMeters(visitPos.getCoordinate(), currentPosition.getCoordinate());
						TSOLogger.get().d(TAG, "visit "+ind+" dist: "+dist);
						// Strict less-than keeps the earlier visit on a tie.
						if (dist!=null && dist<bestDistance)
						{
							TSOLogger.get().d(TAG, "visit "+ind+" is now bestDist");
							bestDistance = dist;
							tsoPos = visitPos;
						}
					}
				}
			}
		}
		
		return tsoPos;
	}
	
	/**
	 * Replaces the user-state-VIP slot on every call, so a state without visits clears it. A found
	 * position is re-stamped with the current time.
	 */
	protected void extractUserStateVIP(UserState newState)
	{
		TSOPosition tsoPos = null;
		
		if(newState!=null && newState.getVisits() != null)
		{
			tsoPos = getUserStateVIPPosition(newState);
		}

		m_tsoPositionChoices[USER_STATE_VIP_CHOICE] = tsoPos;

		if (m_tsoPositionChoices[USER_STATE_VIP_CHOICE] != null)
		{
			m_tsoPositionChoices[USER_STATE_VIP_CHOICE] = modifyLocationTimeStamp(m_tsoPositionChoices[USER_STATE_VIP_CHOICE]);
		}
	}

	/**
	 * Supplied by the concrete provider; only acquireLocationFromPlatform calls it, and it treats
	 * any code other than SUCCESS as no location.
	 */
	public  abstract ResultData<TSOPosition> getPlatformLastKnownLocation();
}
