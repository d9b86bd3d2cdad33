/*
 * Holds the ordered text lines of an SXI description. addLine starts a new line and appendLine
 * extends the last one. toString joins the lines with newlines. The lines are stored in and
 * restored from a map under the key "lines". Equality and hash code depend only on the line list.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.text;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SxiDesc implements IMappable, ISxiDesc
{
    private static final String  LINES_FIELD = "lines";
    /**
     * Stays a modifiable ArrayList, including after initObjectFromMap replaces it, so addLine and
     * appendLine keep working.
     */
    private List< String > lines     = new ArrayList<>();

    public List< String > getLines()
    {
        // Read-only view of the live list, so later additions show through it.
        return Collections.unmodifiableList(lines);
    }

    public void clear()
    {
        lines.clear();
    }

    public void addLine(String l)
    {
        lines.add(l);
    }

    public void appendLine(String s)
    {
        // Needs at least one line: on an empty list lastIndex is -1 and get throws
        // IndexOutOfBoundsException. For example, ["Leave in 5min"] plus " now" becomes ["Leave in
        // 5min now"].
        int lastIndex = lines.size() - 1;
        String lastLine = lines.get(lastIndex) + s;
        lines.set(lastIndex, lastLine);
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Puts a separator only between lines, so there is no trailing newline and an empty list
        // gives "".
        boolean first = true;
        for (String s : lines)
        {
            if (!first)
            {
                sb.append("\n");
            }
            first = false;
            sb.append(s);
        }
        return sb.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SxiDesc sxiDesc = (SxiDesc)o;

        return lines != null ? lines.equals(sxiDesc.lines) : sxiDesc.lines == null;

    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return lines != null ? lines.hashCode() : 0;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable#initObjectFromMap(java.util.Map)
     */
    @Override
    public void initObjectFromMap(Map< String, Object > map)
    {
        if (map == null)
        {
            return;
        }
        // When no array comes back, the current lines are kept as they are.
        String[] linesArr = MapConversionUtils.getStringArray(map, LINES_FIELD);
        if (linesArr != null)
        {
            // keep the list modifiable so lines can still be added after loading
            lines = new ArrayList<>(Arrays.asList(linesArr));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable#objectToMap()
     */
    @Override
    public Map< String, Object > objectToMap()
    {
        Map< String, Object > map = new HashMap<>();
        if (lines != null)
        {
            // Puts the live list itself into the map, so later line changes are visible through
            // that map.
            map.put(LINES_FIELD, lines);
        }
        return map;
    }
}
