/*
 * Public entry point for rich-note operations. Each call is forwarded to the
 * IUserRichNotesManagerModule resolved from the ClassFactory, and its result is passed to the API
 * usage audit. The same result object is then returned to the caller. Results are audited whether
 * they succeed or fail, and no method adds checks of its own.
 */
package com.intel.wearable.platform.timeiq.usernote;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.usernote.IUserRichNotesManager;
import com.intel.wearable.platform.timeiq.api.usernote.UserRichNote;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;

import java.util.List;

public class UserRichNotesManager implements IUserRichNotesManager {
    private final IUserRichNotesManagerModule userNotesManagerModule;

    private final IApiUsageUtil apiUsageUtil;

    /**
     * Relies on the ClassFactory singleton having an IUserRichNotesManagerModule registered, as
     * UserNotesFactoryInitializer does.
     */
    public UserRichNotesManager(){
        this(ClassFactory.getInstance());
    }

    private UserRichNotesManager(ClassFactory classFactory) {
        this(classFactory.resolve(IUserRichNotesManagerModule.class), classFactory.resolve(IApiUsageUtil.class));
    }

    private UserRichNotesManager(IUserRichNotesManagerModule userNotesManagerModule,IApiUsageUtil apiUsageUtil) {
        this.userNotesManagerModule = userNotesManagerModule;
        this.apiUsageUtil = apiUsageUtil;
    }

    @Override
    public Result add(UserRichNote userRichNote){
        Result result=userNotesManagerModule.add(userRichNote);
        apiUsageUtil.sendAudit(result);
        return result;

    }


    @Override
    public ResultData<UserRichNote> get(String id) {
        ResultData<UserRichNote> resultData=userNotesManagerModule.get(id);
        apiUsageUtil.sendAudit(resultData);
        return resultData;


    }

    @Override
    public ResultData<List<UserRichNote>> getAll(){
        ResultData<List<UserRichNote>>  resultData=userNotesManagerModule.getAllUserNotes();
        apiUsageUtil.sendAudit(resultData);
        return resultData;
    }

    @Override
    public Result update(UserRichNote userRichNote) {
        Result result=userNotesManagerModule.update(userRichNote);
        apiUsageUtil.sendAudit(result);
        return result;
    }

    @Override
    public Result delete(String id) {
        Result result=userNotesManagerModule.delete(id);
        apiUsageUtil.sendAudit(result);
        return result;
    }

    @Override
    public Result touch(String id) {
        // When the note exists, the module's touch result is the result of its update.
        Result result=userNotesManagerModule.touch(id);
        apiUsageUtil.sendAudit(result);
        return result;
    }
}
