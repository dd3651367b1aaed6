/*
 * Follows an APK from the file picker to the install screen and through the status receiver. The
 * picker copies the tapped file into the app's files directory. It then starts ApkInstaller with
 * the package name and the copy's path as extras. ApkInstaller opens a PackageInstaller session
 * whose result comes back as a broadcast to PackageInstallerStatusReceiver. The tests send those
 * results by hand, first through the session's PendingIntent and then by calling the receiver
 * directly, and check the texts, toasts and broadcasts each status produces.
 */
package com.example.appUpdate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.example.appUpdate.Device;
import com.example.appUpdate.Utils.PackageInstallerStatusReceiver;
import com.nzdeveloper.updatlatestesoftwareandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import helpers.IntentExtraKeys;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File download = new File(Environment.getExternalStorageDirectory(), "Download");

    @Before
    public void forgetProviderRoots() throws Exception {
        // FileProvider keeps the roots of the first storage it saw; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Making Download up front keeps it the only entry at the storage root, which
        // tapInDownload relies on.
        download.mkdirs();
    }

    /** Opens the select-APK screen, taps Download and then the named file. */
    private SelectApkFile tapInDownload(String fileName) {
        // Expects one row at the root and one inside Download, so each test must put exactly one
        // file there.
        SelectApkFile picker = Robolectric.buildActivity(SelectApkFile.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        Device.waitFor(() -> list.getChildCount() == 1);
        Device.tap(list, "Download");
        Device.waitFor(() -> list.getChildCount() == 1);
        Device.tap(list, fileName);
        return picker;
    }

    @Test
    public void chosenApkIsCopiedAndInstalled() throws Exception {
        // The picker must read this package name back from the file, as the extra check below
        // shows.
        Device.buildApk(new File(download, "sample.apk"), "com.example.sample");
        Intent started = shadowOf(tapInDownload("sample.apk")).getNextStartedActivity();
        assertEquals(ApkInstaller.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.sample", started.getStringExtra(IntentExtraKeys.INSTANCE.packageNameKey()));
        File copy = new File(started.getStringExtra(IntentExtraKeys.INSTANCE.apkPathKey()));
        // The copy must sit under the app's own files directory and have the same size as the
        // source.
        assertTrue(copy.getPath().startsWith(app.getFilesDir().getPath()));
        assertTrue(copy.length() == new File(download, "sample.apk").length());

        ApkInstaller installer = Robolectric.buildActivity(ApkInstaller.class, started).setup().get();
        assertEquals("com.example.sample", ((TextView) installer.findViewById(R.id.packageName)).getText().toString());
        List<PackageInstaller.SessionInfo> sessions = app.getPackageManager().getPackageInstaller().getAllSessions();
        // Setting up the installer screen opens exactly one install session.
        assertEquals(1, sessions.size());

        // The installer answers through the PendingIntent the session was committed with.
        PendingIntent status = PendingIntent.getBroadcast(app, sessions.get(0).getSessionId(),
                new Intent(app, PackageInstallerStatusReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        TextView outcome = installer.findViewById(R.id.installStatus);
        // Status 4 with the message "bad" appears as a failure line in the status text; status 0
        // then gives both a toast and a success line.
        status.send(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, 4)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "bad"));
        // The broadcast and the installer's reaction run on the main looper, so it is drained
        // before each check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Installation failed: bad", outcome.getText().toString());
        status.send(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Installation successful!", ShadowToast.getTextOfLatestToast());
        assertEquals("Installation successful", outcome.getText().toString());
    }

    @Test
    public void fileThatIsNoApkIsNotInstalled() throws Exception {
        // The file has an APK name but plain text content.
        Files.write(new File(download, "broken.apk").toPath(), "not an apk".getBytes());
        SelectApkFile picker = tapInDownload("broken.apk");
        // The picker reports the failed copy with a toast and starts nothing.
        assertEquals("Failed to copy APK path.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void receiverReportsEachInstallerStatus() {
        // The receiver is called directly, with no session or PendingIntent involved; its
        // broadcasts are checked by their position in the recorded list.
        PackageInstallerStatusReceiver receiver = new PackageInstallerStatusReceiver();
        receiver.onReceive(app, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, 4)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "bad"));
        // A failure is also rebroadcast as APK_INSTALLATION_FAILED, limited to this app's package,
        // with the message and status as extras.
        assertEquals("Invalid APK: bad", ShadowToast.getTextOfLatestToast());
        Intent failed = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("APK_INSTALLATION_FAILED", failed.getAction());
        assertEquals("bad", failed.getStringExtra("error_message"));
        assertEquals(4, failed.getIntExtra("error_status", 0));
        assertEquals(app.getPackageName(), failed.getPackage());

        // A status the receiver has no case for, sent without a message, toasts "Unknown error:
        // null" and broadcasts "Unknown error" as the message.
        receiver.onReceive(app, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, 12));
        assertEquals("Unknown error: null", ShadowToast.getTextOfLatestToast());
        assertEquals("Unknown error", shadowOf(app).getBroadcastIntents().get(1).getStringExtra("error_message"));

        receiver.onReceive(app, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, 0));
        assertEquals("APK_INSTALLATION_SUCCESS", shadowOf(app).getBroadcastIntents().get(2).getAction());

        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Status -1 with a wrapped intent makes the receiver start that intent itself. It needs
        // FLAG_ACTIVITY_NEW_TASK because the context is the application, not an activity. No
        // broadcast is sent, so the total stays at three.
        receiver.onReceive(app, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, -1)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        Intent startedConfirm = shadowOf(app).getNextStartedActivity();
        assertEquals(confirm.getAction(), startedConfirm.getAction());
        assertTrue((startedConfirm.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(3, shadowOf(app).getBroadcastIntents().size());
    }
}
