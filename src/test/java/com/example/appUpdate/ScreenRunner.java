/*
 * Renders three screens as a user would see them, for looking at rather than asserting. Each test
 * fills the device or a local store with sample data and waits for the screen to finish loading.
 * It then hands the screen to show, which prints the title, every visible text and the list rows
 * and draws the window into a PNG. Native graphics mode is what makes that drawing produce real
 * pixels.
 */
package com.example.appUpdate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;


import com.example.appUpdate.activities.InstallappsActivity;
import com.example.appUpdate.activities.SelectApkFile;
import com.nzdeveloper.updatlatestesoftwareandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import appstore.StoreServer;

/**
 * Opens one screen with sample device content, lets it settle, prints what it shows and saves a
 * picture of it under target/screens. Run one method at a time, as README.md says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRunner {

    /**
     * Install times are spread apart so the date column differs per app; Settings is the only app
     * with the last flag true and time 0.
     */
    private static void installSampleApps(Context context) {
        Device.installApp(context, "com.example.mail", "Mail", "1.0", 1700000000000L, false);
        Device.installApp(context, "com.example.maps", "Maps", "2.0", 1710000000000L, false);
        Device.installApp(context, "com.example.clock", "Clock", "3.0", 1720000000000L, false);
        Device.installApp(context, "com.example.notes", "Notes", "4.0", 1730000000000L, false);
        Device.installApp(context, "com.android.settings", "Settings", "15", 0L, true);
    }

    /**
     * listId must name a ViewGroup inside the activity, or the cast fails.
     */
    private static void show(Activity activity, String name, int listId) throws Exception {
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getTitle());
        System.out.println("shows: " + Device.texts(screen));
        System.out.println("rows:");
        Device.rows((ViewGroup) activity.findViewById(listId)).forEach(row -> System.out.println("  " + row));
        // The bitmap takes the size the decor view was laid out at; a zero width or height would
        // make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/screens/" + name + ".png");
        // The folder is relative to the working directory and made on first use; mkdirs returns
        // false when it already exists, which is ignored.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    @Test
    public void installedApps() throws Exception {
        installSampleApps(RuntimeEnvironment.getApplication());
        InstallappsActivity activity = Robolectric.buildActivity(InstallappsActivity.class).setup().get();
        // The search box becomes visible only once the app list has loaded.
        Device.waitFor(() -> activity.findViewById(R.id.search).getVisibility() == View.VISIBLE);
        // The condition already holds, so this call only gives the screen one more pass through
        // waitFor before it is drawn.
        Device.waitFor(() -> true);
        show(activity, "installed-apps", R.id.id_recyclerView);
    }

    @Test
    public void pendingUpdates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        installSampleApps(context);
        File catalogue = File.createTempFile("catalogue", ".txt");
        // Mail and Clock differ from their installed versions, Maps matches, and Notes and
        // Settings have no line, giving the scan a mix of cases.
        Files.write(catalogue.toPath(), Arrays.asList("com.example.mail=1.2", "com.example.maps=2.0",
                "com.example.clock=3.5"), StandardCharsets.UTF_8);
        StoreServer store = StoreServer.start(0, catalogue.toPath());
        // The store is stopped in finally so its port is released even when a wait fails.
        try {
            context.getSharedPreferences("settings", 0).edit()
                    .putString("store_details_url", store.getDetailsUrl()).commit();
            PendingUpdatesActivity activity = Robolectric.buildActivity(PendingUpdatesActivity.class).setup().get();
            Device.waitFor(() -> !activity.getViewModel().isTaskInProgress());
            Device.waitFor(() -> true);
            show(activity, "pending-updates", R.id.recyclerView);
        } finally {
            store.stop();
        }
    }

    @Test
    public void selectApk() throws Exception {
        // The storage root gets three folders, Download, Music and Pictures. Download holds one
        // APK and one text file, which is why the list is awaited at three rows and then at two.
        File root = Environment.getExternalStorageDirectory();
        File download = new File(root, "Download");
        Device.buildApk(new File(download, "sample.apk"), "com.example.sample");
        Files.write(new File(download, "readme.txt").toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        new File(root, "Music").mkdirs();
        new File(root, "Pictures").mkdirs();
        SelectApkFile activity = Robolectric.buildActivity(SelectApkFile.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.recyclerView);
        Device.waitFor(() -> list.getChildCount() == 3);
        show(activity, "select-apk", R.id.recyclerView);
        // Tapping a folder by its label opens it in the same list.
        Device.tap(list, "Download");
        Device.waitFor(() -> list.getChildCount() == 2);
        show(activity, "select-apk-download", R.id.recyclerView);
    }
}
