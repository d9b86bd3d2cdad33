/*
 * Stores asks through a DAO chosen by the ask's data type, BE or REMINDER. It logs failures and
 * records add, update and remove operations with the audit manager under the ASK label, marking
 * failed ones. Dependencies come from the ClassFactory unless passed in directly. Database
 * exceptions become Result values instead of propagating. Lookup by id alone queries both types
 * and expects the id to exist in only one of them.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.ask.AskDataType;
import com.intel.wearable.platform.timeiq.api.ask.IAskDataBase;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class AskDataBase implements IAskDataBase {


    private final String TAG = "AskDataBase";

    private ITSOLogger logger;
    private IAuditManager auditManager;

    public AskDataBase() {
        // Resolves both dependencies from the shared ClassFactory instance.
        this(ClassFactory.getInstance());
    }

    public AskDataBase(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOLogger.class),
                classFactory.resolve(IAuditManager.class));
    }

    public AskDataBase(ITSOLogger logger, IAuditManager auditManager) {
        this.logger = logger;
        this.auditManager = auditManager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Result addAsk(Ask ask) {
        logger.d(TAG, "add ask: " + ask.getId());
        IGenericDaoImpl dao = getDaoBySourceType(ask.getAskDataType());
        DBResponse dbRes;
        try {
            // addObject returns a future. get() blocks until the write finishes, then the
            // DBResponse return code decides success.
            dbRes = (((QueryResult<DBResponse>) (dao.addObject(ask)).get()).getResult());
            // A non-success code returns GENERAL_ERROR and records no audit entry, unlike thrown
            // failures, which are audited as failed.
            if (dbRes.getRetCode() != RetCode.SUCCESS) {
                logger.e(TAG, "failed to add add ask: " + ask.getId() + " to db error message : " + dbRes.getMessage());
                return new Result(ResultCode.GENERAL_ERROR);
            }
            // Auditing happens only after a confirmed successful write.
            auditManager.audit(new AskAudit(ask, "add"), eAuditLabels.ASK);
        } catch (TSODBException e) {
            logger.e(TAG, "failed to add add ask: " + ask.getId() + " to db", e);
            // All three catch blocks act the same way: log, audit as failed, and wrap the
            // exception in the Result.
            auditManager.audit(new AskAudit(ask, "add"), eAuditLabels.ASK, true);
            return new Result(e);
        } catch (InterruptedException e) {
            logger.e(TAG, "failed to add add ask: " + ask.getId() + " to db", e);
            auditManager.audit(new AskAudit(ask, "add"), eAuditLabels.ASK, true);
            return new Result(e);
        } catch (ExecutionException e) {
            logger.e(TAG, "failed to add add ask: " + ask.getId() + " to db", e);
            auditManager.audit(new AskAudit(ask, "add"), eAuditLabels.ASK, true);
            return new Result(e);
        }
        return Result.SUCCESS;
    }


    @SuppressWarnings("unchecked")
    @Override
    public ResultData<List<Ask>> getAsks(EnumSet<AskDataType> askTypes) {
        List<Ask> retList = new ArrayList<>();
        // Results for every requested type are joined into one list, and an empty set gives an
        // empty successful list. The first TSODBException discards everything gathered and returns
        // GENERAL_EXCEPTION_WAS_THROWN with null data.
        for (AskDataType type : askTypes) {
            IGenericDaoImpl dao = getDaoBySourceType(type);
            try {
                List<ITSOBaseDBObject> objects = dao.getAllObjectsByUserId(null);
                retList.addAll((List<Ask>) ((List<?>) objects));
            } catch (TSODBException e) {
                logger.e(TAG, "failed to fetch asks", e);
                return new ResultData<List<Ask>>(ResultCode.GENERAL_EXCEPTION_WAS_THROWN, null);
            }
        }
        return new ResultData<List<Ask>>(ResultCode.SUCCESS, retList);
    }

    @Override
    public Result updateAsk(Ask ask) {
        IGenericDaoImpl dao = getDaoBySourceType(ask.getAskDataType());
        try {
            // Unlike addAsk, the return value is not checked; only a thrown TSODBException counts
            // as a failure.
            dao.updateObject(ask);
            auditManager.audit(new AskAudit(ask, "update"), eAuditLabels.ASK);
        } catch (TSODBException e) {
            logger.e(TAG, "failed to update ask " + ask.getId() , e);
            auditManager.audit(new AskAudit(ask, "update"), eAuditLabels.ASK, true);
            return new Result(e);
        }
        return Result.SUCCESS;
    }

    /**
     * By ask data type, return db dao
     */
    private IGenericDaoImpl getDaoBySourceType( AskDataType askDataType) {
        IGenericDaoImpl dao;
        // Only BE and REMINDER map to a DAO. Any other value throws RuntimeException, which no
        // method here catches, and a null value throws NullPointerException at the switch.
        switch (askDataType) {
            case BE:
                dao = DaoFactory.getDaoBySourceType(AskBe.class);
                break;
            case REMINDER:
                dao = DaoFactory.getDaoBySourceType(AskReminder.class);
                break;
            default:
                throw new RuntimeException("unsupported type : " + askDataType);
        }
        return dao;
    }

    @Override
    public ResultData<Ask> getAsk(String id, AskDataType askType) {
        IGenericDaoImpl dao = getDaoBySourceType(askType);
        try {
            ITSOBaseDBObject object = dao.getObjectById(null,id);
            // A null object means the id is absent and gives NO_ASK_IN_DB. A caught TSODBException
            // falls through to GENERAL_EXCEPTION_WAS_THROWN.
            if (object != null) {
                return new ResultData<>(ResultCode.SUCCESS, (Ask) object);
            } else {
                return new ResultData<>(ResultCode.NO_ASK_IN_DB, null);
            }

        } catch (TSODBException e) {
            logger.e(TAG, "failed to fetch ask", e);
        }
        return new ResultData<>(ResultCode.GENERAL_EXCEPTION_WAS_THROWN, null);
    }

    @Override
    public ResultData<Ask> getAsk(String id) {
        // Both types are always queried. If neither succeeds, a warning is logged and the failed
        // BE result is returned. If both succeed, the id is ambiguous and GENERAL_ERROR is
        // returned. If only one succeeds, that result is returned.
        ResultData<Ask> askResult = getAsk(id, AskDataType.BE);
        ResultData<Ask> reminderAskRes = getAsk(id, AskDataType.REMINDER);
        if (!askResult.isSuccess() && !reminderAskRes.isSuccess()) {
            logger.w(TAG, "failed to get ask for id: " + id +
                    " ask be query returned: " + askResult +
                    " ask reminder query returned: " + reminderAskRes);
        } else if (askResult.isSuccess() && reminderAskRes.isSuccess()) {
            logger.e(TAG, "both ask reminder and ask be have the same id: " + id);
            askResult = new ResultData<>(ResultCode.GENERAL_ERROR, null);
        } else if (!askResult.isSuccess()){
            askResult = reminderAskRes;

        }
        return askResult;
    }

    @Override
    public Result removeAsk(Ask ask) {
        IGenericDaoImpl dao = getDaoBySourceType(ask.getAskDataType());
        try {
            // As in updateAsk, only a thrown TSODBException counts as a failure.
            dao.deleteObject(ask);
            auditManager.audit(new AskAudit(ask, "remove"), eAuditLabels.ASK);
        } catch (TSODBException e) {
            logger.e(TAG, "failed to delete ask " + ask.getId(),e);
            auditManager.audit(new AskAudit(ask, "remove"), eAuditLabels.ASK, true);
            return new Result(e);
        }
        return Result.SUCCESS;
    }
}
