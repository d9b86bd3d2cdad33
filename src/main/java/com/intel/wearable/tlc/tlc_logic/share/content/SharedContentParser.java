/*
 * parse chooses the text, splits it into trimmed non-blank lines and looks for a map link. If a
 * link is found it builds a place through place; otherwise it picks list or text by the line
 * count. join and isBlank serve both paths, and the parser keeps no state between calls.
 */
package com.intel.wearable.tlc.tlc_logic.share.content;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a text shared from another app. A map link (a maps URL or a geo: URI) is a place: its name
 * is the first line before the link (else the subject), its address the lines between, and its
 * coordinates those the link carries. Several lines are a list; anything else is a text. An empty
 * share gives null.
 */
public class SharedContentParser {

    /**
     * Matches a geo: URI or a maps web link up to the next whitespace, in any letter case, and
     * group 1 is the whole link.
     */
    private static final Pattern MAP_LINK = Pattern.compile(
            "(geo:\\S+|https?://(?:maps\\.google\\.[a-z.]+|(?:www\\.)?google\\.[a-z.]+/maps|goo\\.gl/maps|maps\\.app\\.goo\\.gl)\\S*)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matches a latitude of one or two digits and a longitude of up to three, each with optional
     * sign and decimals, separated by a comma. For example, "37.42,-122.08" gives 37.42 and
     * -122.08.
     */
    private static final Pattern COORDINATES = Pattern.compile("(-?\\d{1,2}(?:\\.\\d+)?),\\s*(-?\\d{1,3}(?:\\.\\d+)?)");

    public SharedContent parse(String subject, String sharedText) {
        // A blank shared text falls back to the subject.
        String text = isBlank(sharedText) ? subject : sharedText;
        if (isBlank(text)) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        // Both \n and \r\n break lines, and blank lines are dropped; since text is not blank,
        // lines is never empty, so get(0) below has a line.
        for (String line : text.split("\\r?\\n")) {
            if (!isBlank(line)) {
                lines.add(line.trim());
            }
        }

        // The link is searched in the whole text, so a link anywhere makes the share a place, even
        // when there are several lines.
        Matcher link = MAP_LINK.matcher(text);
        if (link.find()) {
            return new LocationShareContent(place(subject, lines, link.group(1)));
        }
        if (lines.size() > 1) {
            return new TextShareContent(ShareType.LIST, join(lines));
        }
        return new TextShareContent(ShareType.TEXT, lines.get(0));
    }

    private static TSOPlace place(String subject, List<String> lines, String link) {
        List<String> before = new ArrayList<>();
        for (String line : lines) {
            // Stops at the first line holding the link; that line itself is neither name nor
            // address.
            if (line.contains(link)) {
                break;
            }
            before.add(line);
        }
        // With no lines before the link, the trimmed subject names the place.
        String name = !before.isEmpty() ? before.remove(0) : (isBlank(subject) ? null : subject.trim());
        String address = before.isEmpty() ? null : join(before);
        TSOCoordinate coordinate = null;
        Matcher matcher = COORDINATES.matcher(link);
        // Takes the first pair that is not 0,0: "geo:0,0?q=40.7,-74.0" first matches 0,0 and then
        // stops at 40.7,-74.0. If every pair is 0,0, the last one stays.
        while (matcher.find()) {
            double latitude = Double.parseDouble(matcher.group(1));
            double longitude = Double.parseDouble(matcher.group(2));
            coordinate = new TSOCoordinate(latitude, longitude);
            if (latitude != 0 || longitude != 0) {
                break;
            }
        }
        if (name == null) {
            // name is null only when no line came before the link, and then address is null as
            // well, so the link text becomes the name.
            name = address != null ? address : link;
        }
        return new TSOPlace(name, address, coordinate);
    }

    private static String join(List<String> lines) {
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(line);
        }
        return builder.toString();
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
