/*
 * Checks that a WearMessage with every field set survives the trip through objectToMap, Gson JSON,
 * an untyped Gson Map and initObjectFromMap unchanged.
 */
package com.intel.wearable.tlc.weardata;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.intel.wearable.platform.timeiq.wear.WearTaskType;
import java.util.Map;
import org.junit.Test;

public class WearMessageTest {
	/** The phone and the watch send a WearMessage as the JSON of its map (WearConnectionUtils.toJsonString). */
	@Test
	public void taskActionGoesThroughJsonUnchanged() {
		WearMessage sent = new WearMessage(WearMessageType.values()[0], 1700000000123L, 42L, "task-7",
				WearTaskType.values()[0], TaskAction.values()[0], 1700000900000L, TaskMot.values()[0]);
		Gson gson = new Gson();
		// Read back into a raw Map, Gson turns every number into a Double, so the checks below
		// need initObjectFromMap to turn them back into longs. 1700000000123 is below 2^53, so it
		// comes back exact.
		Map<String, Object> map = gson.fromJson(gson.toJson(sent.objectToMap()), Map.class);
		WearMessage received = new WearMessage();
		received.initObjectFromMap(map);
		assertEquals(sent.getMessageType(), received.getMessageType());
		assertEquals(1700000000123L, received.getAuditTimeStamp());
		assertEquals(42L, received.getAuditSessionId());
		assertEquals("task-7", received.getActionId());
		assertEquals(sent.getTaskType(), received.getTaskType());
		assertEquals(sent.getAction(), received.getAction());
		assertEquals(1700000900000L, received.getArrivalTime());
		assertEquals(sent.getTaskMot(), received.getTaskMot());
	}
}
