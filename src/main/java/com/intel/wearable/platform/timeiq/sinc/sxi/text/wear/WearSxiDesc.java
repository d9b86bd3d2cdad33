/*
 * Keeps an ordered list of LineData lines. Lines are built through addLine and appendLine, printed
 * one per row by toString, and converted to and from a map under the "lines" key. A line added
 * without a type becomes LineType.L. appendLine rewrites the last line, so at least one line must
 * already exist. getLines exposes a read-only view of the current list object.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.text.wear;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WearSxiDesc implements IWearSxiDesc {

    private static final String LINES_FIELD = "lines";

    /**
     * clear, addLine and appendLine change this list in place, but initObjectFromMap swaps in a
     * new list object.
     */
    private List<LineData> lines = new ArrayList<>();

    @Override
    public void clear() {
        lines.clear();
    }

    @Override
    public void addLine(String text) {
        addLine(text, LineType.L);
    }

    @Override
    public void addLine(String text, LineType type) {
        // LineData throws IllegalArgumentException if text or type is null, and in that case
        // nothing is added.
        lines.add(new LineData(text, type));
    }

    @Override
    public void appendLine(String text) {
        // With no lines, lastIndex is -1 and lines.get throws IndexOutOfBoundsException.
        int lastIndex = lines.size() - 1;
        LineData lastLine = lines.get(lastIndex);

        // LineData has no setters, so the last line is replaced by a new one. For example, "Go"
        // plus " home" becomes "Go home" with the same type.
        LineData updatedLine = new LineData(lastLine.getText() + text, lastLine.getType());

        lines.set(lastIndex, updatedLine);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (LineData line : lines) {
            // A newline goes before every line except the first, so there is no trailing newline.
            // Two lines give "L:a\nH:b", and an empty list gives "".
            if (!first) {
                sb.append("\n");
            }
            sb.append(line);
            first = false;
        }
        return sb.toString();
    }

    public List<LineData> getLines() {
        // The view follows later addLine and clear calls. A view taken before initObjectFromMap
        // keeps showing the replaced list.
        return Collections.unmodifiableList(lines);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WearSxiDesc that = (WearSxiDesc) o;

        if (lines != null) {
            // Compares the lists element by element, in order, through LineData.equals.
            return lines.equals(that.lines);
        } else {
            return that.lines == null;
        }
    }

    @Override
    public int hashCode() {
        return lines != null ? lines.hashCode() : 0;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> data) {
        if (data != null) {
            LineData[] linesArray = MapConversionUtils.getArray(data, LINES_FIELD, LineData.class);
            // When getArray yields null, the current lines are kept as they are rather than
            // cleared.
            if (linesArray != null) {
                // The lines are copied into an ArrayList because Arrays.asList is fixed-size, and
                // addLine must be able to grow the list.
                lines = new ArrayList<>(Arrays.asList(linesArray));
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> result = new HashMap<>();
        if (lines != null) {
            ArrayList<Map> array = new ArrayList<>(lines.size());
            for (LineData line : lines) {
                // Each line becomes its own map, so the "lines" value is a list of maps.
                array.add(line.objectToMap());
            }
            result.put(LINES_FIELD, array);
        }
        return result;
    }
}
