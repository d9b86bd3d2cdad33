package com.intel.wearable.platform.timeiq.usernote;

import com.intel.wearable.platform.timeiq.api.common.auth.TSOUserInfo;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.usernote.IUserRichNotesManager;
import com.intel.wearable.platform.timeiq.api.usernote.UserRichNote;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.engines.EnginesTestSupport;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class UserNotesEngineTest {

    @Test
    public void noteIsKeptTouchedAndDeleted() {
        // The test clock starts at 1000 ms, so a note added now reads 1000 as its added time;
        // sdk.time is the handle that moves "now" later on.
        EnginesTestSupport sdk = new EnginesTestSupport(1000L);
        EnginesTestSupport.memoryDaos(UserRichNoteRecord.class);
        EnginesTestSupport.standIn(IAuthorizationManager.class,
                Collections.<String, Object>singletonMap("getUserInfo", new TSOUserInfo("user", "app")));
        ClassFactory cf = ClassFactory.getInstance();
        UserNotesFactoryInitializer.initFactoryGeneral(cf);
        // This registration comes after the general notes initialization, and the resolve on the
        // next line depends on it.
        cf.register(IUserRichNotesManager.class, UserRichNotesManager.class);
        IUserRichNotesManager notes = cf.resolve(IUserRichNotesManager.class);

        UserRichNote note = new UserRichNote.UserRichNoteBuilder().name("shopping").tag("home")
                .addItems(Arrays.asList("milk", "bread")).build();
        assertEquals(ResultCode.SUCCESS, notes.add(note).getResultCode());

        UserRichNote stored = notes.get(note.getId()).getData();
        assertEquals(Arrays.asList("milk", "bread"), stored.getItems());
        assertEquals(1000L, stored.getAddedTime());

        // Touching a note marks it used now and keeps when it was added.
        sdk.time.setCurrentTimeMillis(5000L);
        // With the clock at 5000, touch sets the timestamp to 5000 and leaves the added time at
        // 1000. It also keeps one note, not a copy.
        assertEquals(ResultCode.SUCCESS, notes.touch(note.getId()).getResultCode());
        stored = notes.get(note.getId()).getData();
        assertEquals(5000L, stored.getTimestamp());
        assertEquals(1000L, stored.getAddedTime());
        assertEquals(1, notes.getAll().getData().size());

        assertEquals(ResultCode.SUCCESS, notes.delete(note.getId()).getResultCode());
        // After delete, get reports the not-found code instead of returning a note.
        assertEquals(ResultCode.ERROR_USER_RICH_NOTE_NOT_FOUND, notes.get(note.getId()).getResultCode());
    }
}
