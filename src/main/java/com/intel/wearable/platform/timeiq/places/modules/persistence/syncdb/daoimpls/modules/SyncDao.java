/*
 * Reads every sync record through the factory's SyncObject data access object and keeps those
 * whose deserialize type maps from the requested class. The capped variant resolves a DaoType to
 * its class, filters with a null user id, sorts with SyncComparator and cuts the list short.
 */
package com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.modules;

import com.intel.wearable.platform.timeiq.dblayer.sync.SyncComparator;
import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoTypeToClassConvertor;
import com.intel.wearable.platform.timeiq.protocol.request.DaoType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * SyncDao provides sync specific utility functionality to be able to retrieve only relevant sync objects for a source
 * type.
 *
 */
public class SyncDao implements ISyncDao {


	@Override
	public Collection<SyncObject> getAllObjectsBySourceType(String userId, Class<? extends ITSOBaseDBObject> sourceSyncType) throws TSODBException {
		// The fetched collection is filtered in place and returned as is, so its iterator must
		// support remove.
		Collection<SyncObject> syncObjects = DaoFactory.getDaoBySourceType(SyncObject.class).getAllObjectsByUserId(userId);
		Iterator syncIterator = syncObjects.iterator();
		//for each syncObject, only filter allowed.

		while(syncIterator.hasNext()){
			SyncObject curSyncObject = (SyncObject) syncIterator.next();
			// Compares with != by identity against a DaoType re-derived on every pass, so the
			// record must carry that very object.
			if(curSyncObject.getDeserializeClassType() != DaoTypeToClassConvertor.getDaoTypeByDaoClass(sourceSyncType)){
				syncIterator.remove();
			}

		}
		return syncObjects;
	}

	/**
	 * fetch only first X objects, in sorted order.
	 */
	@Override
	public Collection<SyncObject> getFirstXObjectsBySourceType(DaoType syncType,int numOfObjects) throws TSODBException {
		// The user id is null here, so which users' records appear depends on how
		// getAllObjectsByUserId treats null.
		Collection<SyncObject> syncObjects = getAllObjectsBySourceType(null,DaoTypeToClassConvertor.getDaoClassByDaoType(syncType));
		List<SyncObject> listOfSyncObjects = new ArrayList<>(syncObjects);
		Collections.sort(listOfSyncObjects,new SyncComparator());
		 //create the sublist without exceed the syncObjects size
		Collection<SyncObject> coll = listOfSyncObjects.subList(0, numOfObjects > syncObjects.size() ? syncObjects.size() : numOfObjects);
		// The caller gets a view backed by the local sorted list.
		return coll;
	}


}
