/*
 * Persists one preferences object of type T through a DAO chosen by its class: it can add the
 * object as a new record, write its current state back, check whether any record exists, and copy
 * the first stored record into the held object. The held object is fixed at construction, so every
 * call reads from or writes into that same instance.
 */
package com.intel.wearable.platform.timeiq.common.preferences;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * @file PrefsStorage.java
 *          Class used to create, update and load the preference properties of the platform
 */
 class PrefsStorage<T extends APrefsInner> {
    private T prefs;
    private Class<T> prefsClass;
    private IGenericDaoImpl<T> prefDao;
    PrefsStorage(T aprefs, Class<T> aprefsClass) {
        prefs = aprefs;
        prefsClass = aprefsClass;
        // The DAO is looked up by the same class used as T, so stored records come back typed as
        // T.
        prefDao = DaoFactory.getDaoBySourceType(prefsClass);
    }

     /**
      * Returns true only when addObject completes without TSODBException; its return value is not
      * inspected.
      */
     boolean createPrefsFile() {
        boolean res = false;
        try {
            prefDao.addObject(prefs);
            res = true;
        } catch (TSODBException e) {
            e.printStackTrace();
        }
        return res;
    }

    Result update() {
        Result res;
        try {
            // Blocks on get() until the update finishes, then reads the DB return code; anything
            // but RetCode.SUCCESS becomes GENERAL_ERROR.
            QueryResult qr = (QueryResult) prefDao.updateObject(prefs).get();
            DBResponse dbRes = (DBResponse) qr.getResult();
            if (dbRes.getRetCode().equals(RetCode.SUCCESS)) {
                res = new Result(ResultCode.SUCCESS);
            } else {
                res = new Result(ResultCode.GENERAL_ERROR, "Failed to update the change");
            }
        } catch (TSODBException e) {
            res = new Result(ResultCode.GENERAL_EXCEPTION_WAS_THROWN, e.getMessage());
            e.printStackTrace();
        } catch (InterruptedException e) {
            res = new Result(ResultCode.GENERAL_EXCEPTION_WAS_THROWN, e.getMessage());
            e.printStackTrace();
        } catch (ExecutionException e) {
            res = new Result(ResultCode.GENERAL_EXCEPTION_WAS_THROWN, e.getMessage());
            e.printStackTrace();
        }
        return res;
    }

    boolean prefsFileExists() throws TSODBException {
        // Queries with a null user id and reports true when at least one record comes back.
        List<T> prefsList = new ArrayList<>(prefDao.getAllObjectsByUserId(null));
        return (prefsList != null && prefsList.size() > 0);
    }

     boolean loadPrefsFile() throws TSODBException {
        boolean res = false;
        List<T> prefsList = prefDao.getAllObjectsByUserId(null);
        // An empty result returns false and leaves the held object untouched.
        if (prefsList != null && prefsList.size() > 0) {
            // Only the first record is used; its contents are copied through objectToMap and
            // initObjectFromMap, so the held instance is updated in place rather than replaced.
            T prefsFromDB = prefsList.get(0);
            prefs.initObjectFromMap(prefsFromDB.objectToMap());
            res = true;
        }
        return res;
    }

    /**
     * Returns true regardless of any state.
     */
    public boolean upgradeOccurred() {
        return true;
    }
}
