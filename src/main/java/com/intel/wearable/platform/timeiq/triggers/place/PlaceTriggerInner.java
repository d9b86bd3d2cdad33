/*
 * Stores a place trigger in its internal form: the trigger type, the place and an optional time
 * range, plus the place's name and manual source looked up from the place repository when it is
 * built. It round-trips through maps using the keys below on top of the base class's keys.
 * createTrigger turns it back into a public PlaceTrigger through the builder. Each instance built
 * from a trigger gets its own alarm id.
 */
package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.uuid.UUIDGenerator;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.triggers.BaseTriggerInner;

import java.util.Map;

/**
 * Trigger inner which holds the {@link ITrigger}
 *
 */
public class PlaceTriggerInner extends BaseTriggerInner {


    /**
     * Map keys used by objectToMap and initObjectFromMap; renaming one stops previously stored
     * maps from loading that field.
     */
    private static final String PLACE_ID_FIELD = "m_placeId";
	private static final String PLACE_TYPE_FIELD = "m_placeType";
    private static final String PLACE_NAME_FIELD = "m_placeName";
	private static final String MANUAL_PLACE_SOURCE_FIELD = "m_manualPlaceSource";
    
	private static final String TIME_RANGE_FIELD = "timeRange";
	private static final String ALARM_ID_FIELD = "alarmID";

	private PlaceID m_placeId;

    private String m_placeName;
	private ManualPlaceSource m_manualPlaceSource;

	private PlaceTriggerType m_placeType;
	
	private TimeRange timeRange;
		
	/**
	 * Prefixed id made unique per instance. Because equals compares it, two inners built from the
	 * same trigger are not equal.
	 */
	private String alarmID; 

    /**
     * Empty instance for initObjectFromMap to fill.
     */
    public PlaceTriggerInner () {};
	
	
	/**
	 * Resolves the time utility and place repository from the ClassFactory registry, so both must
	 * be registered before this runs.
	 */
	public PlaceTriggerInner(PlaceTrigger trigger) {
		this(trigger, ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
				ClassFactory.getInstance().resolve(IPlaceRepoModule.class));
	}

	public PlaceTriggerInner(PlaceTrigger trigger, ITSOTimeUtil timeUtil, IPlaceRepoModule placeRepoModule) {
		super(trigger, timeUtil);
		this.m_placeType = trigger.getPlaceTriggerType();
		this.m_placeId = trigger.getPlaceId();
		this.timeRange= trigger.getTimeRange();
		this.alarmID = "PlaceTimeTriggerAlarm:" + UUIDGenerator.getNewId();
        addPlaceInfo(placeRepoModule);
	}

    /**
     * When the lookup fails, name and manual source stay null and are then left out of
     * objectToMap.
     */
    private void addPlaceInfo(final IPlaceRepoModule placeRepoModule) {
        ResultData<TSOPlace> placeResultData = placeRepoModule.getPlace(this.m_placeId);
        if (placeResultData.isSuccess()){
            this.m_placeName = placeResultData.getData().getName();
            this.m_manualPlaceSource = placeResultData.getData().getManualPlaceSource();
        }
    }

    public PlaceTriggerType getPlaceTriggerType() {
		return m_placeType;
	}

	public PlaceID getPlaceId() {
		return m_placeId;
	}

	public ManualPlaceSource getManualPlaceSource() {
		return m_manualPlaceSource;
	}

	public String getPlaceName() {
		return m_placeName;
	}

	public TimeRange getTimeRange() {
		return timeRange;
	}

