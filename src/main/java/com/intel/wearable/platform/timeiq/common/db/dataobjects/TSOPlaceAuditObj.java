/*
 * Records one TSOPlace's fields together with a caller-supplied log string and an ADD/EDIT/REMOVE
 * action, and converts that record to and from a string-keyed map. The constructor reads each
 * field from the place once, through its getters. objectToMap writes only non-null fields: enums
 * as name() strings and PlaceID, DBPolygon and TSOCoordinate as their own nested maps.
 * initObjectFromMap reverses this with the same key constants. equals and hashCode cover all
 * fourteen instance fields.
 */
package com.intel.wearable.platform.timeiq.common.db.dataobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DBPolygon;

import java.util.HashMap;
import java.util.Map;

public class TSOPlaceAuditObj implements IMappable{
	/**
	 * These keys define the map format that objectToMap and initObjectFromMap share. Renaming one
	 * makes maps written under the old key unreadable for that field.
	 */
	private final static String ADDRESS_DATA_FIELD 		= "m_addressData";
	private final static String PLACE_ID_FIELD 		    = "m_placeId";
	private final static String MANUAL_PLACE_FIELD 			= "m_manualPlaceSource";
	private final static String NAME_FIELD 					= "m_name";
	private final static String NAME_FROM_PROVIDER_FIELD 	= "m_nameFromProvider";
	private final static String DESC_FROM_PROVIDER_FIELD 	= "m_descFromProvider";
	private final static String SEMANTIC_TAG_FIELD 			= "m_semanticTag";
	private final static String SIGNATURE_ENVELOPE_FIELD 	= "m_signatureEnvelope";
	private final static String CENTER_FIELD 				= "m_center";
	private final static String FAVORITE_PLACE_FIELD 		= "favoritePlace";
	private final static String PLACE_LAST_USER_INTERACTION_MANUAL_PLACE_SOURCE_FIELD 		= "lastUserInteractionManualPlaceSource";
	private final static String LAST_USER_INTERACTION_TIME = "lastUserInteractionTime";
	private final static String LOG_STR = "logStr";
    private final static String ACTION_FIELD = "action";


	private  String m_addressData;
	private  PlaceID m_placeId;
	private  ManualPlaceSource m_manualPlaceSource;
	private  SemanticTag m_semanticTag;
	private  String m_name;
	private  String m_nameFromProvider;
	private  String m_descFromProvider;
	private  DBPolygon m_signatureEnvelope;
	/**
	 * Exposed through getCoordinate but keyed as "m_center" in the map.
	 */
	private  TSOCoordinate m_center;
	private  Boolean favoritePlace;
	private  ManualPlaceSource lastUserInteractionManualPlaceSource;
	private  Long lastUserInteractionTime;
	/**
	 * Caller-supplied text kept beside the place values; it is not read from the TSOPlace.
	 */
	private String logStr ;
    /**
     * Set only by the constructor or initObjectFromMap, since no setter exists for it.
     */
    private ActionAuditObj action;

    public TSOPlaceAuditObj(){}

    /**
     * place must be non-null, or the first getter call throws NullPointerException. The address,
     * place ID, sources, tag, envelope, center and action have no setters, so they come only from
     * here or from a map.
     */
    public TSOPlaceAuditObj(TSOPlace place,String logStr, ActionAuditObj action){
            this.m_center = place.getCoordinate();
            this.m_signatureEnvelope=place.getSignatureEnvelope();
            this.m_addressData = place.getAddressData();
            this.m_placeId = place.getPlaceId();
            this.m_manualPlaceSource = place.getManualPlaceSource();
            this.m_semanticTag = place.getSemanticTag();
            this.m_name = place.getName();
            this.m_nameFromProvider = place.getNameFromProvider();
            this.m_descFromProvider = place.getDescFromProvider();

            this.favoritePlace = place.isFavoritePlace();
            this.lastUserInteractionManualPlaceSource = place.getLastUserInteractionManualPlaceSource();
            this.lastUserInteractionTime = place.getLastUserInteractionTime();

            this.logStr = logStr;
            this.action=action;

    }


	public final String getAddressData() {
		return m_addressData;
	}

	public final PlaceID getPlaceId() {
		return m_placeId;
	}

	public SemanticTag getSemanticTag() {
		return m_semanticTag;
	}

	public TSOCoordinate getCoordinate() {
		return m_center;
	}

