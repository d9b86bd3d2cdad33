/*
 * Keeps named millisecond timers in parallel lists that share one index per name, and sums each
 * timer's start-to-stop durations and counts its stops. setupTimers must register the names first:
 * startTimer and startTimers skip names that are not registered. Every lookup uses the first index
 * of a name.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.utils;

import java.util.ArrayList;
import java.util.List;

public class SimpleTimer {

	private final List<Long> startArray = new ArrayList<Long>();
	private final List<Long> endArray = new ArrayList<Long>();
	private final List<String> namesArray = new ArrayList<String>();

	private final List<Long> diffsArray = new ArrayList<Long>();
	private final List<Integer> countDiffsArray = new ArrayList<Integer>();

	public void startTimer(String timerName)
	{
		// Nanoseconds divided by 1,000,000 give whole milliseconds, the unit of all stored times.
		long startTime = System.nanoTime() / 1000000;

		int index = namesArray.indexOf(timerName);

		if (index >= 0) {
			startArray.set(index, startTime);
		}
	}

	public void setupTimers(String[] timerNames) {
		long startTime = System.nanoTime() / 1000000;

		for (String name : timerNames) {
			addTimer(name, startTime);
		}
	}

	public void startTimers(String[] timerNames) {
		long startTime = System.nanoTime() / 1000000;

		for (String name : timerNames) {

			int index = namesArray.indexOf(name);

			if (index >= 0) {
				startArray.set(index, startTime);
			}
		}
	}

	public void stopTimer(String timerName) {
		long endTime = System.nanoTime() / 1000000;

		int index = namesArray.indexOf(timerName);

		if (index >= 0) {
			endArray.set(index, endTime);
		}

		// This runs even for a name that is not registered; accumulateDiff then finds no index and
		// changes nothing.
		accumulateDiff(timerName);
	}

	public void stopAllTimers() {
		long endTime = System.nanoTime() / 1000000;

		// Every registered timer gets the same end time and one accumulation.
		for (int i = 0; i < endArray.size(); i++) {
			endArray.set(i, endTime);
			accumulateDiff(namesArray.get(i));
		}
	}

	public long getTimeDiff(String timerName) {

		int index = namesArray.indexOf(timerName);
		// Returns -1 for a name that is not registered, or when the end time is not yet positive.
		// A new timer's end starts at -1.
		long diffTime = -1;

		if (index >= 0) {
			long startTime = startArray.get(index).longValue();
			long endTime = endArray.get(index).longValue();

			if (endTime > 0) {
				// A start of 1000 and an end of 1250 give 250 ms.
				diffTime = endTime - startTime;
			}
		}

		return diffTime;
	}

	private void accumulateDiff(String timerName) {

		long timerDiff = getTimeDiff(timerName);

		int index = namesArray.indexOf(timerName);

		if (index >= 0) {
			long totalDiffTime = diffsArray.get(index).longValue();
			diffsArray.set(index, totalDiffTime + timerDiff);
			int diffCount = countDiffsArray.get(index).intValue();
			countDiffsArray.set(index, diffCount + 1);
		}
	}

	public long getAccumulatedTimeDiff(String timerName) {

		int index = namesArray.indexOf(timerName);
		long retVal = -1;

		if (index >= 0) {
			retVal = diffsArray.get(index).longValue();
		}

		return retVal;
	}

	private void addTimer(String timerName, long startTime) {

		namesArray.add(timerName);
		startArray.add(startTime);
		diffsArray.add(0L);
		countDiffsArray.add(0);
		// The -1 end tells getTimeDiff that the timer has not been stopped.
		endArray.add(-1L);
	}

	public void printStatistics(boolean printToDebug) {

		if (printToDebug) {

			for (int i = 0; i < namesArray.size(); i++) {

				String timerName = namesArray.get(i);
				long totalDiffTime = diffsArray.get(i);
				int count = countDiffsArray.get(i);

				// The total is divided by 1000 before printing; nothing prints when printToDebug
				// is false.
				System.out.format("Timer: %-25s total-time:%-15d count: %-15d\n", timerName, totalDiffTime / 1000,
					count);
			}
		}
	}
}
