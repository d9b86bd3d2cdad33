/*
 * Persists rich notes through a generic DAO as UserRichNoteRecord objects, each tagged with the
 * identifier from the authorization manager's user info, and reports outcomes as Result codes
 * instead of throwing. Writes block on the DAO's Future, and only a DBResponse with
 * RetCode.SUCCESS counts as success. A null Future, a null QueryResult or any other code leaves
 * GENERAL_ERROR, and caught exceptions become GENERAL_EXCEPTION_WAS_THROWN. After a successful
 * change, the note is read back through get and passed to the audit manager with a
 * UserNoteChangeType, so entries carry the stored state. delete and touch build on get and update.
 */
package com.intel.wearable.platform.timeiq.usernote;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.usernote.UserRichNote;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class UserRichNotesManagerModuleImpl implements IUserRichNotesManagerModule {
    private static final String TAG = "UserNotesManagerModuleImpl";
    private final IGenericDaoImpl<UserRichNoteRecord> dao;
    private final ITSOLogger logger;
    private final ITSOTimeUtil timeUtil;
    private final IAuditManager auditManager;
    private final IAuthorizationManager authManager;

    public UserRichNotesManagerModuleImpl() {
        this(ClassFactory.getInstance());
    }

    private UserRichNotesManagerModuleImpl(ClassFactory classFactory) {
        this(classFactory.resolve(ITSOLogger.class), classFactory.resolve(ITSOTimeUtil.class),
                classFactory.resolve(IAuditManager.class), classFactory.resolve(IAuthorizationManager.class));
    }

    private UserRichNotesManagerModuleImpl(ITSOLogger logger, ITSOTimeUtil timeUtil,
                                           IAuditManager auditManager, IAuthorizationManager authManager) {
        this(DaoFactory.getDaoBySourceType(UserRichNoteRecord.class), logger, timeUtil, auditManager, authManager);
    }

    /**
     * Package-private so the DAO and collaborators can be supplied directly. The public
     * constructor resolves the collaborators from the ClassFactory singleton and takes the DAO
     * from DaoFactory by record class.
     */
    UserRichNotesManagerModuleImpl(IGenericDaoImpl<UserRichNoteRecord> dao, ITSOLogger logger, ITSOTimeUtil timeUtil,
                                   IAuditManager auditManager, IAuthorizationManager authManager) {
        this.dao = dao;
        this.logger = logger;
        this.timeUtil = timeUtil;
        this.auditManager = auditManager;
        this.authManager = authManager;
    }

    @Override
    public Result add(UserRichNote userRichNote) {
        // Stays GENERAL_ERROR unless the DAO confirms the write with RetCode.SUCCESS.
        Result rv = new Result(ResultCode.GENERAL_ERROR);

        try {
            long now = timeUtil.getCurrentTimeMillis();
            // The stored copy gets both timestamp and addedTime from one clock reading. For
            // example, if the clock reads 1000 ms, both fields become 1000.
            UserRichNote userRichNoteCopy = new UserRichNote.UserRichNoteBuilder(userRichNote).timestamp(now).addedTime(now).build();
            Future<QueryResult<DBResponse>> future = dao.addObject(new UserRichNoteRecord(userRichNoteCopy, authManager.getUserInfo().getIdentifier()));
            if (future != null) {
                // Blocks the calling thread until the DAO finishes the write.
                QueryResult<DBResponse> queryResult = future.get();
                if (queryResult != null) {
                    DBResponse dbResponse = queryResult.getResult();
                    if (dbResponse != null && dbResponse.getRetCode() == RetCode.SUCCESS) {
                        rv = Result.SUCCESS;
                    }
                }
            } else {
                logger.e(TAG, "dao operation returned null");
            }
        } catch (TSODBException | InterruptedException | ExecutionException e) {
            logger.e(TAG, "failed to add user note ", e);
            rv = new Result(ResultCode.GENERAL_EXCEPTION_WAS_THROWN);
        }
        // Auditing re-reads the note by id, so the entry records the stored copy with its new
        // times. If that read fails, nothing is audited, but the add still reports success.
        if (rv.isSuccess()) {
            audit(userRichNote.getId(), UserNoteChangeType.ADDED);
        }
        return rv;

    }

    @Override
    public ResultData<UserRichNote> get(String id) {
        ResultData<UserRichNote> rv;
        try {
            UserRichNoteRecord userNote = dao.getObjectById(null, id);
            // A missing record gets its own not-found code with null data, separate from the code
            // for a DAO exception.
            if (userNote != null) {
                rv = new ResultData<>(ResultCode.SUCCESS, userNote.getUserRichNote());
            } else {
                logger.w(TAG, "could not find user rich note with id: " + id);
                rv = new ResultData<>(ResultCode.ERROR_USER_RICH_NOTE_NOT_FOUND, null);
            }
        } catch (TSODBException e) {
            logger.e(TAG, "failed to get user note ", e);
            rv = new ResultData<>(ResultCode.GENERAL_EXCEPTION_WAS_THROWN, null);
        }
        return rv;

    }

    @Override
    public Result update(UserRichNote userRichNote) {
        Result rv = new Result(ResultCode.GENERAL_ERROR);
        try {
            // Only timestamp is refreshed; addedTime keeps whatever value the incoming note
            // carries.
            UserRichNote userRichNoteCopy = new UserRichNote.UserRichNoteBuilder(userRichNote).timestamp(timeUtil.getCurrentTimeMillis()).build();
            // The record built here takes the note's id as its object id, which tells the DAO
            // which stored record to replace.
            Future<QueryResult<DBResponse>> future = dao.updateObject(new UserRichNoteRecord(userRichNoteCopy,authManager.getUserInfo().getIdentifier()));
            if (future != null) {
                QueryResult<DBResponse> queryResult = future.get();
                if (queryResult != null) {
                    DBResponse dbResponse = queryResult.getResult();
                    if (dbResponse != null && dbResponse.getRetCode() == RetCode.SUCCESS) {
                        rv = Result.SUCCESS;
                    }
                }
            } else {
                logger.e(TAG, "dao operation returned null");
            }
        } catch (TSODBException | InterruptedException | ExecutionException e) {
            logger.e(TAG, "failed to update user note ", e);
            rv = new Result(ResultCode.GENERAL_EXCEPTION_WAS_THROWN);
        }
        if (rv.isSuccess()) {
            audit(userRichNote.getId(), UserNoteChangeType.UPDATED);
        }
        return rv;
    }

    @Override
    public Result delete(String id) {
        Result rv = new Result(ResultCode.GENERAL_ERROR);
        // Read before deleting, so the REMOVED audit entry can still carry the note's contents
        // once it is gone. If this read fails, the delete still runs but is not audited.
        ResultData<UserRichNote> userRichNotesResult = get(id);
        try {
            // The stored record is fetched again because deleteObject takes a record, not the bare
            // note.
            UserRichNoteRecord userRichNoteRecord = dao.getObjectById(null, id);
            Future<QueryResult<DBResponse>> future = dao.deleteObject(userRichNoteRecord);
            if (future != null) {
                QueryResult<DBResponse> queryResult = future.get();
                if (queryResult != null) {
                    DBResponse dbResponse = queryResult.getResult();
                    if (dbResponse != null && dbResponse.getRetCode() == RetCode.SUCCESS) {
                        rv = Result.SUCCESS;
                    }
                }
            } else {
                logger.e(TAG, "dao operation returned null");
            }
        } catch (TSODBException | InterruptedException | ExecutionException e) {
            logger.e(TAG, "failed to delete user note ", e);
            rv = new Result(ResultCode.GENERAL_EXCEPTION_WAS_THROWN);
        }
        if (rv.isSuccess()) {
            audit(userRichNotesResult, UserNoteChangeType.REMOVED);
        }
        return rv;
    }


    @Override
    public ResultData<List<UserRichNote>> getAllUserNotes() {
        ResultData<List<UserRichNote>> rv;
        try {
            // A null list from the DAO still yields SUCCESS with an empty list; otherwise each
            // record is unwrapped to its note in DAO order.
            List<UserRichNoteRecord> userNotes = dao.getAllObjectsByUserId(null);
            List<UserRichNote> noteList = new ArrayList<>();
            if (userNotes != null) {
                for (UserRichNoteRecord userNote : userNotes) {
                    noteList.add(userNote.getUserRichNote());
                }
            }
            rv = new ResultData<>(ResultCode.SUCCESS, noteList);
        } catch (TSODBException e) {
            logger.e(TAG, "failed to get user notes ", e);
            rv = new ResultData<>(ResultCode.GENERAL_EXCEPTION_WAS_THROWN, null);
        }
        return rv;
    }

    @Override
    public Result touch(String id) {
        Result rv;
        ResultData<UserRichNote> richNoteResult = get(id);
        // A failed lookup is returned as it is, so a missing id gives
        // ERROR_USER_RICH_NOTE_NOT_FOUND; this works because ResultData is itself a Result.
        rv = richNoteResult;
        if (richNoteResult.isSuccess()) {
            // TOUCH is audited first, with the note as read. update then refreshes the timestamp
            // and audits UPDATED, so a successful touch yields two entries. The TOUCH entry stays
            // even if the update fails.
            audit(id, UserNoteChangeType.TOUCH);
            // The method returns the update's result.
            rv = update(richNoteResult.getData());

        }
        return rv;
    }

    /**
     * Looks the note up again by id, so the audit data reflects what the store holds at this
     * moment.
     */
    private void audit(String id, UserNoteChangeType userNoteChangeType) {
        ResultData<UserRichNote> richNoteResult = get(id);
        audit(richNoteResult, userNoteChangeType);
    }

    /**
     * Skips auditing when the lookup failed, so a note that cannot be read leaves no entry.
     */
    private void audit(ResultData<UserRichNote> richNoteResult, UserNoteChangeType userNoteChangeType) {
        if (richNoteResult.isSuccess()) {
            UserRichNote userRichNote = richNoteResult.getData();
            UserNoteAuditObj userNoteAuditObj = new UserNoteAuditObj(userRichNote, userNoteChangeType);
            auditManager.audit(userNoteAuditObj, eAuditLabels.RICH_NOTE_AUDIT);
        }
    }
}
