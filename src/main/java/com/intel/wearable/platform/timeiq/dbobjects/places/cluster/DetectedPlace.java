package com.intel.wearable.platform.timeiq.dbobjects.places.cluster;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.PlaceAp;
import com.intel.wearable.platform.timeiq.dbobjects.places.wifi.PlaceRefPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Class DetectedPlace represents a successful place detection, including
 * information that attached to it by visit points and semantics
 * 
 * 
 */
public class DetectedPlace extends ATSOPlace {

	/**
	 * These key strings, including the "FEILD" spellings in the constant names, are the stored map
	 * keys; changing a value stops older maps from loading that field.
	 */
	private static final String TZ = "tz";

	private static final String RADIUS_FEILD = "radius";

	private static final String ENVELOPE_FEILD = "envelope";

	private static final String STATS_FEILD = "stats";

	private static final String DISCOVERY_TIME_FEILD = "discoveryTime";

	private static final String SEMANTIC_TIME_FIELD = "semanticDiscoveryTime";

	private static final String REF_POINT_LIST_FIELD = "refpoints";

	private static final String HOME_LONG_VISIT_COUNT = "homeLongVisitCount";

	private static final String WORK_LONG_VISIT_COUNT = "workLongVisitCount";

	private static final String GMM = "gmmData";

	private static final String OSM_OVERPASS_NAME="ovpName";



	private DBPolygon envelope = new DBPolygon();

	private ClusterStatistics stats;

	private long discoveryTime;

	private long semanticDiscoveryTime;

	private List<PlaceRefPoint> refpoints;

	private GMMData gmmData;

	private int homeLongVisitCount;

	private int workLongVisitCount;

	private int radius;

	private String tz;

    /** Osm overpass place name */
    private String ovpName;

	/**
	 * This set is built on the first getSsids call and then kept. Being transient, it is rebuilt
	 * after deserialization.
	 */
	private transient Set<String> ssids; // cache

	/**
	 * This holds the best access point found on the first successful getMainSsid scan. It is
	 * transient, so it is rescanned after deserialization.
	 */
	private transient PlaceAp bestPlaceAccessPoint; // cached most seen main access point of the place

	/**
	 * Instantiates a new detected place.
	 * 
	 */
	public DetectedPlace() {
		super();
		stats = null;
		// -1 marks an unset time in this constructor, while initObjectFromMap uses 0 for a missing
		// key.
		discoveryTime = -1;
		semanticDiscoveryTime = -1;
		refpoints = new ArrayList<PlaceRefPoint>();
		homeLongVisitCount = 0;
		workLongVisitCount = 0;
		this.semanticCategory = null;
		this.semanticName = null;
	}

	public DetectedPlace(DetectedPlace place) {
		super(place);
		// This is a shallow copy: envelope, stats and refpoints are shared with the source, while
		// gmmData, tz, ovpName and both caches start unset.
		this.envelope = place.envelope;
		this.radius = place.radius;
		this.stats = place.stats;
		this.discoveryTime = place.discoveryTime;
		this.semanticTag = place.semanticTag;
		this.semanticDiscoveryTime = place.semanticDiscoveryTime;
		this.refpoints = place.refpoints;
		this.workLongVisitCount = place.getWorkLongVisitCount();
		this.homeLongVisitCount = place.getHomeLongVisitCount();  
		this.semanticCategory = place.semanticCategory;
	}

	public DetectedPlace(String objectId,
						 ClusterStatistics stats, long discoveryTime, long semanticDiscoveryTime,
						 SemanticTag semanticTag, String semanticCategory, String semanticName) {
		super(objectId);
		this.stats = stats;
		this.discoveryTime = discoveryTime;
		this.semanticDiscoveryTime = semanticDiscoveryTime;
		this.semanticTag = semanticTag;
		this.semanticCategory = semanticCategory;
		this.semanticName = semanticName;
		this.refpoints = new ArrayList<PlaceRefPoint>();
	}

