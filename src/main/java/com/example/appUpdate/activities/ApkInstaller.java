/*
 * Reads the APK path and package name from the launching intent, registers a receiver for three
 * result actions, then streams the file into a new PackageInstaller session and commits it. The
 * commit's outcome is delivered to PackageInstallerStatusReceiver through a PendingIntent, and the
 * status text changes only when one of the three actions is broadcast back. Errors thrown while
 * creating, writing or committing the session are shown at once instead. The receiver is
 * registered before install starts, so a result cannot arrive before anything listens, and it is
 * unregistered in onDestroy.
 */
package com.example.appUpdate.activities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.appUpdate.Utils.PackageInstallerStatusReceiver;
import com.nzdeveloper.updatlatestesoftwareandroid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import helpers.IntentExtraKeys;
import kotlin.io.ByteStreamsKt;

/**
 * Installs the copied APK through a PackageInstaller session and shows the outcome that
 * PackageInstallerStatusReceiver broadcasts.
 */
public class ApkInstaller extends AppCompatActivity {
    private TextView statusView;

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Given the filter, any action other than the two named here can only be
            // APK_INSTALLATION_ERROR, which falls to the last branch; both failure branches read
            // the error_message extra.
            if ("APK_INSTALLATION_SUCCESS".equals(action)) {
                statusView.setText("Installation successful");
            } else if ("APK_INSTALLATION_FAILED".equals(action)) {
                statusView.setText("Installation failed: " + intent.getStringExtra("error_message"));
            } else {
                statusView.setText("Installation error: " + intent.getStringExtra("error_message"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk_installer);
        statusView = findViewById(R.id.installStatus);
        String apkPath = getIntent().getStringExtra(IntentExtraKeys.INSTANCE.apkPathKey());
        String packageName = getIntent().getStringExtra(IntentExtraKeys.INSTANCE.packageNameKey());
        ((TextView) findViewById(R.id.packageName)).setText(packageName);

        IntentFilter filter = new IntentFilter("APK_INSTALLATION_SUCCESS");
        filter.addAction("APK_INSTALLATION_FAILED");
        filter.addAction("APK_INSTALLATION_ERROR");
        // API 33 added the flags argument; RECEIVER_NOT_EXPORTED limits the receiver to broadcasts
        // sent from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(resultReceiver, filter);
        }
        // The launching intent must carry the path extra, because new File throws
        // NullPointerException on null, and this call sits outside install's try.
        install(new File(apkPath));
    }

    private void install(File apk) {
        PackageInstaller installer = getPackageManager().getPackageInstaller();
        try {
            // MODE_FULL_INSTALL makes the session carry a whole APK, not a split added to an
            // already installed app.
            int sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (InputStream in = new FileInputStream(apk);
                     OutputStream out = session.openWrite("package", 0, apk.length())) {
                    ByteStreamsKt.copyTo(in, out, 8192);
                    // fsync flushes the written bytes to storage. Leaving this inner try then
                    // closes the stream, and that must happen before commit, because a session
                    // cannot be committed while its streams are open.
                    session.fsync(out);
                }
                Intent statusIntent = new Intent(this, PackageInstallerStatusReceiver.class);
                // From API 31 a PendingIntent must state its mutability; it is mutable here so the
                // system can add the install status extras. Using sessionId as the request code
                // gives each session its own PendingIntent, so FLAG_UPDATE_CURRENT only ever
                // refreshes the one for the same session.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
                session.commit(PendingIntent.getBroadcast(this, sessionId, statusIntent, flags).getIntentSender());
            }
        } catch (IOException | RuntimeException e) {
            statusView.setText("Installation error: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }
}