	public DBPolygon getSignatureEnvelope() {
		return m_signatureEnvelope;
	}

	public String getName() {return 	m_name;}

	/**
	 * Returns the same field as getAddressData.
	 */
	public String getAddress() {return 	m_addressData;}

	public ManualPlaceSource getManualPlaceSource() {return m_manualPlaceSource;}	

	public void setName(String name) {
		m_name = name;
	}

	public void setNameFromProvider(String nameFromProvider) {
		m_nameFromProvider = nameFromProvider;
	}

	public void setDescFromProvider(String descFromProvider) {
		m_descFromProvider = descFromProvider;
	}	
	
	public String getDescFromProvider() {
		return m_descFromProvider;
	}
		
	public String getNameFromProvider() {
		return m_nameFromProvider;
	}

    /**
     * Returns a Boolean that is null when neither the constructor nor a map set it; unboxing that
     * null into boolean throws NullPointerException.
     */
    public Boolean isFavoritePlace() {
        return favoritePlace;
    }

    public void setFavoritePlace(final Boolean favoritePlace) {
        this.favoritePlace = favoritePlace;
    }

    /**
     * Null when never set, so unboxing needs a null check first.
     */
    public Long getLastUserInteractionTime() {
        return lastUserInteractionTime;
    }

	public ManualPlaceSource getLastUserInteractionManualPlaceSource() {
		return lastUserInteractionManualPlaceSource;
	}

    public void setLastUserInteractionTime(final Long lastUserInteractionTime) {
        this.lastUserInteractionTime = lastUserInteractionTime;
    }

	public void setLastUserInteractionManualPlaceSource(ManualPlaceSource lastUserInteractionManualPlaceSource) {
		this.lastUserInteractionManualPlaceSource = lastUserInteractionManualPlaceSource;
	}

	public String getLogStr() {
		return logStr;
	}

