/*
 * Contract for the note operations behind the public manager: add, read one or all, update, delete
 * and touch notes by id, each reporting its outcome as a Result.
 */
package com.intel.wearable.platform.timeiq.usernote;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.usernote.UserRichNote;

import java.util.List;

public interface IUserRichNotesManagerModule {

    Result add(UserRichNote userRichNote);

    ResultData<UserRichNote> get(String id);
    Result update(UserRichNote userRichNote);

    Result delete(String id);

    ResultData<List<UserRichNote>> getAllUserNotes();

    Result touch(String id);
}
