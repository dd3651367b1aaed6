/*
 * Drives the SelectApkFile activity under Robolectric over a small folder tree made in external
 * storage. The test opens the root, enters Download, taps a plain file and then the empty folder,
 * and climbs back with the back button and the Up item. It then deletes Music and taps its stale
 * row. Each step waits on the RecyclerView's child count before it reads the rows, because the
 * list only reaches its expected size some time after the action. At the root, one more back
 * finishes the activity.
 */
package com.example.appUpdate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.appUpdate.Device;
import com.nzdeveloper.updatlatestesoftwareandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SelectApkFileTest {

    @Test
    public void browsesFoldersAndGoesBackUpTheTree() throws Exception {
        // The root holds Download and Music. Download holds the empty folder Empty, notes.txt and
        // app.apk.
        File root = Environment.getExternalStorageDirectory();
        File download = new File(root, "Download");
        new File(download, "Empty").mkdirs();
        new File(root, "Music").mkdirs();
        Files.write(new File(download, "notes.txt").toPath(), "notes".getBytes());
        Files.write(new File(download, "app.apk").toPath(), "apk".getBytes());

        SelectApkFile activity = Robolectric.buildActivity(SelectApkFile.class).setup().get();
        // Up must be shown from the start, because the test clicks the home item later to leave
        // Download.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Device.waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Download", "Music"), Device.rows(list));

        Device.tap(list, "Download");
        Device.waitFor(() -> list.getChildCount() == 3);
        // This order fits both folders-first and plain case-sensitive name order ('E' sorts before
        // 'a'), so the test does not tell those two rules apart.
        assertEquals(Arrays.asList("Empty", "app.apk", "notes.txt"), Device.rows(list));

        // Tapping a file that is not an .apk must start no activity and show no toast.
        Device.tap(list, "notes.txt");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        Device.tap(list, "Empty");
        Device.waitFor(() -> list.getChildCount() == 0);
        // An empty folder gives zero rows and shows emptyView in their place.
        assertEquals(View.VISIBLE, activity.getBinding().emptyView.getVisibility());

        // Back moves up one folder instead of closing the activity, and emptyView is hidden again
        // once rows return.
        activity.onBackPressed();
        Device.waitFor(() -> list.getChildCount() == 3);
        assertEquals(View.GONE, activity.getBinding().emptyView.getVisibility());
        // The Up item also moves up one level, here from Download to the root.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Device.waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Download", "Music"), Device.rows(list));

        // A folder that is gone by the time it is tapped.
        new File(root, "Music").delete();
        Device.tap(list, "Music");
        // Listing the missing folder fails, so the rows are cleared and a toast names its absolute
        // path.
        Device.waitFor(() -> list.getChildCount() == 0);
        assertEquals("Cannot read folder: " + new File(root, "Music").getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), Device.rows(list));

        // Back from the unreadable Music returns to the root, which now lists only Download.
        activity.onBackPressed();
        Device.waitFor(() -> list.getChildCount() == 1);
        assertEquals(Collections.singletonList("Download"), Device.rows(list));
        assertFalse(activity.isFinishing());
        // At the root there is no folder left to climb to, so back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