	public DetectedPlace(String objectId, String placeName, Coord centerCoord, long timeStamp,
						 ClusterStatistics stats, long discoveryTime, long semanticDiscoveryTime,
						 SemanticTag semanticTag, String address, SourceDataType addressSource,
						 String sourceDataName) {

		super(objectId, placeName, centerCoord,
				timeStamp,address,addressSource,sourceDataName);

		this.stats = stats;
		this.discoveryTime = discoveryTime;
		this.semanticDiscoveryTime = semanticDiscoveryTime;
		this.refpoints = new ArrayList<>();
		this.semanticTag=semanticTag;
		this.homeLongVisitCount=0;
		this.workLongVisitCount=0;
	}


	/**
	 * Gets the ssids.
	 * 
	 * @return the ssids
	 */
	public Set<String> getSsids() {
		// This collects the non-empty SSIDs of every access point across all reference points,
		// skipping null entries. With no reference points the result is an empty, unmodifiable
		// set.
		if (ssids == null) {
			Set<String> tempssids = new HashSet<>();
			List<PlaceRefPoint> rfpoints = getRefpoints();
			if ((rfpoints != null) && (!rfpoints.isEmpty())) {
				for (PlaceRefPoint rp : rfpoints) {
					if (rp != null) {
						List<PlaceAp> prfaps = rp.getAplist();
						if ((prfaps != null) && (!prfaps.isEmpty())) {
							for (PlaceAp placeAp : prfaps) {
								if (placeAp != null) {
									String currssid = placeAp.getSsid();
									if (currssid != null && (currssid.length() > 0)) {
										tempssids.add(currssid);
									}
								}
							}
						}
					}
				}
			}
			this.ssids = Collections.unmodifiableSet(tempssids);
		}

		return this.ssids;
	}

	/**
	 * Returns the SSID of the most seen legal main access point of the reference points
	 * @return the SSID, or null if there is none
	 */
	public String getMainSsid(){
		// The scan runs only while nothing is cached. If no legal main access point exists, it
		// runs again on every call.
		if ((bestPlaceAccessPoint==null) && (refpoints!=null) && ((!refpoints.isEmpty()))){
			for (PlaceRefPoint rp : refpoints) {
				if (rp != null) {
					PlaceAp prfaps = rp.getMainPlaceAp();
					if ((prfaps!=null) && (prfaps.isLegalSsid())){
						// The highest getSeen wins. On a tie the first one found is kept.
						if ((bestPlaceAccessPoint==null) || (prfaps.getSeen() != null && (bestPlaceAccessPoint.getSeen() == null || bestPlaceAccessPoint.getSeen()<prfaps.getSeen()))){
							bestPlaceAccessPoint=prfaps;
						}
					}
				}
			}

		}
		return bestPlaceAccessPoint==null ? null : bestPlaceAccessPoint.getSsid();
	}


	
	/**
	 * Gets the envelope.
	 *
	 * @return the envelope
	 */
	public DBPolygon getEnvelope() {
		return envelope;
	}

	/**
	 * Sets the envelope.
	 *
	 * @param envelope
	 *            the new envelope
	 */
	public void setEnvelope(DBPolygon envelope) {
		this.envelope = envelope;
	}

	/**
	 * Gets the radius.
	 *
	 * @return the radius
	 */
	public int getRadius() {
		return radius;
	}

	/**
	 * Gets the work long visit count.
	 *
	 * @return the work long visit count
	 */
	public int getWorkLongVisitCount() {
		return workLongVisitCount;
	}

	/**
	 * Gets the home long visit count.
	 *
	 * @return the home long visit count
	 */
	public int getHomeLongVisitCount() {
		return homeLongVisitCount;
	}

	/**
	 * Sets the radius.
	 *
	 * @param radius
	 *            the new radius
	 */
	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Sets the home long visit count.
	 *
	 * @param homeLongVisitCount
	 *            the new home long visit count
	 */
	public void setHomeLongVisitCount(int homeLongVisitCount) {
		this.homeLongVisitCount = homeLongVisitCount;
	}

