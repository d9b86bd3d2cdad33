package com.intel.wearable.platform.timeiq.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.common.concurrent.ConstantFutureResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import org.junit.Test;

public class ReversedListTest {
	/** TimeLine.findLastTask finds the last match by searching the ordered tasks through a ReversedList. */
	@Test
	public void iteratesTheListFromLastToFirstIncludingLaterAdditions() {
		List<String> tasks = new ArrayList<>(Arrays.asList("morning", "noon"));
		ReversedList<String> reversed = new ReversedList<>(tasks);
		tasks.add("evening");
		List<String> seen = new ArrayList<>();
		for (String task : reversed) {
			seen.add(task);
		}
		assertEquals(Arrays.asList("evening", "noon", "morning"), seen);
	}

	/** The async engine calls answer a failed validation or submission with an already-done future of that code. */
	@Test
	public void constantFutureResultOfACodeIsDoneWithThatCode() throws Exception {
		Future<Result> future = new ConstantFutureResult<>(ResultCode.GENERAL_ERROR);
		assertTrue(future.isDone());
		assertEquals(ResultCode.GENERAL_ERROR, future.get().getResultCode());
	}
}
