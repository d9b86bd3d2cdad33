/*
 * Carries the outcome of a resolve request: lists of definite and plausible places, the echoed
 * request id and a result status, with map conversion in both directions. isValidResponse treats
 * only OK and REQUEST_FILTERED as success. objectToMap writes each place through its own
 * objectToMap and the status by enum name. initObjectFromMap rebuilds the places with
 * ResolvedPlaceV1.initObjectFromMap and the status with ResultStatus.valueOf.
 */
package com.intel.wearable.platform.timeiq.resolver.responses;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResolvedPlaceV1;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResultStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResolveResponseV1 implements IMappable
{
	private List<ResolvedPlaceV1> definiteResult;
	
	private List<ResolvedPlaceV1> plausibleResults;
	
	private String requestId;

    private ResultStatus status;

	public ResolveResponseV1() 
    {
	}
	
	/**
	 * Stores the given lists as they are, with no copy and no null check.
	 */
	public ResolveResponseV1(List<ResolvedPlaceV1> definiteResult,
			List<ResolvedPlaceV1> plausibleResults, String requestId, ResultStatus status) {
		super();
		this.requestId=requestId;
		this.definiteResult = definiteResult;
		this.plausibleResults = plausibleResults;
		this.status=status;
	}
	
	/**
	 * Starts with empty lists, so objectToMap can iterate them even when no places were found.
	 */
	public ResolveResponseV1(String requestId, ResultStatus status) {
		super();
		this.requestId = requestId;
		this.definiteResult = new ArrayList<>();
		this.plausibleResults = new ArrayList<>();
		this.status = status;
	}

	public List<ResolvedPlaceV1> getDefiniteResult() {
		return definiteResult;
	}

	public void setDefiniteResult(List<ResolvedPlaceV1> definiteResult) {
		this.definiteResult = definiteResult;
	}

	public List<ResolvedPlaceV1> getPlausibleResults() {
		return plausibleResults;
	}

	public void setPlausibleResults(List<ResolvedPlaceV1> plausibleResults) {
		this.plausibleResults = plausibleResults;
	}
	
	public String getRequestId() 
    {
		return requestId;
	}

	public void setRequestId(String requestId) 
    {
		this.requestId = requestId;
	}
	
	public ResultStatus getStatus()
    {
        return status;
    }
    
    public void setStatus(ResultStatus status)
    {
        this.status = status;
    }

    /**
     * A null status counts as invalid, as does every status other than the two named.
     */
    public boolean isValidResponse() {
        return (status != null && (status.equals(ResultStatus.OK) || status.equals(ResultStatus.REQUEST_FILTERED)));
    }

    /**
     * Starts from 1 and folds the same four fields that equals compares, so equal responses hash
     * equally.
     */
    @Override
	public int hashCode() 
    {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((definiteResult == null) ? 0 : definiteResult.hashCode());
		result = prime * result + ((plausibleResults == null) ? 0 : plausibleResults.hashCode());
		result = prime * result + ((requestId == null) ? 0 : requestId.hashCode());
		result = prime * result + ((status == null) ? 0 :  status.hashCode());
		return result;
	}

	
	@Override
	public boolean equals(Object obj) 
    {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ResolveResponseV1 other = (ResolveResponseV1) obj;
		if (definiteResult == null) {
			if (other.definiteResult != null)
				return false;
		} else if (!definiteResult.equals(other.definiteResult))
			return false;
		if (plausibleResults == null) {
			if (other.plausibleResults != null)
				return false;
		} else if (!plausibleResults.equals(other.plausibleResults))
			return false;
		if (requestId == null) {
			if (other.requestId != null)
				return false;
		} else if (!requestId.equals(other.requestId))
			return false;
		// Uses identity, which is sufficient because the status is an enum constant.
		if (status != other.status)
	    	return false;
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void initObjectFromMap(Map<String, Object> map)
    {
        if (map!=null)
        {
            // requestId is overwritten with null when the key is missing, while status keeps its
            // old value in that case.
            requestId = (String)map.get("requestId");

            String sts = (String)map.get("status");
            if (sts != null)
            {
                status = ResultStatus.valueOf(sts);
            }

            // Both "definiteResult" and "plausibleResults" must map to lists, because each is
            // iterated directly. An empty list yields an empty result list.
            List<Map<String,Object>> result = (List<Map<String,Object>>) map.get("definiteResult");
            // A fresh list replaces any earlier contents rather than appending to them.
            definiteResult = new ArrayList<ResolvedPlaceV1>();
            for (Map<String,Object> m : result)
            {
                ResolvedPlaceV1 r1 = new ResolvedPlaceV1();
                r1.initObjectFromMap(m);
                definiteResult.add(r1);
            }

            result = (List<Map<String,Object>>) map.get("plausibleResults");
            plausibleResults = new ArrayList<ResolvedPlaceV1>();
            for (Map<String,Object> m : result)
            {
                ResolvedPlaceV1 r1 = new ResolvedPlaceV1();
                r1.initObjectFromMap(m);
                plausibleResults.add(r1);
            }
        }
	}


	@Override
	public Map<String, Object> objectToMap()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("requestId", requestId);
        // Expects status and both lists to be non-null, since each is dereferenced directly; the
        // two-argument constructor provides empty lists for this.
        map.put("status", status.name());

        // Each place becomes its own nested map, in list order, matching what initObjectFromMap
        // expects.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (ResolvedPlaceV1 r1 : definiteResult)
        {
            result.add(r1.objectToMap());
        }
        map.put("definiteResult", result);

        result = new ArrayList<Map<String, Object>>();
        for (ResolvedPlaceV1 r1 : plausibleResults)
        {
            result.add(r1.objectToMap());
        }
        map.put("plausibleResults", result);

		return map;
	}

}