	/**
	 * Sets the work long visit count.
	 *
	 * @param workLongVisitCount
	 *            the new work long visit count
	 */
	public void setWorkLongVisitCount(int workLongVisitCount) {
		this.workLongVisitCount = workLongVisitCount;
	}

	/**
	 * Gets the stats.
	 * 
	 * @return the stats
	 */
	public ClusterStatistics getStats() {
		return stats;
	}

	/**
	 * Sets the stats.
	 * 
	 * @param stats
	 *            the new stats
	 */
	public void setStats(ClusterStatistics stats) {
		this.stats = stats;
	}

	/**
	 * Gets the discovery time.
	 * 
	 * @return the discovery time
	 */
	public long getDiscoveryTime() {
		return discoveryTime;
	}

	/**
	 * Sets the discovery time.
	 * 
	 * @param discoveryTime
	 *            the new discovery time
	 */
	public void setDiscoveryTime(long discoveryTime) {
		this.discoveryTime = discoveryTime;
	}

	/**
	 * Gets the semantic discovery time.
	 * 
	 * @return the semantic discovery time
	 */
	public long getSemanticDiscoveryTime() {
		return semanticDiscoveryTime;
	}

	/**
	 * Sets the semantic discovery time.
	 * 
	 * @param semanticDiscoveryTime
	 *            the new semantic discovery time
	 */
	public void setSemanticDiscoveryTime(long semanticDiscoveryTime) {
		this.semanticDiscoveryTime = semanticDiscoveryTime;
	}

	/**
	 * Gets the refpoints.
	 * 
	 * @return the refpoints
	 */
	public List<PlaceRefPoint> getRefpoints() {
		return refpoints;
	}

	/**
	 * Sets the refpoints.
	 * 
	 * @param refpoints
	 *            the new refpoints
	 */
	public void setRefpoints(List<PlaceRefPoint> refpoints) {
		this.refpoints = refpoints;
	}

	/**
	 * Sets the GMM data.
	 * 
	 * @param m
	 *            the new GMM data
	 */
	public void setGMMData(GMMData m) {
		this.gmmData = m;
	}

	/**
	 * Gets the gMM data.
	 * 
	 * @return the gMM data
	 */
	public GMMData getGMMData() {
		return this.gmmData;
	}

	/**
	 * Sets the osmOverpass place name
	 * @param name
	 */
    public void setOsmOverpassName(String name) {
       this.ovpName = name;
    }

	/**
	 * Gets the osmOverpass place name
	 * @return the osmOverpass place name
	 */
    public String getOsmOverpassName() {
       return this.ovpName;
    }

    @SuppressWarnings("unchecked")
	@Override
	public void initObjectFromMap(Map<String, Object> mapObj) {
		super.initObjectFromMap(mapObj);
		this.envelope = MapConversionUtils.getIMappable(mapObj, ENVELOPE_FEILD, DBPolygon.class);

		// Missing times, radius and visit counts default to 0.
		this.discoveryTime = MapConversionUtils.getLong(mapObj, DISCOVERY_TIME_FEILD, 0L);

		this.radius = MapConversionUtils.getInt(mapObj, RADIUS_FEILD, 0);

		this.homeLongVisitCount = MapConversionUtils.getInt(mapObj, HOME_LONG_VISIT_COUNT, 0);

		this.workLongVisitCount = MapConversionUtils.getInt(mapObj, WORK_LONG_VISIT_COUNT, 0);

		this.stats = MapConversionUtils.getIMappable(mapObj, STATS_FEILD, ClusterStatistics.class);

		this.semanticDiscoveryTime = MapConversionUtils.getLong(mapObj, SEMANTIC_TIME_FIELD, 0L);

		this.refpoints = MapConversionUtils.getCollection(mapObj, REF_POINT_LIST_FIELD, ArrayList.class,
				PlaceRefPoint.class);

		this.gmmData = MapConversionUtils.getIMappable(mapObj, GMM, GMMData.class);

		// tz and ovpName are cast directly; when absent they stay null.
		this.tz=(String)mapObj.get(TZ);

        this.ovpName=(String)mapObj.get(OSM_OVERPASS_NAME);
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> mapObj = super.objectToMap();
		// Null object fields are left out of the map, while radius, times and visit counts are
		// always written.
		if (envelope != null) {
			mapObj.put(ENVELOPE_FEILD, this.envelope.objectToMap());
		}
		mapObj.put(RADIUS_FEILD, radius);

		if (stats != null) {
			mapObj.put(STATS_FEILD, this.stats.objectToMap());
		}
		mapObj.put(DISCOVERY_TIME_FEILD, this.discoveryTime);

		mapObj.put(SEMANTIC_TIME_FIELD, this.semanticDiscoveryTime);

		if (refpoints != null) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (PlaceRefPoint refpoint : refpoints) {
				// Every refpoint entry must be non-null here.
				list.add(refpoint.objectToMap());
			}
			mapObj.put(REF_POINT_LIST_FIELD, list);
		}
		mapObj.put(HOME_LONG_VISIT_COUNT, homeLongVisitCount);

