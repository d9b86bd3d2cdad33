/*
 * Keeps one current state in memory and mirrors it to at most one stored record through the DAO,
 * using snapshot times to choose and expire states. The constructor reads the stored records and
 * makes the one with the latest snapshot both the current and the persisted state. It deletes the
 * records it displaced. persistState accepts a state not older than the current one and writes it
 * when shouldPersist allows. getCurrentState drops a state older than validityTime relative to the
 * caller's time and returns the rest through cloneState.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.exception.TSODBException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class StatePersistence<T extends ITSOPersistentObject> implements IStatePersistence<T>
{
	private static final String			TAG									= StatePersistence.class.getSimpleName();
	public static final int DEFAULT_PERSIST_MINIMUM_INTERVAL_IN_MILLISECONDS = 1000 * 60 * 3; // 3 minutes 
	public static final int DEFAULT_PERSISTENCE_VALIDITY_TIME = 1000 * 60 * 30; // 30 minutes
	
	/**
	 * Starts as the constructor argument and is replaced by the newest stored snapshot time.
	 * shouldPersist compares it against the minimum interval.
	 */
	protected long                      lastPersistTime;
	private final IGenericDaoImpl<T>    dao;
	private final int                   persistMinimumIntervalInMillis;
	private final long					validityTime;
	private final ITSOLogger			logger;
	
	/**
	 * currentState is the latest accepted state. currentPersistedState is what this object last
	 * wrote or loaded through the DAO. Null means none.
	 */
	protected T								currentState						= null;
	protected T								currentPersistedState				= null;
	
	public StatePersistence(IGenericDaoImpl<T> dao, long lastPersistTime, ITSOLogger logger, int persistMinimumIntervalInMillis, long validityTime)
	{
		this.logger = logger;
		logger.d(TAG, "StatePersistence initializing");
		this.persistMinimumIntervalInMillis = persistMinimumIntervalInMillis;
		this.validityTime = validityTime;
		this.dao = dao;
		this.lastPersistTime = lastPersistTime;
		try
		{
			// Records are read under a null user id, the same id persistIfNeeded deletes by.
			List<T> persistedStates = dao.getAllObjectsByUserId(null);
			if (persistedStates != null && !persistedStates.isEmpty())
			{
				Iterator<T> iterator = persistedStates.iterator();
				T persistedState = iterator.next();
				List<T> obsoleteStates = null;
				// Linear scan for the latest snapshot. On ties the earlier element wins, because
				// the comparison is strict.
				if(persistedStates.size() > 1)
				{
					obsoleteStates = null;
					while(iterator.hasNext())
					{
						T newer = iterator.next();
						if(newer.getSnapshotTime() > persistedState.getSnapshotTime()){
							// The displaced previous maximum is queued for deletion.
							obsoleteStates = safeAddState(obsoleteStates, persistedState);
							persistedState = newer;
						}
					}
				}
				this.lastPersistTime = persistedState.getSnapshotTime();
				if(isTooOld(lastPersistTime, persistedState))
				{
					obsoleteStates = safeAddState(obsoleteStates, persistedState);
					persistedState = null;
				}
				
				// If a DB error occurs here, it is logged and both states stay null.
				if(obsoleteStates != null && !obsoleteStates.isEmpty())
					dao.deleteObjects(obsoleteStates);
				currentState = persistedState;
				currentPersistedState = persistedState;
			}
		}
		catch (TSODBException e)
		{
			logger.e(TAG, "error while reading stored states", e);
		}
	}
	
	/**
	 * Example with validity 1,800,000 ms and now 2,000,000: the cutoff is 200,000. A snapshot at
	 * 150,000 is too old; one at exactly 200,000 is not.
	 */
	private boolean isTooOld(long now, ITSOPersistentObject state)
	{
		return state.getSnapshotTime() < now - validityTime;
	}
	
	/**
	 * Creates the list lazily and ignores a null state, so the result may still be null.
	 */
	private List<T> safeAddState(List<T> l, T s)
	{
		List<T> list = l;
		T state = s;
		if(state != null)
		{
			if(list == null)
				list = new ArrayList<>();
			list.add(state);
		}
		return list;
	}

	
	/**
	 * getCurrentState and persistState both pass states through here, so an override that copies
	 * keeps callers from sharing the object held here.
	 */
	protected T cloneState(T sourceState){
		return sourceState; //sub classes may override to provide deep or shallow copy.
	}
	
	@Override
	public T getCurrentState(final long now)
	{
		// The unlocked check skips locking on the usual path. The check repeats inside the lock
		// because another thread may have replaced the state meanwhile.
		if(currentState != null && isTooOld(now, currentState))
		{
			synchronized (this)
			{
				if(currentState != null && isTooOld(now, currentState))
				{
					currentState = null;
					// With currentState now null, a permitted write deletes the stored record and
					// adds nothing, so expiry also reaches storage.
					persistIfNeeded(now);
				}
			}
		}
		
		logger.d(TAG, "getCurrentState() called for StatePersistence and returned " + (currentState == null? "null" : currentState.toString()));
		return cloneState(currentState);
	}

	/**
	 * Deletes before adding. If adding fails after the delete, currentPersistedState stays null,
	 * so shouldPersist lets the next call write again.
	 */
	private synchronized void persistIfNeeded(long now) {
		if (shouldPersist(now)) {
			try {
				if (currentPersistedState != null) {
					dao.deleteAllObjectsByUserId(null);
					currentPersistedState = null;
					logger.d(TAG, "updating StatePersistence - current persisted state deleted");
				}
				if (currentState != null) {
					dao.addObject(currentState);
					currentPersistedState = currentState;
					logger.d(TAG, "updating StatePersistence - added current state: " + (currentState == null ? "null" : currentState.toString()));
				} else {
					logger.d(TAG, "no state to persist - current state is null");
				}
			} catch (TSODBException e) {
				logger.e(TAG, "failed to delete persistent state!", e);
			}
		}
	}

	/**
	 * Example with an interval of 180,000 ms, lastPersistTime 1,000,000 and now 1,150,000: the
	 * cutoff is 970,000, so no write happens unless nothing is persisted yet.
	 */
	protected boolean shouldPersist(long now){
		//perist if persisted state is null, or (the state passed interval time and current state is different)
		return currentPersistedState == null || (lastPersistTime <= now - persistMinimumIntervalInMillis && !isNullSafeEqual(currentPersistedState, currentState));
	}

	private boolean isNullSafeEqual(T o1, T o2){
		// && binds tighter than ||: equal references pass, exactly one null fails, and otherwise
		// equals decides.
		return o1==o2 || !(o1==null^o2==null) && o1.equals(o2);
	}

	@Override
	public synchronized void persistState(T state)
	{
		logger.d(TAG, "persisting state: " + (state == null? "null" : state.toString()));

		// An incoming state older than the current one is not just rejected; it also clears
		// currentState. For example, with a current snapshot of 500, an incoming 400 leaves
		// currentState null and nothing written.
		currentState = state != null && !isTooOld(state.getSnapshotTime(), state) && 
				(currentState == null || currentState.getSnapshotTime() <= state.getSnapshotTime())? state : null;
		
		// Reference comparison detects acceptance. The accepted state is stored as its clone and
		// written using its own snapshot time as now.
		if(currentState == state){
			currentState = cloneState(currentState);
			persistIfNeeded(state.getSnapshotTime());
		}else{
			logger.d(TAG,"not persisting state: " + (state == null ? "null" : state.toString()) + "; existing state is: " + (currentPersistedState == null ? "null" : currentPersistedState.toString()));
		}
	}
}
