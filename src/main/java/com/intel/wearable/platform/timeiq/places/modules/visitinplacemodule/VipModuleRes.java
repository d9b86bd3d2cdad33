/*
 * Holds one visit result for a place: start and end times, the ids of the manual or detected place
 * it matched, a type and semantic label, a center coordinate, a timezone and the highest
 * confidence seen. A caller builds it from an object id and start time, then calls findPlaceType
 * to fill type, description, center and timezone from lists of manual and detected places. It may
 * later raise the confidence with updateConfidence and set the end. The result leaves as a CSV
 * row, as a VipMongoEntry, or as a map through objectToMap, which initObjectFromMap reads back,
 * and compareTo orders results by start time, then by place ids and type.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.places.modules.datatypes.VipMongoEntry;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class VipModuleRes implements IMappable, Comparable<VipModuleRes>
{
    /**
     * The pattern puts a literal space between date and time and keeps milliseconds; setTimezone
     * builds per-instance formatters from the same pattern.
     */
    private static final String DATE_FORMAT             = "yyyy-MM-dd' 'HH:mm:ss.SSS";
    /**
     * Shared by all instances and never given a timezone, so it formats in the JVM default
     * timezone; getDateFormat falls back to it whenever no per-instance formatter exists.
     */
    private static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT);
    private long   start;
    private long   end;
    /**
     * Set to "M" or "D" by findPlaceType depending on which list matched, and stays "unknown" when
     * neither matches.
     */
    private String type        = "unknown"; // D/M
    private String semantic    = "unknown";
    private String manualPlaceId;
    private String detectedPlaceId;
    private String interactionId;
    private String description;
    private String timezone;
    private String objectId;
    private Coord  center;
    private VisitedPlaceConfidence maxConfidence;
    /**
     * Transient, so it is not part of the mapped form; only setTimezone creates it, and null means
     * the shared default formatter is used.
     */
    private transient SimpleDateFormat dateFormat;

    /**
     * Type and semantic keep their "unknown" defaults and end stays 0 until findPlaceType and
     * setEnd run.
     */
    public VipModuleRes(String objectId, long startTime, String mid, String did, String interactionId, VisitedPlaceConfidence maxConfidence)
    {
        this.objectId = objectId;
        this.start = startTime;
        manualPlaceId = mid;
        detectedPlaceId = did;
        this.interactionId = interactionId;
        this.maxConfidence = maxConfidence;
    }

    public void setCenter(Coord center)
    {
        this.center = center;
    }

    public String getObjectId()
    {
        return objectId;
    }

    public long getStart()
    {
        return start;
    }

    public long getEnd()
    {
        return end;
    }

    public void setEnd(long end)
    {
        this.end = end;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("VipModuleRes{");
        sb.append("objectId='").append(objectId).append('\'');
        sb.append(", start=").append(start);
        sb.append(", end=").append(end);
        sb.append(", type='").append(type).append('\'');
        sb.append(", semantic='").append(semantic).append('\'');
        sb.append(", manualPlaceId='").append(manualPlaceId).append('\'');
        sb.append(", detectedPlaceId='").append(detectedPlaceId).append('\'');
        sb.append(", interactionId='").append(interactionId).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", timezone='").append(timezone).append('\'');
        sb.append(", center=").append(center);
        sb.append('}');
        return sb.toString();
    }

    public static String csvHeader()
    {
        return "type, startTime, endTime, name, detectedId, center_lat, center_lon\n";
    }

    /**
     * Times are formatted with the same formatter getStartISO uses; a null center or description
     * prints as the text "null".
     */
    public String getAsCsv()
    {
        SimpleDateFormat f = getDateFormat();
        return String.format("%s, %s, %s, %s, %s, %s\n",
                type, f.format(start), f.format(end), description, detectedPlaceId, center == null ? null : center.toString());
    }

    public VipMongoEntry getAsMongoEntry()
    {
        // Only the times, interaction id, center, type, semantic, object id and timezone go into
        // the entry, and the center is converted from Coord to a TSOCoordinate of latitude and
        // longitude.
        return new VipMongoEntry(start, end, interactionId, center == null ? null : new TSOCoordinate(center.getLatitude(), center.getLongitude()), type, semantic, objectId, timezone);
    }

    /**
     * Manual places are searched first by object id. A match sets type "M", takes the description
     * and center from the manual place and, if no timezone is stored yet, borrows the timezone of
     * its detected place from allDetectedPlacesMap. Detected places are searched only when no
     * center was found, so a manual match whose center is null still lets a detected match
     * overwrite the type with "D". The stored center changes only when a match supplies one. The
     * timezone field is assigned directly rather than through setTimezone, so date formatting is
     * not changed.
     */
    public void findPlaceType(List<DetectedPlace> detectedPlaces, List<ManualPlace> manualPlaces, Map<String, DetectedPlace> allDetectedPlacesMap)
    {
        Coord c = null;
        for (ManualPlace place : manualPlaces)
        {
            if (place.getObjectId().equals(getObjectId()))
            {
                type = "M";
                semantic = place.getPlaceDescription();
                manualPlaceId = getObjectId();
                description = place.getPlaceDescription();
                c = place.getCenter();

                // A timezone already stored wins; the lookup only fills an empty one.
                if (timezone == null || timezone.isEmpty())
                {
                    String dplaceId = place.getDetectedPlaceId();
                    DetectedPlace dplace = null;
                    if (allDetectedPlacesMap != null && !allDetectedPlacesMap.isEmpty())
                    {
                        if (dplaceId != null)
                        {
                            dplace = allDetectedPlacesMap.get(dplaceId);
                        }

                        // Falls back to the candidate detected id when the primary id is null or
                        // not in the map; e.g. a manual place whose detected id is absent from the
                        // map but whose candidate id is present takes the candidate's timezone.
                        if (dplace == null)
                        {
                            dplaceId = place.getCandidateDetectedPlaceId();
                            dplace = allDetectedPlacesMap.get(dplaceId);
                        }
                    }

                    if (dplace != null)
                    {
                        timezone = dplace.getTz();
                    }
                }

                break;
            }
        }
        if (c == null)
        {
            for (DetectedPlace place : detectedPlaces)
            {
                if (place.getObjectId().equals(getObjectId()))
                {
                    type = "D";
                    semantic = place.getSemanticTag().name();
                    detectedPlaceId = getObjectId();
                    // The semantic string is always the tag name, but the description is left null
                    // for the unknown tag, so the CSV row and callers see no label.
                    description = place.getSemanticTag() != SemanticTag.PLACE_SEMATIC_UNKOWN ? semantic : null;
                    c = place.getCenter();

                    if (timezone == null || timezone.isEmpty())
                    {
                        timezone = place.getTz();
                    }

                    break;
                }
            }
        }
        if (c != null)
        {
            this.center = c;
        }
    }

    public String getSemantic()
    {
        return semantic;
    }

    public String getDetectedPlaceId()
    {
        return detectedPlaceId;
    }

    public String getManualPlaceId()
    {
        return manualPlaceId;
    }

    public String getDescription()
    {
        return description;
    }

    public String getInteractionId()
    {
        return interactionId;
    }

    public Coord getCenter()
    {
        return center;
    }

    /**
     * A null tz drops the per-instance formatter, so formatting returns to the shared default. A
     * new formatter is built only when tz differs from the stored timezone string: calling twice
     * with the same value keeps the first formatter, and a timezone already stored by
     * findPlaceType or initObjectFromMap does not lead to a formatter being built.
     */
    public void setTimezone(String tz)
    {
        if (tz == null)
        {
            dateFormat = null;
        }
        else if (timezone == null || !timezone.equals(tz))
        {
            dateFormat = new SimpleDateFormat(DATE_FORMAT);
            dateFormat.setTimeZone(TimeZone.getTimeZone(tz));
        }

        this.timezone = tz;
    }

    private SimpleDateFormat getDateFormat()
    {
        return dateFormat == null ? DEFAULT_DATE_FORMAT : dateFormat;
    }

    public String getStartISO()
    {
        return getDateFormat().format(start);
    }

    public String getEndISO()
    {
        return getDateFormat().format(end);
    }

    public String getType()
    {
        return type;
    }

    public String getTimezone()
    {
        return timezone;
    }

    public VisitedPlaceConfidence getMaxConfidence()
    {
        return maxConfidence;
    }

    /**
     * Keeps the higher of the stored and the given confidence by enum ordinal, that is by
     * declaration order in VisitedPlaceConfidence; a lower or equal value is ignored, and a null
     * stored value is replaced by whatever is passed.
     */
    public void updateConfidence(VisitedPlaceConfidence maxConfidence)
    {
        if (this.maxConfidence == null)
        {
            this.maxConfidence = maxConfidence;
        }
        else if (maxConfidence.ordinal() > this.maxConfidence.ordinal())
        {
            this.maxConfidence = maxConfidence;
        }
    }

    public void setStart(long start)
    {
        this.start = start;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map)
    {
        // Every field is overwritten: keys missing from the map leave string fields null, so type
        // and semantic lose their "unknown" defaults, and the formatter is not rebuilt.
        objectId = (String) map.get("objectId");
        start = MapConversionUtils.getLong(map, "start");
        end = MapConversionUtils.getLong(map, "end");
        type = (String) map.get("type");
        semantic = (String) map.get("semantic");
        manualPlaceId = (String) map.get("manualPlaceId");
        detectedPlaceId = (String) map.get("detectedPlaceId");
        interactionId = (String) map.get("interactionId");
        description = (String) map.get("description");
        timezone = (String) map.get("timezone");
        center = MapConversionUtils.getIMappable(map, "center", Coord.class);
        // Stored by enum name in objectToMap; a missing key yields null.
        maxConfidence = MapConversionUtils.getEnumOrDefault(map, "maxConfidence", null, VisitedPlaceConfidence.class);
    }

    @Override
    public Map<String, Object> objectToMap()
    {
        // Null fields are left out rather than stored as null values, so initObjectFromMap sees
        // them as missing keys; start and end are always written.
        Map<String, Object> map = new HashMap<>();
        if (objectId != null)
        {
            map.put("objectId", objectId);
        }
        map.put("start", start);
        map.put("end", end);
        if (type != null)
        {
            map.put("type", type);
        }
        if (semantic != null)
        {
            map.put("semantic", semantic);
        }
        if (manualPlaceId != null)
        {
            map.put("manualPlaceId", manualPlaceId);
        }
        if (detectedPlaceId != null)
        {
            map.put("detectedPlaceId", detectedPlaceId);
        }
        if (interactionId != null)
        {
            map.put("interactionId", interactionId);
        }
        if (description != null)
        {
            map.put("description", description);
        }
        if (timezone != null)
        {
            map.put("timezone", timezone);
        }
        if (center != null)
        {
            map.put("center", center.objectToMap());
        }
        if (maxConfidence != null)
        {
            map.put("maxConfidence", maxConfidence.name());
        }

        return map;
    }

    @Override
    public int compareTo(VipModuleRes o)
    {
        // by start time, then detected id (nulls last), then type, then manual id (nulls last)
        int res = Long.compare(this.getStart(), o.getStart());
        // Equal start times fall through to the tie-breakers; e.g. of two results with the same
        // start where only one has a detected id, the one with an id sorts first.
        if (res == 0)
        {
            String myDid = getDetectedPlaceId();
            String oDid = o.getDetectedPlaceId();
            if (myDid == null && oDid == null)
            {
                res = 0;
            }
            else if (myDid == null && oDid != null)
            {
                res = 1;
            }
            else if (myDid != null && oDid == null)
            {
                res = -1;
            }
            else
            {
                res = this.getDetectedPlaceId().compareTo(o.getDetectedPlaceId());

                if (res == 0)
                {
                    // Reached only when both have the same non-null detected id.
                    res = this.getType().compareTo(o.getType());

                    if (res == 0)
                    {
                        String myMid = getManualPlaceId();
                        String oMid = o.getManualPlaceId();
                        if (myMid == null && oMid == null)
                        {
                            res = 0;
                        }
                        else if (myMid == null && oMid != null)
                        {
                            res = 1;
                        }
                        else if (myMid != null && oMid == null)
                        {
                            res = -1;
                        }
                        else
                        {
                            res = myMid.compareTo(oMid);
                        }
                    }
                }
            }
        }
        return res;
    }
}
