/*
 * Checks how SharedContentParser turns a shared title and text into plain text, a list, a map
 * location, or null. parse takes the title first and the text second. It returns a base type,
 * which each test casts to TextShareContent or LocationShareContent according to the kind it
 * expects. The cases cover trimming, dropping blank lines, using the title in place of empty text
 * or as the place name, and reading coordinates from a maps link or a geo URI.
 */
package com.intel.wearable.tlc.tlc_logic.share.content;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SharedContentParserTest {

    private final SharedContentParser parser = new SharedContentParser();

    @Test
    public void aTextIsATextAndSeveralLinesAList() {
        // Leading and trailing spaces are trimmed from a one-line text.
        TextShareContent text = (TextShareContent) parser.parse(null, "  pick up the dry cleaning ");
        assertEquals(ShareType.TEXT, text.getShareType());
        assertEquals("pick up the dry cleaning", text.getText());

        // More than one line makes a LIST, and the blank line between milk and eggs is dropped.
        TextShareContent list = (TextShareContent) parser.parse("Groceries", "milk\n\neggs\nbread");
        assertEquals(ShareType.LIST, list.getShareType());
        assertEquals("milk\neggs\nbread", list.getText());

        // Empty text falls back to the title.
        assertEquals("Read this", ((TextShareContent) parser.parse("Read this", "")).getText());
    }

    @Test
    public void aMapLinkIsAPlaceNamedByTheLinesBeforeIt() {
        LocationShareContent shared = (LocationShareContent) parser.parse(null,
                "Corner Cafe\n12 Example Road, Springfield\nhttps://maps.google.com/?q=37.5,-122.25");
        assertEquals(ShareType.LOCATION, shared.getShareType());
        TSOPlace place = shared.getLocation();
        assertEquals("Corner Cafe", place.getName());
        assertEquals("12 Example Road, Springfield", place.getAddress());
        assertEquals(37.5, place.getCoordinate().getLatitude(), 1e-9);
        assertEquals(-122.25, place.getCoordinate().getLongitude(), 1e-9);

        // With only a geo URI, the title names the place and there is no address.
        TSOPlace bare = ((LocationShareContent) parser.parse("The office", "geo:32.1,34.8")).getLocation();
        assertEquals("The office", bare.getName());
        assertNull(bare.getAddress());

        // a geo: URI with a placeholder origin carries the position in its query
        TSOPlace queried = ((LocationShareContent) parser.parse("Pier", "geo:0,0?q=37.8,-122.4(Pier)")).getLocation();
        assertEquals(37.8, queried.getCoordinate().getLatitude(), 1e-9);
        assertEquals(-122.4, queried.getCoordinate().getLongitude(), 1e-9);
    }

    @Test
    public void anEmptyShareGivesNothing() {
        assertNull(parser.parse(null, null));
        // A whitespace-only title and text count as empty, just like nulls.
        assertNull(parser.parse("  ", "\n "));
    }
}
