/*
 * Runs the program's start once against a CloudServer on a local port, following every activity
 * the launcher and each later screen starts until none is left. Without the phone.identity
 * property the run stops at whichever screen the stored state leads to; with it, the tutorial and
 * permissions are marked done and the login screen is filled and clicked once. The last screen
 * reached is laid out at 480 by 800, its visible view tree printed with the text of every
 * TextView, and its drawing written as a PNG. GraphicsMode NATIVE lets the view draw real pixels
 * into the bitmap.
 */
package com.intel.wearable.tlc.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.intel.wearable.cloudsdk.core.AuthWebHelper;
import com.intel.wearable.cloudsdk.core.CloudAuthWebViewActivity;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCController;
import com.intel.wearable.tlc.main.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Properties;

import cloudserver.CloudServer;
import keystore.AndroidKeyStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start of the phone program: the cloud stand-in server on this machine, then the
 * program as its launcher starts it; prints the screen it reaches and saves target/phone-screen.png.
 * With -Dphone.identity=name@domain the tutorial is taken as seen, the permissions as granted, and
 * the login screen signs that identity in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPhoneTest {

    @Test
    public void start() throws Exception {
        // Reset before the SDK is built in this run, as in the other start tests.
        PhoneStartTest.freshProcess();
        // the device's key store, which its platform installs in each process
        AndroidKeyStoreProvider.install();
        // Port 0 picks a free port; the try block that follows always stops the server, even when
        // a step fails.
        CloudServer server = new CloudServer(0, new Properties()).start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Must be stored before the launcher runs, since login uses this address.
            app.getSharedPreferences(TLCController.SERVER_PREFS, Context.MODE_PRIVATE).edit()
                    .putString(TLCController.SERVER_URL_KEY, server.getHost()).commit();
            String identity = System.getProperty("phone.identity");
            if (identity != null) {
                app.getSharedPreferences("TUTORIAL_PREFS", Context.MODE_PRIVATE).edit().putInt("TUTORIAL_VERSION", 9).commit();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS);
            }
            // Starts from the launcher, as the device would.
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next;
            // Each pass consumes one started intent and builds that activity, so the loop ends on
            // the first screen that starts nothing else.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // The class name in the intent is loaded and built as an Activity, so any screen
                // in the chain is handled the same way.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                if (screen instanceof LoginActivity && identity != null) {
                    ((TextView) screen.findViewById(R.id.login_email)).setText(identity);
                    screen.findViewById(R.id.login_button).performClick();
                    // Cleared so a later login screen, if one appears, is left as it is rather
                    // than filled again.
                    identity = null;
                } else if (screen instanceof CloudAuthWebViewActivity) {
                    // the sign-in page has loaded
                    AuthWebHelper.getInstance().onPageFinished(null, AuthWebHelper.getInstance().getAuthUrl());
                }
                // Runs the work each screen posts, which may start the next activity.
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Screen: " + screen.getClass().getName());
            View root = screen.getWindow().getDecorView();
            // Both sizes are EXACTLY, so the root gets a fixed 480 by 800 regardless of what its
            // content asks for.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            // Prints the tree before drawing, so the text output does not depend on the image
            // step.
            print(root, "");
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/phone-screen.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each level adds two spaces of indent, and a TextView's text follows its class name in
        // quotes.
        System.out.println(indent + view.getClass().getSimpleName() + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