	public String getAlarmId() {
		return alarmID;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PlaceTriggerInner that = (PlaceTriggerInner) o;

		if (!super.equals(o)) return false;
		if (m_placeId != null ? !m_placeId.equals(that.m_placeId) : that.m_placeId != null) return false;
		if (m_placeType != that.m_placeType) return false;
		if (m_manualPlaceSource != that.m_manualPlaceSource) return false;
		if (m_placeName != null ? !m_placeName.equals(that.m_placeName) : that.m_placeName != null) return false;
		if (timeRange != null ? !timeRange.equals(that.timeRange) : that.timeRange != null) return false;
		return alarmID != null ? alarmID.equals(that.alarmID) : that.alarmID == null;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (m_placeId != null ? m_placeId.hashCode() : 0);
		result = 31 * result + (m_placeType != null ? m_placeType.hashCode() : 0);
		result = 31 * result + (m_manualPlaceSource != null ? m_manualPlaceSource.hashCode() : 0);
		result = 31 * result + (m_placeName != null ? m_placeName.hashCode() : 0);
		result = 31 * result + (timeRange != null ? timeRange.hashCode() : 0);
		result = 31 * result + (alarmID != null ? alarmID.hashCode() : 0);
		return result;
	}

	@Override
    public void initObjectFromMap(Map<String, Object> objMap){
		if(objMap != null) {
			super.initObjectFromMap(objMap);
			
			// The type key must be present, because Enum.valueOf throws on a null or unknown name.
			this.m_placeType = PlaceTriggerType.valueOf((String )objMap.get(PLACE_TYPE_FIELD));
			this.m_placeName = (String) objMap.get(PLACE_NAME_FIELD);
			String manualPlaceSource = (String) objMap.get(MANUAL_PLACE_SOURCE_FIELD);
			if (manualPlaceSource!=null) {
				this.m_manualPlaceSource = ManualPlaceSource.valueOf(manualPlaceSource);
			}
			// place id init 
			Map<String, Object> placeIDMap = (Map<String, Object>)objMap.get(PLACE_ID_FIELD);
			if ( placeIDMap != null) {
				m_placeId = new PlaceID();
				m_placeId.initObjectFromMap(placeIDMap);
			}
			
			Map<String, Object> settableTime = (Map<String, Object>)objMap.get(TIME_RANGE_FIELD);
			if (settableTime !=null) { 
				// The 0 to 0 range is only a placeholder that the next call overwrites from the
				// stored map.
				this.timeRange = new TimeRange(0, 0);
				timeRange.initObjectFromMap(settableTime);
			}
			
			// A missing key leaves the alarm id null rather than generating a new one.
			this.alarmID 	= (String) objMap.get(ALARM_ID_FIELD);
		}
    }
    
	@Override
	public Map<String, Object> objectToMap() {

		// Starts from the base class's map so base and place fields share one map; only non-null
		// place fields are added.
		Map<String, Object> objMap = super.objectToMap();
		
	
		if (m_placeId != null) {
			objMap.put(PLACE_ID_FIELD, m_placeId.objectToMap());
		}

		if(m_placeType != null) {
			objMap.put(PLACE_TYPE_FIELD, m_placeType.toString());
		}

        if(m_placeName != null) {
            objMap.put(PLACE_NAME_FIELD, m_placeName);
        }

		if(m_manualPlaceSource != null) {
			objMap.put(MANUAL_PLACE_SOURCE_FIELD, m_manualPlaceSource.toString());
		}

		if (timeRange != null){
			objMap.put(TIME_RANGE_FIELD, timeRange.objectToMap());
		}
		if (alarmID != null) {
			objMap.put(ALARM_ID_FIELD, alarmID);
		}
		return objMap;
	}
	
	@Override
    public ITrigger createTrigger() {
    	 
    	// Copies the base data and the time range onto a builder for this type and place; a null
    	// time range is passed on unchanged.
    	PlaceTrigger.PlaceTriggerBuilder builder = new PlaceTrigger.PlaceTriggerBuilder(getPlaceTriggerType(), getPlaceId());
    	this.setBaseData(builder);
		builder.setTimeRange(getTimeRange());
    	PlaceTrigger retPlaceTrigger = null; 
		// If build throws TriggerBuildException, the trace is printed and null is returned instead
		// of a trigger.
		try {
			retPlaceTrigger = builder.build();
		} catch (TriggerBuildException e) {
			e.printStackTrace();
		}
    	return retPlaceTrigger;
    } 
}
