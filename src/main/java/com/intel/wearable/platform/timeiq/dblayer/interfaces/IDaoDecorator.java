package com.intel.wearable.platform.timeiq.dblayer.interfaces;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;

/**
 * <code>IDaoDecorator</code> a decorator for DAOs. user can get the decorated dao
 */
public interface IDaoDecorator<T extends ITSOBaseDBObject> {

	/**
	 * @return the decorated dao
	 */
	IGenericDaoImpl<T> getDecoratedDao();

}