		mapObj.put(WORK_LONG_VISIT_COUNT, workLongVisitCount);

		if (gmmData != null) {
			mapObj.put(GMM, this.gmmData.objectToMap());
		}
		if (tz!=null){
			mapObj.put(TZ, this.tz);
		}

		if (ovpName!=null){
			mapObj.put(OSM_OVERPASS_NAME, this.ovpName);
		}
		return mapObj;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		if (!super.equals(obj))
			return false;
		DetectedPlace other = (DetectedPlace) obj;
		if (this.radius != other.radius)
			return false;
		if (this.discoveryTime != other.discoveryTime)
			return false;
		if (this.semanticDiscoveryTime != other.semanticDiscoveryTime)
			return false;
		if (this.homeLongVisitCount != other.homeLongVisitCount)
			return false;
		if (this.workLongVisitCount != other.workLongVisitCount)
			return false;
		// Only stored fields are compared; the transient caches never affect equality.
		if (this.envelope != null ? !this.envelope.equals(other.envelope) : other.envelope != null) {
			return false;
		}
		if (this.refpoints != null ? !this.refpoints.equals(other.refpoints) : other.refpoints != null) {
			return false;
		}
		if (this.gmmData != null ? !this.gmmData.equals(other.gmmData) : other.gmmData != null) {
			return false;
		}
		if (this.tz != null ? !this.tz.equals(other.tz) : other.tz != null) {
			return false;
		}
		if (this.stats != null ? !this.stats.equals(other.stats) : other.stats != null) {
			return false;
		}
		if (this.ovpName != null ? !this.ovpName.equals(other.ovpName) : other.ovpName != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {

		// This uses the same fields as equals(), so equal places hash alike.
		int result = super.hashCode();

		result = 31 * result + (envelope != null ? envelope.hashCode() : 0);

		result = 31 * result + radius;

		result = 31 * result + (stats != null ? stats.hashCode() : 0);

		// Long values are folded into an int the same way Long.hashCode does it.
		result = 31 * result + (int) (discoveryTime ^ (discoveryTime >>> 32));

		result = 31 * result + (int) (semanticDiscoveryTime ^ (semanticDiscoveryTime >>> 32));

		result = 31 * result + (refpoints != null ? refpoints.hashCode() : 0);

		result = 31 * result + homeLongVisitCount;

		result = 31 * result + workLongVisitCount;

		result = 31 * result + (gmmData != null ? gmmData.hashCode() : 0);

		result = 31 * result + (tz != null ? tz.hashCode() : 0);

	    result = 31 * result + (ovpName!= null ? ovpName.hashCode() : 0);
		
		return result;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("[").append("semanticTag=").append(this.semanticTag).append("objectId=").append(this.objectId)
				.append(", ").append("ovpName=").append(this.ovpName)
		           .append(", ").append("address=").append(this.address)
					.append(", ").append("]");

		return sb.toString();
	}

	public void setTz(String tz) {
		this.tz=tz;

	}
		public String getTz() {
			return tz;
		}
}