	public void setLogStr(String logStr) {
		this.logStr = logStr;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TSOPlaceAuditObj{");
		sb.append("m_addressData='").append(m_addressData).append('\'');
		sb.append(", m_placeId=").append(m_placeId);
		sb.append(", m_manualPlaceSource=").append(m_manualPlaceSource);
		sb.append(", m_name='").append(m_name).append('\'');
		sb.append(", m_nameFromProvider='").append(m_nameFromProvider).append('\'');
		sb.append(", m_descFromProvider='").append(m_descFromProvider).append('\'');
		sb.append(", m_semanticTag=").append(m_semanticTag);
		sb.append(", m_signatureEnvelope=").append(m_signatureEnvelope);
		sb.append(", m_center=").append(m_center);
		sb.append(", favoritePlace=").append(favoritePlace);
		sb.append(", lastUserInteractionManualPlaceSource=").append(lastUserInteractionManualPlaceSource);
		sb.append(", lastUserInteractionTime=").append(lastUserInteractionTime);
		sb.append(", logStr=").append(logStr);
		sb.append(", action=").append(action);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * The getClass comparison means an instance of a subclass never equals a TSOPlaceAuditObj. All
	 * other fields use null-safe equals, so two nulls match.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final TSOPlaceAuditObj that = (TSOPlaceAuditObj) o;

		if (m_addressData != null ? !m_addressData.equals(that.m_addressData) : that.m_addressData != null) {
			return false;
		}
		if (m_placeId != null ? !m_placeId.equals(that.m_placeId) : that.m_placeId != null) {
			return false;
		}
		// Enum fields are compared with ==, because each enum constant exists as a single
		// instance; this also treats two nulls as equal.
		if (m_manualPlaceSource != that.m_manualPlaceSource) {
			return false;
		}
		if (m_name != null ? !m_name.equals(that.m_name) : that.m_name != null) {
			return false;
		}
		if (m_nameFromProvider != null ? !m_nameFromProvider.equals(that.m_nameFromProvider) : that.m_nameFromProvider != null) {
			return false;
		}
		if (m_descFromProvider != null ? !m_descFromProvider.equals(that.m_descFromProvider) : that.m_descFromProvider != null) {
			return false;
		}
		if (m_semanticTag != that.m_semanticTag) {
			return false;
		}
		if (m_signatureEnvelope != null ? !m_signatureEnvelope.equals(that.m_signatureEnvelope) : that.m_signatureEnvelope != null) {
			return false;
		}
		if (m_center != null ? !m_center.equals(that.m_center) : that.m_center != null) {
			return false;
		}
		if (favoritePlace != null ? !favoritePlace.equals(that.favoritePlace) : that.favoritePlace != null) {
			return false;
		}
		if (lastUserInteractionManualPlaceSource != that.lastUserInteractionManualPlaceSource) {
			return false;
		}
		if (lastUserInteractionTime != null ? !lastUserInteractionTime.equals(that.lastUserInteractionTime) : that.lastUserInteractionTime != null) {
			return false;
		}
		if (logStr != null ? !logStr.equals(that.logStr) : that.logStr != null) {
			return false;
		}
		return action == that.action;

	}

	/**
	 * Folds the same fields as equals, in the same order, with multiplier 31, so equal objects get
	 * equal hashes; a null field adds 0. For example, with only m_name = "a" (hash 97) set, the
	 * result is 97 * 31^10, wrapped in int arithmetic. Enum fields use Enum.hashCode, which is
	 * identity-based, so hashes can differ between JVM runs.
	 */
	@Override
	public int hashCode() {
		int result = m_addressData != null ? m_addressData.hashCode() : 0;
		result = 31 * result + (m_placeId != null ? m_placeId.hashCode() : 0);
		result = 31 * result + (m_manualPlaceSource != null ? m_manualPlaceSource.hashCode() : 0);
		result = 31 * result + (m_name != null ? m_name.hashCode() : 0);
		result = 31 * result + (m_nameFromProvider != null ? m_nameFromProvider.hashCode() : 0);
		result = 31 * result + (m_descFromProvider != null ? m_descFromProvider.hashCode() : 0);
		result = 31 * result + (m_semanticTag != null ? m_semanticTag.hashCode() : 0);
		result = 31 * result + (m_signatureEnvelope != null ? m_signatureEnvelope.hashCode() : 0);
		result = 31 * result + (m_center != null ? m_center.hashCode() : 0);
		result = 31 * result + (favoritePlace != null ? favoritePlace.hashCode() : 0);
		result = 31 * result + (lastUserInteractionManualPlaceSource != null ? lastUserInteractionManualPlaceSource.hashCode() : 0);
		result = 31 * result + (lastUserInteractionTime != null ? lastUserInteractionTime.hashCode() : 0);
		result = 31 * result + (logStr != null ? logStr.hashCode() : 0);
		result = 31 * result + (action != null ? action.hashCode() : 0);
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// A null map does nothing. Otherwise only keys present in the map overwrite fields, so
		// calling this on a populated object merges the map into it.
		if(map != null){
			if(map.containsKey(ADDRESS_DATA_FIELD)) {
				m_addressData = (String)map.get(ADDRESS_DATA_FIELD);
			}

			// This field is read without containsKey. An absent key or a null value both leave
			// m_placeId unchanged; otherwise a fresh PlaceID is filled from the nested map.
			Map<String,Object> placeId = (Map<String, Object>)map.get(PLACE_ID_FIELD);
			if(placeId != null){
				m_placeId = new PlaceID();
				m_placeId.initObjectFromMap(placeId);
			}

			if(map.containsKey(MANUAL_PLACE_FIELD)) {
				// valueOf throws IllegalArgumentException for a name that is not a
				// ManualPlaceSource constant, and NullPointerException if the key maps to null.
				m_manualPlaceSource = ManualPlaceSource.valueOf((String)map.get(MANUAL_PLACE_FIELD));
			}

			if(map.containsKey(NAME_FIELD)) {
				// A present key with a null value sets the name to null, unlike the nested-object
				// fields, which skip null.
				m_name = (String)map.get(NAME_FIELD);
			}

			if(map.containsKey(NAME_FROM_PROVIDER_FIELD)) {
				m_nameFromProvider = (String)map.get(NAME_FROM_PROVIDER_FIELD);
			}

			if(map.containsKey(DESC_FROM_PROVIDER_FIELD)) {
				m_descFromProvider = (String)map.get(DESC_FROM_PROVIDER_FIELD);
			}

			if(map.containsKey(SEMANTIC_TAG_FIELD)) {
				m_semanticTag = SemanticTag.valueOf((String)map.get(SEMANTIC_TAG_FIELD));
			}

			if(map.containsKey(SIGNATURE_ENVELOPE_FIELD)) {
				Map<String,Object> signatureEnvelope = (Map<String, Object>)map.get(SIGNATURE_ENVELOPE_FIELD);
				// A present key holding null leaves the previous envelope in place.
				if(signatureEnvelope != null){
					m_signatureEnvelope = new DBPolygon();
					m_signatureEnvelope.initObjectFromMap(signatureEnvelope);
				}
			}

			if(map.containsKey(CENTER_FIELD)) {
				Map<String,Object> center = (Map<String, Object>) map.get(CENTER_FIELD);
				if(center != null){
					m_center = new TSOCoordinate();
					m_center.initObjectFromMap(center);
				}
			}

            if(map.containsKey(FAVORITE_PLACE_FIELD)) {
                // The value must already be a Boolean; a String such as "true" throws
                // ClassCastException.
                this.favoritePlace = (Boolean)map.get(FAVORITE_PLACE_FIELD);
            }

			if(map.containsKey(PLACE_LAST_USER_INTERACTION_MANUAL_PLACE_SOURCE_FIELD)) {
				lastUserInteractionManualPlaceSource = ManualPlaceSource.valueOf((String)map.get(PLACE_LAST_USER_INTERACTION_MANUAL_PLACE_SOURCE_FIELD));
			}

            if(map.containsKey(LAST_USER_INTERACTION_TIME)) {
                // Read as Number so that Integer or Double values are accepted as well as Long.
                // longValue drops any fraction, so 1500.7 becomes 1500.
                Number time = (Number)map.get(LAST_USER_INTERACTION_TIME);
				if (time != null) {
					this.lastUserInteractionTime = time.longValue();
				}
            }

			if(map.containsKey(LOG_STR)) {
				this.logStr = (String)map.get(LOG_STR);
			}

            if(map.containsKey(ACTION_FIELD)) {
                // Fails like the other enum reads: IllegalArgumentException for an unknown name,
                // NullPointerException for null.
                action = ActionAuditObj.valueOf((String) map.get(ACTION_FIELD));
            }
		}
	}//initObjectFromMap

	/**
	 * create a map representation of the place.
	 */
	@Override
	public Map<String, Object> objectToMap() {

		// Null fields are left out instead of being stored as null. initObjectFromMap on the
		// result therefore leaves those fields of its target untouched.
		Map<String, Object> map = new HashMap<String, Object>();

		if (m_addressData != null){
			map.put(ADDRESS_DATA_FIELD, m_addressData);
		}

		if(m_placeId != null){
			// Nested values are stored as maps, which initObjectFromMap turns back into new
			// PlaceID, DBPolygon and TSOCoordinate objects.
			Map<String,Object> placeId = m_placeId.objectToMap();
			map.put(PLACE_ID_FIELD, placeId);
		}

		if(m_manualPlaceSource != null){
			// Enums are stored by name() so valueOf can rebuild them on reading; renaming a
			// constant breaks reading of maps that hold the old name.
			map.put(MANUAL_PLACE_FIELD, m_manualPlaceSource.name());
		}
		
		if(m_name != null){
			map.put(NAME_FIELD, m_name);
		}

		if(m_nameFromProvider != null){
			map.put(NAME_FROM_PROVIDER_FIELD, m_nameFromProvider);
		}

		if(m_descFromProvider != null){
			map.put(DESC_FROM_PROVIDER_FIELD, m_descFromProvider);
		}
			
		if(m_semanticTag != null){
			map.put(SEMANTIC_TAG_FIELD, m_semanticTag.name());
		}

		if(m_signatureEnvelope != null){
			Map<String,Object> signatureEnvelope = m_signatureEnvelope.objectToMap();
			map.put(SIGNATURE_ENVELOPE_FIELD, signatureEnvelope);
		}

		if(m_center != null){
			Map<String,Object> center = m_center.objectToMap();
			map.put(CENTER_FIELD, center);
		}

        if(favoritePlace != null) {
            map.put(FAVORITE_PLACE_FIELD, favoritePlace);
        }
		if(lastUserInteractionManualPlaceSource != null) {
			map.put(PLACE_LAST_USER_INTERACTION_MANUAL_PLACE_SOURCE_FIELD, lastUserInteractionManualPlaceSource.name());
		}
        if(lastUserInteractionTime != null) {
            // Stored as a Long; reading accepts any Number under this key.
            map.put(LAST_USER_INTERACTION_TIME, lastUserInteractionTime);
        }

		if(this.logStr != null) {
			map.put(LOG_STR, this.logStr);
		}

        if(action != null) {
            map.put(ACTION_FIELD, action.name());
        }

		return map;
	}
}//class
