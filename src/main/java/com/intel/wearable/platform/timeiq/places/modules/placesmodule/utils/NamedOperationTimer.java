/*
 * Counts how often methods run and how long they take, keyed by the calling method's
 * "Class.method()" name taken from the stack trace. A method calls startOperationTimer when it
 * begins and stopOperationTimer when it ends. Both calls derive the same key, so they match only
 * when made directly from the same method. Each stop appends one interval under that key.
 * calcStatistics sums the intervals per key, sorts the totals and returns them with the labels
 * given to addLabel.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NamedOperationTimer {

	/**
	 * Holds the latest start time per key. A new start replaces the old one. A stop leaves it in
	 * place, so a second stop with no new start records another interval from the same start.
	 */
	private final Map<String, Long> m_startTimes = new HashMap<String, Long>();
	/**
	 * Holds every recorded interval per key, in the order the intervals were stopped.
	 */
	private final Map<String, List<TimedOperation>> m_timedOperations = new HashMap<String, List<TimedOperation>>();
	private final Map<String, Object> m_labels = new HashMap<String, Object>();

	public void startOperationTimer() {
		Throwable t = new Throwable();
		// Element 0 is this method itself, so element 1 is the method that called it; overloads of
		// one method therefore share a key.
		StackTraceElement directCaller = t.getStackTrace()[1];

		m_startTimes.put(directCaller.getClassName() + "." + directCaller.getMethodName() + "()", System.nanoTime());

	}

	public void stopOperationTimer() {
		// The end time is read before the stack trace is built, so building the trace is not
		// counted in the interval.
		long time = System.nanoTime();

		Throwable t = new Throwable();
		StackTraceElement directCaller = t.getStackTrace()[1];
		String operationName = directCaller.getClassName() + "." + directCaller.getMethodName() + "()";

		Long startTime = m_startTimes.get(operationName);

		// A stop with no earlier start for this key records nothing.
		if (startTime != null) {
			List<TimedOperation> list = m_timedOperations.get(operationName);
			if (list == null) {
				list = new ArrayList<>();
				m_timedOperations.put(operationName, list);
			}
			list.add(new TimedOperation(startTime, time));
		}
	}

	private List<OperationStatistics> calcOperationStatistics() {

		List<OperationStatistics> resList = new ArrayList<>(this.m_timedOperations.size());

		for (Map.Entry<String, List<TimedOperation>> entry : m_timedOperations.entrySet()) {
			List<TimedOperation> timedOperations = entry.getValue();
			resList.add(new OperationStatistics(entry.getKey(), timedOperations));
		}

		return resList;
	}

	public OperationStatisticsWithLabels calcStatistics() {
		List<OperationStatistics> operationStatistics = this.calcOperationStatistics();
		// The labels map is passed by reference, so labels added later also appear in this result.
		return new OperationStatisticsWithLabels(operationStatistics, m_labels);
	}

	public void addLabel(String label, Object obj) {
		m_labels.put(label, obj);
	}

	private static class TimedOperation {
		private final long startTime;
		private final long endTime;

		private TimedOperation(long startTime, long endTime) {
			this.startTime = startTime;
			this.endTime = endTime;
		}

	}

	public static class OperationStatisticsWithLabels {
		private final List<OperationStatistics> m_statistics;
		private final Map<String, Object> m_labels;

		private OperationStatisticsWithLabels(List<OperationStatistics> statistics, Map<String, Object> labels) {
			m_labels = labels;
			// The list is copied before sorting, so the caller's list keeps its order.
			m_statistics = new ArrayList<>(statistics);
			Collections.sort(m_statistics, TOTAL_TIME_COMPARATOR);
		}

		@Override
		public String toString() {

			StringBuilder sb = new StringBuilder();

			if (!m_labels.isEmpty()) {
				sb.append("\n========== LABELS ==========\n");

				for (Map.Entry<String, Object> entry : m_labels.entrySet()) {
					sb.append("-- ").append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
				}

				sb.append("===========================\n\n");
			}

			int i = 0;
			for (Iterator<OperationStatistics> iter = m_statistics.iterator(); iter.hasNext();) {
				OperationStatistics oS = iter.next();

				// Entries are numbered from 0 in total-time order, with a newline between entries
				// but none after the last.
				sb.append(i).append(")\t").append(oS.toString());

				if (iter.hasNext()) {
					sb.append("\n");
				}
				i++;
			}

			return sb.toString();
		}

		private final static Comparator<? super OperationStatistics> TOTAL_TIME_COMPARATOR = new Comparator<OperationStatistics>() {

			@Override
			public int compare(OperationStatistics o1, OperationStatistics o2) {
				// The arguments are swapped so the sort puts the largest total time first.
				return Long.compare(o2.totalTime, o1.totalTime);
			}
		};

		public List<OperationStatistics> getStatistics() {
			return m_statistics;
		}

		public Map<String, Object> getLabels() {
			return m_labels;
		}

	}

	public static class OperationStatistics {

		private String operationName;

		private final long calls;

		private final long totalTime; // nano

		public OperationStatistics(String operationName, long calls, long time) {
			this.operationName = operationName;
			this.calls = calls;
			this.totalTime = time;
		}

		/**
		 * Sums end minus start over all intervals; intervals of 3,000,000 and 5,000,000 ns give
		 * calls 2 and totalTime 8,000,000.
		 */
		private OperationStatistics(String operationName, List<TimedOperation> operations) {
			this.operationName = operationName;

			this.calls = operations.size();
			long totalTime = 0;

			for (TimedOperation operation : operations) {
				totalTime += operation.endTime - operation.startTime;
			}

			this.totalTime = totalTime;
		}

		@Override
		public String toString() {

			final StringBuilder sb = new StringBuilder();

			sb.append(operationName).append(":").append("\n");
			sb.append("\t\ttotalCalls=").append(calls).append("\n");
			// Integer division truncates to whole milliseconds, so 2,999,999 ns prints as 2 ms.
			sb.append("\t\ttotalTime=").append(totalTime / 1000000).append(" ms");

			return sb.toString();

		}

		public long getNumberOfCalls() {
			return calls;
		}

		public long getTotalTime() {
			return totalTime;
		}

		public String getOperationName() {
			return operationName;
		}

	}

}
