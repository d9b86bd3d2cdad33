/*
 * Holds a resolve request and converts it to and from a plain string-keyed map. The request
 * carries a free-text expression, search center, result cap, user and request ids, an optional
 * calendar event, flow and meeting-resolver types, and allowed content kinds. objectToMap writes
 * enums by name, the coordinate and calendar event as nested maps, and allowed contents as a list
 * of names; initObjectFromMap reverses this with valueOf and the nested types' own
 * initObjectFromMap. Both argument constructors stamp the current time and the default time zone's
 * display name. HTTP headers count toward equality and hashing but are never written to the map.
 */
package com.intel.wearable.platform.timeiq.resolver.requests;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.calendar.UniqueCalendarEvent;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.AllowedContent;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.FlowType;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.MeetingResolverType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResolveRequestV1 implements IMappable , ICloudRequest
{
    private String expression;

    private TSOCoordinate centerLatLong; //center of geo coordinates for search

    /**
     * Boxed, so null means no cap was given; a map value is narrowed to short when read.
     */
    private Short maxNumberOfResults;

    /**
     * Set only through setHttpHeader, and left out of objectToMap, so it does not survive a map
     * round trip.
     */
    private Map<String, String> httpHeaders;

    private FlowType flowType;

    private MeetingResolverType meetingResolverType;

    private List<AllowedContent> allowedContents;

    private String userId;
    
    private String requestId;

    private UniqueCalendarEvent calendarEvent;
    /**
     * Holds a display name from TimeZone.getDisplayName, not a zone ID.
     */
    private String timeZone;
    /**
     * Boxed so a default-constructed request can hold null; getTimeStamp reports that case as 0.
     */
    private Long timeStamp;
    
	/**
	 * Leaves every field null, for use before initObjectFromMap or the setters.
	 */
	public ResolveRequestV1() 
    {
	}



	public ResolveRequestV1(String expression,
                          TSOCoordinate centerLatLong,
                          Short maxNumberOfResults,
                          String userId,
                          FlowType flowType)
    {
        this.expression = expression;
        this.centerLatLong = centerLatLong;
        this.maxNumberOfResults = maxNumberOfResults;
        this.userId = userId;
        this.flowType =flowType;
        this.timeStamp =System.currentTimeMillis();
        // Uses the default zone's long name in the default locale, such as a phrase like "Central
        // European Time" rather than an ID like "Europe/Paris".
        this.timeZone=Calendar.getInstance().getTimeZone().getDisplayName();
    }

    /**
     * Also sets requestId and calendarEvent; meetingResolverType and allowedContents stay null in
     * both argument constructors and must be set separately.
     */
    public ResolveRequestV1(String expression,
                            TSOCoordinate centerLatLong,
                            Short maxNumberOfResults,
                            String userId,
                            String requestId,
                            UniqueCalendarEvent calendarEvent,
                            FlowType flowType)
    {
        this.expression = expression;
        this.centerLatLong = centerLatLong;
        this.maxNumberOfResults = maxNumberOfResults;
        this.userId = userId;
        this.requestId = requestId;
        this.calendarEvent = calendarEvent;
        this.flowType =flowType;
        this.timeStamp =System.currentTimeMillis();
        this.timeZone=Calendar.getInstance().getTimeZone().getDisplayName();
    }


	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public TSOCoordinate getCenterLatLong() {
		return centerLatLong;
	}

	public void setCenterLatLong(TSOCoordinate centerLatLong) {
		this.centerLatLong = centerLatLong;
	}

	public Short getMaxNumberOfResults() {
		return maxNumberOfResults;
	}

	public void setMaxNumberOfResults(Short maxNumberOfResults) {
		this.maxNumberOfResults = maxNumberOfResults;
	}

	@Override
    public String getUserId()
    {
        return userId;
    }

    @Override
    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public void setRequestId(String requestId)
    {
        this.requestId = requestId;
    }

    public UniqueCalendarEvent getCalendarEvent()
    {
        return calendarEvent;
    }

    public void setCalendarEvent(UniqueCalendarEvent calendarEvent)
    {
        this.calendarEvent = calendarEvent;
    }

    public FlowType getFlowType()
    {
        return flowType;
    }

    public void setFlowType(FlowType flowType)
    {
        this.flowType = flowType;
    }

    public MeetingResolverType getMeetingResolverType()
    {
        return meetingResolverType;
    }

    public void setMeetingResolverType(MeetingResolverType meetingResolverType)
    {
        this.meetingResolverType = meetingResolverType;
    }

    public String getTimeZone()
    {
        return timeZone;
    }
    
    public void setTimeZone(String timeZone)
    {
        this.timeZone = timeZone;
    }
    
    /**
     * Returns 0 when timeStamp is null, for example after the no-arg constructor and a map without
     * a "timeStamp" key.
     */
    public long getTimeStamp()
    {
        return timeStamp != null ? timeStamp : 0L;
    }
    
    /**
     * Takes a primitive, so the field cannot be reset to null through this setter.
     */
    public void setTimeStamp(long timeStamp)
    {
        this.timeStamp = timeStamp;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void initObjectFromMap(Map<String, Object> map)
    {
        // A null map leaves the object untouched.
        if (map!=null)
        {
            // expression, userId, requestId and timeZone are assigned unconditionally, so a
            // missing key overwrites them with null. The other fields keep their previous value
            // when their key is absent.
            expression = (String)map.get("expression");
            // Any non-map value under this key throws ClassCastException.
            Map gp = (Map<String, Object>) map.get("centerLatLong");
            if (gp != null)
            {
                centerLatLong = new TSOCoordinate();
                centerLatLong.initObjectFromMap(gp);
            }

            // Number accepts Integer, Long or Double, whichever a parser produced. shortValue
            // narrows it, so 70000 becomes 4464 (70000 - 65536) and 3.9 becomes 3.
            Number num = (Number)map.get("maxNumberOfResults");
            if (num!=null)
            {
                maxNumberOfResults = num.shortValue();
            }

            userId = (String)map.get("userId");

            requestId = (String)map.get("requestId");

            // Reuses gp for the nested calendar event map.
            gp = (Map<String, Object>) map.get("calendarEvent");
            if (gp != null)
            {
                calendarEvent = new UniqueCalendarEvent();
                calendarEvent.initObjectFromMap(gp);
            }

            String ft = (String)map.get("flowType");
            if (ft != null)
            {
                // valueOf is case-sensitive and throws IllegalArgumentException for a name with no
                // matching FlowType constant.
                flowType = FlowType.valueOf(ft);
            }

            ft = (String)map.get("meetingResolverType");
            if (ft != null)
            {
                meetingResolverType = MeetingResolverType.valueOf(ft);
            }

            timeZone = (String)map.get("timeZone");
            
            // Read as Number for the same reason as maxNumberOfResults; longValue keeps whole
            // millisecond values intact.
            Number timeStampNum = (Number)map.get("timeStamp");
            if (timeStampNum!=null)
            {
                timeStamp = timeStampNum.longValue();
            }
            // Elements are taken as Object and turned into strings, so each must spell an
            // AllowedContent constant name exactly.
            List<String> contentsStr = (List<String>) map.get("allowedContents");
            if (contentsStr!=null){
                // Replaces any previous list. An empty list in the map yields an empty list, not
                // null.
                allowedContents = new ArrayList<>();
                for (Object contentStr : contentsStr) {
                    String ctn = contentStr.toString();
                    if (ctn!=null){
                        allowedContents.add(AllowedContent.valueOf(ctn));
                    }
                }

            }
        }
        
    }

    @Override
    public Map<String, Object> objectToMap()
    {
        // Uses the same keys that initObjectFromMap reads, so a request round-trips through the
        // map except for httpHeaders.
        Map<String,Object> map = new HashMap<>();
        // expression, maxNumberOfResults, userId, requestId, timeZone and timeStamp are always
        // written, even as null values. The nested objects, enums and allowed contents are written
        // only when non-null.
        map.put("expression", expression);
        if (centerLatLong!=null)
        {
            map.put("centerLatLong", centerLatLong.objectToMap());
        }
        // Stored as a boxed Short; reading it back goes through Number.shortValue, so the value is
        // preserved.
        map.put("maxNumberOfResults", maxNumberOfResults);
        map.put("userId", userId);
        map.put("requestId", requestId);
        if (calendarEvent != null)
        {
            map.put("calendarEvent", calendarEvent.objectToMap());
        }
        if (flowType != null) {
            map.put("flowType", flowType.name());
        }
        if (meetingResolverType != null) {
            map.put("meetingResolverType", meetingResolverType.name());
        }
        map.put("timeZone", timeZone);
        // May be null after the no-arg constructor; reading that map back leaves timeStamp null,
        // which getTimeStamp reports as 0.
        map.put("timeStamp", timeStamp);


        // When null, the key is omitted and a later read leaves allowedContents null. A non-null
        // empty list is written as an empty list of names.
        if (allowedContents!=null){
            List<String> contentsStr = new ArrayList<String>();
            for (AllowedContent content : allowedContents) {
                contentsStr.add(content.name());
            }

            map.put("allowedContents", contentsStr);
        }

        return map;
    }
    /**
     * Compares all twelve fields, including httpHeaders and timeStamp, so two requests built a
     * millisecond apart are unequal. Enums are compared by identity.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ResolveRequestV1 that = (ResolveRequestV1) o;

        if (expression != null ? !expression.equals(that.expression) : that.expression != null)
        {
            return false;
        }
        if (centerLatLong != null ? !centerLatLong.equals(that.centerLatLong) : that.centerLatLong != null)
        {
            return false;
        }
        if (maxNumberOfResults != null ? !maxNumberOfResults.equals(that.maxNumberOfResults) : that.maxNumberOfResults != null)
        {
            return false;
        }
        if (userId != null ? !userId.equals(that.userId) : that.userId != null)
        {
            return false;
        }
        if (requestId != null ? !requestId.equals(that.requestId) : that.requestId != null)
        {
            return false;
        }
        if (calendarEvent != null ? !calendarEvent.equals(that.calendarEvent) : that.calendarEvent != null)
        {
            return false;
        }
        if (flowType != that.flowType)
        {
            return false;
        }
        if (meetingResolverType != that.meetingResolverType)
        {
            return false;
        }
        if (timeZone != null ? !timeZone.equals(that.timeZone) : that.timeZone != null)
        {
            return false;
        }
        if (timeStamp != null ? !timeStamp.equals(that.timeStamp) : that.timeStamp != null)
        {
            return false;
        }
        if (httpHeaders != null ? !httpHeaders.equals(that.httpHeaders) : that.httpHeaders != null)
        {
            return false;
        }
        return allowedContents != null ? allowedContents.equals(that.allowedContents) : that.allowedContents == null;

    }

    /**
     * Folds the same twelve fields as equals with the usual multiply-by-31 chain, so equal
     * requests hash equally. A request with every field null hashes to 0.
     */
    @Override
    public int hashCode()
    {
        int result = expression != null ? expression.hashCode() : 0;
        result = 31 * result + (centerLatLong != null ? centerLatLong.hashCode() : 0);
        result = 31 * result + (maxNumberOfResults != null ? maxNumberOfResults.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (requestId != null ? requestId.hashCode() : 0);
        result = 31 * result + (calendarEvent != null ? calendarEvent.hashCode() : 0);
        result = 31 * result + (flowType != null ? flowType.hashCode() : 0);
        result = 31 * result + (meetingResolverType != null ? meetingResolverType.hashCode() : 0);
        result = 31 * result + (timeZone != null ? timeZone.hashCode() : 0);
        result = 31 * result + (timeStamp != null ? timeStamp.hashCode() : 0);
        result = 31 * result + (httpHeaders != null ? httpHeaders.hashCode() : 0);
        result = 31 * result + (allowedContents != null ? allowedContents.hashCode() : 0);
        return result;
    }

    /**
     * Includes httpHeaders, so any header values end up in log output that uses this string.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("ResolveRequestV1{");
        sb.append("expression='").append(expression).append('\'');
        sb.append(", centerLatLong=").append(centerLatLong);
        sb.append(", maxNumberOfResults=").append(maxNumberOfResults);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", requestId='").append(requestId).append('\'');
        sb.append(", calendarEvent=").append(calendarEvent);
        sb.append(", flowType=").append(flowType);
        sb.append(", meetingResolverType=").append(meetingResolverType);
        sb.append(", timeZone='").append(timeZone).append('\'');
        sb.append(", timeStamp=").append(timeStamp);
        sb.append(", httpHeaders=").append(httpHeaders);
        sb.append(", allowedContents=").append(allowedContents);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns the stored map itself, so changes by the caller affect this request.
     */
    @Override
    public Map<String, String> getHttpHeader()
    {
        return httpHeaders;
    }

    @Override
    public void setHttpHeader(Map<String, String> httpHeaders)
    {
        this.httpHeaders = httpHeaders;
    }

    public List<AllowedContent> getAllowedContents() {
        return allowedContents;
    }

    public void setAllowedContents(List<AllowedContent> allowedContents) {
        this.allowedContents = allowedContents;
    }
}
