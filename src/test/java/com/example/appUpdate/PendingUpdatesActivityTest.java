/*
 * Checks the screen that compares installed app versions with a store catalogue and lists the apps
 * whose versions differ. Each test installs the same four user apps and writes the store's details
 * URL into the "settings" preferences. Only then does it build the activity, because the scan
 * starts during setup. The three tests cover a store that answers, a port with nothing listening,
 * and a store that never answers. In the last case the scan keeps running, so leaving by back, Up
 * or Stop must go through a confirmation dialog.
 */
package com.example.appUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.nzdeveloper.updatlatestesoftwareandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import appstore.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class PendingUpdatesActivityTest {
    /**
     * Set only by the test that starts a real store and null in the others, which is why the
     * teardown checks it before stopping.
     */
    private StoreServer store;

    @Before
    public void installApps() throws Exception {
        // Lifecycle keeps its view model factory, with the application it was made for, in a
        // static field: each test has an application of its own.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // The field is private and static, so it is opened by reflection and written with a null
        // target object.
        factory.setAccessible(true);
        factory.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        // Every app gets install time 0 and false as its last argument, the same flag that keeps
        // Phone out of the installed grid in InstallappsActivityTest. No catalogue in this file
        // lists Local Tool's package.
        Device.installApp(context, "com.example.mail", "Mail", "1.0", 0L, false);
        Device.installApp(context, "com.example.maps", "Maps", "2.0", 0L, false);
        Device.installApp(context, "com.example.clock", "Clock", "3.0", 0L, false);
        Device.installApp(context, "com.example.local", "Local Tool", "4.0", 0L, false);
    }

    @After
    public void stopStore() {
        if (store != null) {
            store.stop();
        }
    }

    /**
     * commit() writes synchronously, so the activity built on the next line already sees the URL;
     * mode 0 is the private mode.
     */
    private static void pointStoreAt(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("store_details_url", url).commit();
    }

    @Test
    public void scanListsAppsWhoseStoreVersionDiffers() throws Exception {
        // Mail (1.0 against 1.5) and Maps (2.0 against 2.1) differ, Clock matches at 3.0 and Local
        // Tool has no line, so exactly two updates are expected.
        File catalogue = File.createTempFile("catalogue", ".txt");
        Files.write(catalogue.toPath(), Arrays.asList("com.example.mail=1.5", "com.example.maps=2.1",
                "com.example.clock=3.0"), StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, and getDetailsUrl carries the port actually
        // bound.
        store = StoreServer.start(0, catalogue.toPath());
        pointStoreAt(store.getDetailsUrl());

        PendingUpdatesActivity activity = Robolectric.buildActivity(PendingUpdatesActivity.class).setup().get();
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals("Check Update", actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Stop is a menu item, so it is looked for among all texts in the window rather than by
        // view id.
        assertTrue(Device.texts(activity.getWindow().getDecorView()).contains("Stop"));
        assertTrue(Device.texts(activity.findViewById(R.id.nativeAdContainer)).get(0).startsWith("Sponsored app"));

        TextView found = activity.findViewById(R.id.updatesFoundText);
        // The count text signals that the scan has finished. The checks below read the final
        // state: progress at 100 and the scanning label left on a package name.
        Device.waitFor(() -> "2 updates found".equals(found.getText().toString()));
        assertFalse(activity.getViewModel().isTaskInProgress());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertTrue(((TextView) activity.findViewById(R.id.scanningText)).getText().toString().startsWith("com."));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Each row reads name, installed version and store version. Clock and Local Tool are
        // absent because Clock's version matches and Local Tool has no store version.
        assertEquals(Arrays.asList("Mail | Installed: 1.0 | Store: 1.5", "Maps | Installed: 2.0 | Store: 2.1"),
                Device.rows(list));
    }

    @Test
    public void scanWithNoStoreListeningEndsEmptyAndBackClosesAtOnce() throws Exception {
        // Binding port 0 reserves a free loopback port only long enough to learn its number.
        // Closing the socket at the end of the try leaves nothing listening, so every lookup is
        // refused and the scan ends with zero updates.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            pointStoreAt("http://127.0.0.1:" + closed.getLocalPort() + "/details?id=");
        }
        PendingUpdatesActivity activity = Robolectric.buildActivity(PendingUpdatesActivity.class).setup().get();
        TextView found = activity.findViewById(R.id.updatesFoundText);
        Device.waitFor(() -> "0 updates found".equals(found.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());

        // Clearing the last dialog first means a null afterwards proves that back opened none;
        // with no scan running, back finishes the activity straight away.
        ShadowDialog.reset();
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringTheScanAsksFirst() throws Exception {
        // A store that takes connections and never answers keeps the scan running.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The activity must be built and driven inside the try, while the silent socket still
            // holds the scan's connections in its backlog of 50.
            pointStoreAt("http://127.0.0.1:" + silent.getLocalPort() + "/details?id=");
            PendingUpdatesActivity activity = Robolectric.buildActivity(PendingUpdatesActivity.class).setup().get();
            // Right after setup the scan is still waiting on the store, so every way out below has
            // to ask first.
            assertTrue(activity.getViewModel().isTaskInProgress());

            activity.onBackPressed();
            AlertDialog dialog = confirmation();
            // Declining dismisses the dialog once the looper runs and leaves the activity open.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertFalse(activity.isFinishing());

            // The Up arrow goes through the same question as the back key.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            confirmation().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertFalse(activity.isFinishing());

            // Only confirming, here reached from the Stop menu item, lets the activity finish.
            shadowOf(activity).clickMenuItem(R.id.stop);
            confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * Runs pending main-thread work so the dialog opened by the last action is showing, then
     * returns the newest dialog after checking its title and message. The cast assumes an AndroidX
     * AlertDialog. The title is found by the AppCompat alertTitle id and the message by the
     * framework message id.
     */
    private static AlertDialog confirmation() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Task in Progress", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("A task is currently in progress. Are you sure you want to go back?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }
}
