package com.intel.wearable.platform.timeiq.api.usernote;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;

import java.util.List;

/**
 * Keeps the user's notes: add, get, get all, update, delete, and touch (mark a note as used now).
 */
public interface IUserRichNotesManager {

    Result add(UserRichNote userRichNote);

    ResultData<UserRichNote> get(String id);

    ResultData<List<UserRichNote>> getAll();

    Result update(UserRichNote userRichNote);

    Result delete(String id);

    Result touch(String id);
}
