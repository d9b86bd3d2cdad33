package com.intel.wearable.platform.timeiq.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

/**
 * A priority queue of events based on their start time.
 * 
 *
 * @param <T>
 *            Generic event type that extends ITSOEvent
 */
public class EventsPriorityQueue<T extends ITSOEvent> {

	//INTERNALS
	private static final int INIT_SIZE = 10;
	/**
	 * The queue and idToEvent must always be changed together. Every mutator below updates both
	 * while holding the instance lock.
	 */
	private final Queue<T> priorityQueue;
	private Map<String, T> idToEvent = new HashMap<String, T>();
	private final EventsTimeComparator<T> eventsTimeComperator;

	public EventsPriorityQueue(){
		eventsTimeComperator = new EventsTimeComparator<T>();
		priorityQueue = new PriorityQueue<T>(INIT_SIZE, eventsTimeComperator);
	}

	/**
	 * Adds an event to the queue
	 * 
	 * @param event
	 */
	public synchronized void add(T event) {
		// The event id is the map key. Lookups and removal rely on it, so the id must not change
		// while the event is queued.
		T previous = idToEvent.put(event.getEventId(), event);
		if (previous != null) {
			priorityQueue.remove(previous);
		}
		priorityQueue.add(event);
	}

	/**
	 * Adds a collection of events to the queue
	 * 
	 * @param getEvents
	 */
	public synchronized void addAll(Collection<T> getEvents) {
		Iterator<T> iterator = getEvents.iterator();
		while (iterator.hasNext()) {
			T curr = iterator.next();
			add(curr);
		}
	}

	/**
	 * Returns the start time of the event that has the first start time in the
	 * queue.
	 * 
	 * @return
	 */
	public synchronized long getFirstStartTime() {
		T first = priorityQueue.peek();
		// Returns -1 when the queue is empty.
		return (first != null ? first.getArrivalTime() : -1);
	}

	/**
	 * Returns the end time of the event that has the last end time in the
	 * queue.
	 * 
	 * @return
	 */
	public synchronized long getLastEndTime() {
		// Stays -1 when the queue is empty. Otherwise it is the latest end time, whatever the
		// start order.
		long lastEventFinishTime = -1;
		Iterator<T> priorityQueueIterator = getAllEventsUnsorted().iterator();
		while (priorityQueueIterator.hasNext()) {
			T currentEvent = priorityQueueIterator.next();
			lastEventFinishTime = Math.max(lastEventFinishTime, currentEvent.getEndTime());
		}
		return lastEventFinishTime;
	}

	/**
	 * Return all events in the queue
	 * 
	 * @return
	 */
	public synchronized List<T> getAllEventsUnsorted() {
		// Returns a new list in the heap's internal order, so changes to it do not affect the
		// queue.
		return new ArrayList<T>(Collections.unmodifiableCollection(priorityQueue));
	}

	/**
	 * Sorts its own copy, so the sort itself needs no lock.
	 */
	public List<T> getAllEventsSorted(){
		List<T> listToSort = getAllEventsUnsorted();
		Collections.sort(listToSort, eventsTimeComperator);
		return listToSort;
	}

	/**
	 * Returns all the event id that are saved in the queue
	 * 
	 * @return
	 */
	public synchronized List<String> getAllEventsIds() {
		Set<String> keySet = idToEvent.keySet();
		return new ArrayList<String>(keySet);
	}

	/**
	 * Returns all events in the queue by their start time
	 * 
	 * @param dateStart
	 *            start time
	 * @param dateEnd
	 *            end time
	 * @return
	 */
	public synchronized List<T> getEventsByStartTime(long dateStart, long dateEnd) {
		List<T> tempList = new ArrayList<T>();

		Iterator<T> iterator = priorityQueue.iterator();
		while (iterator.hasNext()) {
			T currentEvent = iterator.next();
			// Both bounds are exclusive. With the range 100 to 200, arrivals at 100 and 200 are
			// left out.
			if (currentEvent.getArrivalTime() > dateStart && currentEvent.getArrivalTime() < dateEnd) {
				tempList.add(currentEvent);
			}
		}
		Collections.sort(tempList, eventsTimeComperator);

		return tempList;
	}

	/**
	 * Return all events in the queue by their start time and end time
	 * 
	 * @param dateStart
	 *            start time
	 * @param dateEnd
	 *            end time
	 * @return List<T>
	 */
	public synchronized List<T> getEventsByDates(long dateStart, long dateEnd) {
		// Collects every event that overlaps the window. That is an arrival strictly inside it, or
		// an arrival at or before dateStart with an end strictly after dateStart.
		List<T> tempList = new ArrayList<T>();
		Iterator<T> iterator = priorityQueue.iterator();
		while (iterator.hasNext()) {
			T currentEvent = iterator.next();
			// case 1 - event between date start and end
			if ((currentEvent.getArrivalTime() > dateStart) && (currentEvent.getArrivalTime() < dateEnd)) {
				tempList.add(currentEvent);
			} else
			// case 2 - event started before date start but ends after it
			if ((currentEvent.getArrivalTime() <= dateStart) && (currentEvent.getEndTime() > dateStart)) {
				tempList.add(currentEvent);
			}
		}
		// Heap iteration order is not sorted, so the result is sorted by arrival time here.
		Collections.sort(tempList, eventsTimeComperator);

		return tempList;
	}

	/**
	 * Returns an event by its id
	 * 
	 * @param eventId
	 *            event id
	 * @return
	 */
	public synchronized T getEventById(String eventId) {
		return idToEvent.get(eventId);
	}

	/**
	 * Returns true if event by id exists
	 * 
	 * @param eventId
	 *            event id
	 * @return
	 */
	public synchronized boolean contains(String eventId) {
		return idToEvent.containsKey(eventId);
	}

	/**
	 * Returns the number of elements in the queue
	 * 
	 * @return
	 */
	public int size() {
		return priorityQueue.size();
	}

	/**
	 * Remove an event from the queue
	 * 
	 * @param eventId
	 */
	public synchronized void remove(String eventId) {
		T event = idToEvent.get(eventId);
		if (event != null) {
			// The event is removed from the queue by equality, using the exact object stored under
			// this id.
			priorityQueue.remove(event);
			idToEvent.remove(eventId);
		}
	}

	/**
	 * Removes the given events from the queue
	 * 
	 * @param toRemove
	 */
	public synchronized void removeAll(Collection<T> toRemove) {
		Iterator<T> iterator = toRemove.iterator();
		while (iterator.hasNext()) {
			T current = iterator.next();
			remove(current.getEventId());
		}
	}

	/**
	 * Clears the queue and removes all the elements
	 */
	public synchronized void clear() {
		priorityQueue.clear();
		idToEvent.clear();
	}

	/**
	 * Compares two events a and b by their start time
	 * 
	 * @param <T>
	 */
	private static class EventsTimeComparator<T extends ITSOEvent> implements Comparator<T> {

		@Override
		public int compare(T a, T b) {
			// The long difference is reduced to -1, 0 or 1. Casting it to int could flip or lose
			// the sign; for example, a gap of 2^32 would become 0. Events with equal arrival times
			// have no defined order among themselves.
			long cmp = a.getArrivalTime() - b.getArrivalTime();
			return cmp < 0 ? -1 : cmp > 0 ? 1 : 0;
		}
	}


}
