/*
 * Stores a set of reported visits with the time the snapshot was taken, and converts to and from a
 * map under the short keys "st" and "rv" on top of the base object's own fields.
 * VipStatePersistence reads getReportedVisits from a persisted and a current instance to decide
 * whether to write. Equality and hashing combine the base class result, the snapshot time and the
 * set.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.places.modules.persistence.ITSOPersistentObject;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.VisitedPlaceWithVipState;
import com.intel.wearable.platform.timeiq.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Snapshot of the visits reported by the module and the time it was taken.
 */
public class VisitInPlaceModuleState extends ATSOBaseDBObject implements ITSOPersistentObject
{
	/**
	 * These keys must match between objectToMap and initObjectFromMap.
	 */
	private static final String SNAPSHOT_TIME_FIELD_NAME = "st";
	private static final String REPORTED_VISITS_FIELD_NAME = "rv";
	
	private Set <VisitedPlaceWithVipState>  rv;
	private long st;
	
	public VisitInPlaceModuleState() {
		super();
	}
	
	/**
	 * @param rv is the reported visits
	 * @param st is the snapshot time of the module state
	 */
	public VisitInPlaceModuleState(Set<VisitedPlaceWithVipState> rv, long st) {
		super();
		this.rv = rv;
		this.st = st;
	}
	
    @Override
    public boolean equals(final Object otherObj)
    {
        if (this == otherObj)
        {
            return true;
        }
        // The base class fields must be equal as well.
        if (!(otherObj instanceof VisitInPlaceModuleState) || !super.equals(otherObj))
        {
            return false;
        }
        
        VisitInPlaceModuleState other = (VisitInPlaceModuleState) otherObj;

        boolean isEqual = (this.st == other.st);
        // A null set and a non-null set are never equal; two null sets are equal when the times
        // match.
        if (rv != null)
        {
        	isEqual = isEqual && rv.equals(other.rv);
        }
        else
        {
        	isEqual = isEqual && (other.rv == null);
        }

        return isEqual;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (rv != null ? rv.hashCode() : 0);
        // Folds the 64-bit time into an int by XOR of its high and low halves, the same folding
        // Long.hashCode uses.
        result = 31 * result + ((int) (this.st ^ (this.st >>> 32)));

        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Prints the raw time followed by its ISO form in parentheses.
        sb.append("st=").append(st).append(" (").append(TimeUtils.convertLongToISOTime(st)).append(")").append(", rv=");
        if (rv == null)
        {
            sb.append(rv);
        }
        else if (rv.isEmpty())
        {
            sb.append("[]");
        }
        else
        {
        	sb.append("[");
            // Declared as VisitedPlace, which the assignment from the iterator requires
            // VisitedPlaceWithVipState to extend.
            VisitedPlace vp;
            
            Iterator<VisitedPlaceWithVipState> iterator = rv.iterator();
            vp = iterator.next();
            sb.append(vp == null ? "null" : vp.toString());
            while (iterator.hasNext())
            {
            	vp = iterator.next();
                sb.append(", ").append(vp == null ? "null" : vp.toString());
            }
            sb.append("]");
        }

        return sb.toString();
    }

    /**
     * the time of the snapshot 
     * @param st time of the snapshot
     * @return this state 
     */
	public VisitInPlaceModuleState setSnapshotTime(long st) {
		this.st = st;
		return this;
	}
	
	/**
	 * @return the time of the snapshot
	 */
	@Override
	public long getSnapshotTime()
	{
		return st;
	}

	
	/**
	 * 
	 * @return the a list of reported visits on the snapshot
	 */
	public Set <VisitedPlaceWithVipState>  getReportedVisits()
	{
		return rv;
	}
	
	/**
	 * 
	 * @param rv the list of visits reported the last time, can be null if no visits were reported
	 */
	public VisitInPlaceModuleState setReportedVisits(Set <VisitedPlaceWithVipState>  rv)
	{
		this.rv = rv;
		return this;
	}
	  
    @Override
    public void initObjectFromMap(Map<String, Object> map)
    {
    	// A null map leaves the object unchanged.
    	if (map!=null)
    	{
	        super.initObjectFromMap(map);
	        st = MapConversionUtils.getLong(map, SNAPSHOT_TIME_FIELD_NAME);
		    VisitedPlaceWithVipState[] placessArr = MapConversionUtils.getArray(map, REPORTED_VISITS_FIELD_NAME, VisitedPlaceWithVipState.class);
			// The array becomes a HashSet, so entries equal under the element's equals collapse to
			// one, and iteration order is not the stored order.
			Set<VisitedPlaceWithVipState> arrayAsList = new HashSet<>(Arrays.asList(placessArr));
			rv = arrayAsList;
    	}

    }

    @Override
    public Map<String, Object> objectToMap()
    {
        Map<String, Object> map = super.objectToMap();
        // A null set writes no "rv" key, while the snapshot time is always written.
        if (rv != null)
        {
        	// each visit is stored as its own map
        	List<Map<String, Object>> rvJSON = new ArrayList(rv.size());
        	for (VisitedPlace vp : rv)
        	{
        		// Each element writes its own map through its objectToMap.
        		Map<String, Object> vpJSON = vp.objectToMap();
        		rvJSON.add(vpJSON); 
        	}
        	map.put(REPORTED_VISITS_FIELD_NAME,rvJSON);
        }
	    map.put(SNAPSHOT_TIME_FIELD_NAME, st);

	    return map;
    }

}
