package com.intel.wearable.platform.timeiq.platform.android.common.system;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformPhoneNumberUtilsTest {
    private final int m_sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", m_sdk);
    }

    @Test
    public void nationalNumberGetsItsE164FormBeforeLollipop() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);

        assertEquals("+16502530000", new AndroidPlatformPhoneNumberUtils().formatNumberToE164("(650) 253-0000", "US"));
    }
}
