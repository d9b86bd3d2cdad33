/*
 * Carries one remote audit log entry and converts it to and from a string-keyed map through
 * IMappable. The entry holds a timestamp with its formatted text, a tag, the message, version
 * strings and an optional stack trace. The stack trace is flattened to text at construction. The
 * containsException flag decides whether the exception entry is written to the map or read back
 * from it, so both directions depend on that flag.
 */
package com.intel.wearable.platform.timeiq.common.logger.audit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class TSOLogRemoteAuditObj implements IMappable
{
    private long time;
    private String timeAsString;
    private String version;
    private String tag;
    private String log;
    private String exception;
    private boolean containsException;
    private String appVersion;
    private String os;

    /**
     * Builds an entry without an exception, leaving exception null; timeAsString is formatted from
     * time once, here.
     */
    public TSOLogRemoteAuditObj(long time, String tag, String log, String version, String appVersion, String OSversion)
    {
        this.time = time;
        this.timeAsString = PlacesTimeFormatUtil.convertTimeStampToDateString(time);
        this.version = version;
        this.tag = tag;
        this.log = log;
        this.containsException = false;
        this.appVersion = appVersion;
        this.os = OSversion;
    }

    public TSOLogRemoteAuditObj(long time, String tag, String log, String version, String appVersion, String OSversion, Throwable t)
    {
        this.time = time;
        this.timeAsString = PlacesTimeFormatUtil.convertTimeStampToDateString(time);
        this.version = version;
        this.tag = tag;
        this.log = log;
        this.appVersion = appVersion;
        this.os = OSversion;
        // A null Throwable leaves the object in the same state as the six-argument constructor
        // does.
        if (t != null)
        {
            this.containsException = true;
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // printStackTrace writes the full trace, including any cause chain, into the
            // StringWriter, so the map carries plain text and not the Throwable.
            t.printStackTrace(pw);
            String sStackTrace = sw.toString(); // stack trace as a string
            exception = "" + sStackTrace;
        }
        else
        {
            this.containsException = false;
        }

    }

    @Override
    public void initObjectFromMap(Map<String, Object> map)
    {
        this.tag = (String) map.get("tag");
        this.log = (String) map.get("log");
        this.timeAsString = (String) map.get("timeAsString");
        this.version = (String) map.get("version");
        // containsException must be present in the map, because unboxing a missing Boolean throws
        // NullPointerException; it is read before the exception entry, which depends on it.
        this.containsException = (Boolean) map.get("containsException");
        this.appVersion = (String) map.get("appVersion");
        this.os = (String) map.get("os");
        // Reading it as a Number accepts maps decoded with Integer or Double values. With no
        // entry, time keeps its current value, and timeAsString is taken from the map as is rather
        // than recomputed from time.
        Number lTime = (Number) map.get("time");
        if (lTime != null)
        {
            this.time = lTime.longValue();
        }
        if (containsException)
        {
            this.exception = (String) map.get("exception");
        }
    }

    @Override
    public Map<String, Object> objectToMap()
    {
        Map<String, Object> map = new HashMap<>();
        map.put("time", this.time);
        map.put("timeAsString", this.timeAsString);
        map.put("version", this.version);
        map.put("tag", this.tag);
        map.put("log", this.log);
        map.put("containsException", this.containsException);
        map.put("appVersion", this.appVersion);
        map.put("os", this.os);

        // The exception key is left out completely when there is no trace, which matches the
        // guarded read in initObjectFromMap.
        if (containsException)
        {
            map.put("exception", this.exception);
        }

        return map;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("TSOLogRemoteAuditObj{");
        sb.append("time=").append(time);
        sb.append(", timeAsString='").append(timeAsString).append('\'');
        sb.append(", version='").append(version).append('\'');
        sb.append(", tag='").append(tag).append('\'');
        sb.append(", log='").append(log).append('\'');
        sb.append(", containsException=").append(containsException);
        // exception is printed even when there is none, and then shows as null.
        sb.append(", exception='").append(exception).append('\'');
        sb.append(", appVersion='").append(appVersion).append('\'');
        sb.append(", os='").append(os).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
