package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;

import org.junit.Test;

import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class BlockRoutinesRecordTest {

    @Test
    public void weekdayAndWholePlaceBlocksKeepTheirMessageWhenSavedAndReloaded() {
        BlockRoutinesRecord record = new BlockRoutinesRecord();
        record.block(new PlaceID("pool", SourceDataType.USER_DEFINED), Calendar.MONDAY, "closed on Mondays", 1000L);
        record.block(new PlaceID("gym", SourceDataType.USER_DEFINED), "moved away", 2000L);

        BlockRoutinesRecord reloaded = new BlockRoutinesRecord();
        reloaded.initObjectFromMap(record.objectToMap());
        Map<?, ?> blocked = (Map<?, ?>) reloaded.objectToMap().get("blockedRoutines");
        assertEquals("closed on Mondays", ((Map<?, ?>) blocked.get("pool")).get("msg"));
        assertEquals("moved away", ((Map<?, ?>) blocked.get("gym")).get("msg"));
    }
}
