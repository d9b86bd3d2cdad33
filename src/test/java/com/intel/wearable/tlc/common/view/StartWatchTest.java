/*
 * A start-up test of the watch program. It checks that the test's Application is the watch one,
 * has the analog face draw the shared day and saves the frame, then launches the agenda tabs
 * activity and checks that its pager holds two pages.
 */
package com.intel.wearable.tlc.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.activity.TlcAgendaTabsActivity;
import com.intel.wearable.tlc.watchface.TlcWatchFaceAnalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The watch program's start: its Application, a face's engine drawing a frame (target/watch-face.png), its launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWatchTest {

    @Test
    public void watchProgramStarts() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TLCWearApplication);
        FaceHost host = FaceHost.show(TlcWatchFaceAnalog.class);
        // The day comes from FacesWatchTest, so this frame shows the same meeting as the faces'
        // tests.
        FaceHost.sendData(FacesWatchTest.dayJson());
        host.draw();
        host.save("watch-face");

        TlcAgendaTabsActivity agenda = Robolectric.buildActivity(TlcAgendaTabsActivity.class).setup().get();
        // idle runs the work posted during setup before the pager's adapter is read.
        FaceHost.idle();
        ViewPager pager = agenda.findViewById(R.id.vpPager);
        assertEquals(2, pager.getAdapter().getCount());
    }
}
