/*
 * Checks where native ads sit in the installed-apps grid and what happens to them on config
 * updates, load failures and destroy. Sixteen installed apps plus the app itself make seventeen
 * user apps. items lays the grid out tall enough that every row is a child view, and assertAdsAt
 * requires ad rows to be exactly the full-width ones. Publishing a new ad unit loads fresh ads
 * into the grid, an empty unit logs a failure, and after destroy late ads must only be destroyed.
 */
package com.example.appUpdate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SearchView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    @Before
    public void installSixteenApps() {
        // Suffixes 10 to 25 give sixteen apps, App 10 to App 25, all with two-digit numbers.
        for (int i = 10; i < 26; i++) {
            Device.installApp(RuntimeEnvironment.getApplication(), "com.example.app" + i, "App " + i, "1." + i, 0L, false);
        }
    }

    /**
     * Returns the controller so a test can move the activity through pause, stop and destroy.
     */
    private static ActivityController<InstallappsActivity> openLoaded() {
        ActivityController<InstallappsActivity> controller = Robolectric.buildActivity(InstallappsActivity.class).setup();
        Device.waitFor(() -> controller.get().progressBar.getVisibility() == View.GONE);
        return controller;
    }

    /** Each row of the grid, in adapter order: an ad's headline or an app's name. */
    private static List<String> items(InstallappsActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.id_recyclerView);
        // A RecyclerView only creates views for rows that fit, so the grid is measured and laid
        // out 100000 pixels high to make every item a child.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 100000);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The first text of an ad row is its headline, and the first text of an app cell is
            // the app's name.
            items.add(Device.texts(grid.getChildAt(i)).get(0));
        }
        return items;
    }

    private static void assertAdsAt(InstallappsActivity activity, List<String> items, int... positions) {
        List<Integer> adPositions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            boolean ad = items.get(i).startsWith("Sponsored app");
            // In the two-column grid an ad spans both columns and an app spans one, so a row's
            // span size must agree with whether its text is a sponsored headline.
            boolean fullWidth = activity.gridLayoutManager.getSpanSizeLookup().getSpanSize(i) == 2;
            assertEquals("row " + i, ad, fullWidth);
            if (ad) {
                adPositions.add(i);
            }
        }
        List<Integer> expected = new ArrayList<>();
        for (int position : positions) {
            expected.add(position);
        }
        assertEquals(expected, adPositions);
    }

    @Test
    public void firstLoadPutsAdsBeforeAppsSixAndThirteen() {
        InstallappsActivity activity = openLoaded().get();
        List<String> items = items(activity);
        // Sixteen apps and this app itself, none of them giving way to an ad.
        assertEquals(17, activity.installedCount);
        // Seventeen apps and two ads make 19 rows. With ads at 6 and 14, positions 0 to 5 hold
        // apps 0 to 5, positions 7 to 13 hold apps 6 to 12, and positions 15 to 18 hold apps 13 to
        // 16.
        assertEquals(19, items.size());
        assertAdsAt(activity, items, 6, 14);
        List<String> apps = new ArrayList<>(items);
        // The later ad row is removed first so the earlier index still points at the other ad;
        // seventeen distinct names then show no app was lost or repeated.
        apps.remove(14);
        apps.remove(6);
        assertEquals(17, new HashSet<>(apps).size());

        // The search keeps apps only; clearing it brings the merged list back.
        ((SearchView) activity.findViewById(R.id.search)).setQuery("app 1", false);
        // Any count other than 19 shows the filter has applied; every remaining row must be an app
        // starting with App 1, so no ad survives the search.
        Device.waitFor(() -> activity.adapter.getItemCount() != 19);
        assertTrue(items(activity).stream().allMatch(item -> item.startsWith("App 1")));
        ((SearchView) activity.findViewById(R.id.search)).setQuery("", false);
        Device.waitFor(() -> activity.adapter.getItemCount() == 19);
        assertEquals(items, items(activity));
    }

    @Test
    public void updatePutsTwoNewAdsBeforeAppsSixAndFourteen() {
        InstallappsActivity activity = openLoaded().get();
        List<String> before = items(activity);

        // A new ad unit loads two fresh ads into the grid that is already shown.
        FirebaseRemoteConfig.getInstance().publish(Map.of("admobe_native_download", "unit-updated"));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> items = items(activity);
        assertEquals(19, items.size());
        // Ads now sit at 6 and 15: apps 0 to 5, an ad, apps 6 to 13 at positions 7 to 14, then the
        // second ad before app 14.
        assertAdsAt(activity, items, 6, 15);
        // Neither headline appeared before, so both ads were replaced rather than kept.
        assertFalse(before.contains(items.get(6)));
        assertFalse(before.contains(items.get(15)));
        List<String> apps = new ArrayList<>(items);
        apps.remove(15);
        apps.remove(6);
        assertEquals(17, new HashSet<>(apps).size());
    }

    @Test
    public void failingAdUnitLogsAndLeavesTheGrid() {
        // Published before the activity opens, the empty unit makes the first load fail.
        FirebaseRemoteConfig.getInstance().publish(Map.of("admobe_native_download", ""));
        ShadowLog.clear();
        InstallappsActivity activity = openLoaded().get();
        assertEquals(1, failures());
        List<String> items = items(activity);
        assertEquals(17, items.size());
        // Without ads the grid holds only the seventeen apps, the app itself listed as Update
        // Latest Software.
        assertTrue(items.stream().allMatch(item -> item.startsWith("App ") || item.equals("Update Latest Software")));

        // Publishing the empty unit again logs a second failure and leaves the rows as they were.
        FirebaseRemoteConfig.getInstance().publish(Map.of("admobe_native_download", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, failures());
        assertEquals(items, items(activity));
    }

    @Test
    public void adsArrivingAfterDestroyAreDestroyedAndLaterUpdatesDoNotReachIt() {
        ActivityController<InstallappsActivity> controller = openLoaded();
        InstallappsActivity activity = controller.get();
        int shown = activity.adapter.getItemCount();
        // The update is published while the activity is stopped, and the looper is drained only
        // after destroy, so its ads arrive late.
        controller.pause().stop();
        ShadowLog.clear();
        FirebaseRemoteConfig.getInstance().publish(Map.of("admobe_native_download", "unit-updated"));
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Both late ads are destroyed on arrival, none is kept in nativeAds and the adapter count
        // does not change.
        assertEquals(2, logged("Native Ad Destroyed"));
        assertTrue(activity.nativeAds.isEmpty());
        assertEquals(shown, activity.adapter.getItemCount());

        ShadowLog.clear();
        // A later update must load nothing for the destroyed activity.
        FirebaseRemoteConfig.getInstance().publish(Map.of("admobe_native_download", "unit-later"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, logged("Native Ad Loaded"));
    }

    private static long failures() {
        return logged("Native Ad Failed To Load");
    }

    /**
     * Counts log entries whose message matches exactly.
     */
    private static long logged(String message) {
        return ShadowLog.getLogs().stream().filter(log -> log.msg.equals(message)).count();
    }
}
