/*
 * Checks the grid of installed user apps: its loading state, its cells and search, and what back
 * and Up do. Each test installs three user apps and one system app. The app list is built in an
 * AsyncTask, so tests either hold that task in backgroundWork to see the loading state or wait
 * until the progress bar hides. Remote Config values set through publish choose the interstitial
 * shown on leaving and the native ad unit. ShadowLog messages show which ads were loaded or shown.
 */
package com.example.appUpdate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.example.appUpdate.Device;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nzdeveloper.updatlatestesoftwareandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InstallappsActivityTest {
    /**
     * Collects AsyncTask work while the executor is overridden, so the test decides when the app
     * list is built.
     */
    private final List<Runnable> backgroundWork = new ArrayList<>();

    @Before
    public void installApps() {
        Device.installApp(RuntimeEnvironment.getApplication(), "com.example.notes", "Notes", "1.4", 1700000000000L, false);
        Device.installApp(RuntimeEnvironment.getApplication(), "com.example.music", "Music Box", "3.1", 1710000000000L, false);
        Device.installApp(RuntimeEnvironment.getApplication(), "com.example.camera", "Camera Plus", "2.0", 1720000000000L, false);
        // The true flag makes Phone a system app, which the grid leaves out.
        Device.installApp(RuntimeEnvironment.getApplication(), "com.android.phone", "Phone", "15", 0L, true);
    }

    private InstallappsActivity openLoaded() {
        InstallappsActivity activity = Robolectric.buildActivity(InstallappsActivity.class).setup().get();
        // The progress bar hiding marks the end of loading.
        Device.waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        return activity;
    }

    private static List<String> cells(InstallappsActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.id_recyclerView);
        return Device.rows(grid);
    }

    private static void search(InstallappsActivity activity, String query, int expectedCount) {
        ((SearchView) activity.findViewById(R.id.search)).setQuery(query, false);
        // Passing false filters without submitting; the wait ends once the adapter holds the
        // expected count.
        Device.waitFor(() -> activity.adapter.getItemCount() == expectedCount);
    }

    @Test
    public void gridShowsUserAppsAndSearchFiltersThem() {
        // Until the held work runs, the activity stays in its loading state: wait text and
        // progress bar shown, search hidden.
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
        InstallappsActivity activity = Robolectric.buildActivity(InstallappsActivity.class).setup().get();
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals("Installed App", actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pleaseWait).getVisibility());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search).getVisibility());

        backgroundWork.forEach(Runnable::run);
        Device.waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.pleaseWait).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search).getVisibility());
        assertEquals(2, activity.gridLayoutManager.getSpanCount());
        // The expected date uses the same pattern in the JVM's default time zone and locale, so
        // the check holds wherever it runs.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1710000000000L));
        List<String> cells = cells(activity);
        assertTrue(cells.toString(), cells.contains("Music Box | 3.1 | " + date));
        assertTrue(cells.stream().anyMatch(cell -> cell.startsWith("Notes | 1.4 | ")));
        assertTrue(cells.stream().anyMatch(cell -> cell.startsWith("Camera Plus | 2.0 | ")));
        assertFalse(cells.stream().anyMatch(cell -> cell.startsWith("Phone")));
        // This app itself is a user app too.
        assertEquals(4, activity.installedCount);
        assertEquals(4, cells.size());

        // Matching ignores case: "mUsIc" finds Music Box only, "zzz" finds nothing, and an empty
        // query brings back all four cells in their first order.
        search(activity, "mUsIc", 1);
        assertEquals(Collections.singletonList("Music Box | 3.1 | " + date), cells(activity));
        search(activity, "zzz", 0);
        assertEquals(Collections.emptyList(), cells(activity));
        search(activity, "", 4);
        assertEquals(cells, cells(activity));
    }

    @Test
    public void backAndUpShowTheInterstitialFromRemoteConfigAndClose() {
        InstallappsActivity activity = openLoaded();
        ShadowLog.clear();
        // With the main key left empty, the ad unit comes from the test key. The expected log is
        // built from that key's current value rather than a fixed string.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(logged("Interstitial shown: " + FirebaseRemoteConfig.getInstance()
                .getString("admobe_interestitial_installed_app_back_test")));

        // The main key wins over the test key once it has a value.
        FirebaseRemoteConfig.getInstance().publish(Map.of("admobe_interestitial_installed_app_back", "unit-main"));
        // A new activity is opened so that it reads the newly published value.
        InstallappsActivity second = openLoaded();
        ShadowLog.clear();
        shadowOf(second).clickMenuItem(android.R.id.home);
        assertTrue(second.isFinishing());
        assertTrue(logged("Interstitial shown: unit-main"));
    }

    @Test
    public void backWithNoInterstitialLoadedJustCloses() {
        // With both keys empty no interstitial is loaded, so back just finishes.
        FirebaseRemoteConfig.getInstance().publish(Map.of("admobe_interestitial_installed_app_back", "",
                "admobe_interestitial_installed_app_back_test", ""));
        InstallappsActivity activity = openLoaded();
        ShadowLog.clear();
        activity.onBackPressed();
        // Draining the looper lets any deferred ad callback run before checking that none was
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Interstitial shown")));
    }

    @Test
    public void closingWhileLoadingLeavesNoConfigListener() {
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
        // The activity is destroyed before its held loading work runs.
        Robolectric.buildActivity(InstallappsActivity.class).setup().pause().stop().destroy();
        backgroundWork.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
        // A config update after destroy must not reach the destroyed activity, so no native ad may
        // be loaded.
        FirebaseRemoteConfig.getInstance().publish(Map.of("admobe_native_download", "unit-later"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged("Native Ad Loaded"));
    }

    /**
     * Matches whole log messages exactly.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(message));
    }
}
