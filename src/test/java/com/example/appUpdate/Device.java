/*
 * Sets up fake device state through Robolectric shadows and reads the screen back as plain text. A
 * test installs packages, drives the main looper until a background result appears, then compares
 * rows of visible text and taps rows found by their text. buildApk produces a real archive for
 * tests of the APK copy and parse path.
 */
package com.example.appUpdate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Sample device content for tests and screen runs, and ways to wait for and read the screen. */
public final class Device {
    private Device() {
    }

    public static void installApp(Context context, String packageName, String label, String version,
                                  long firstInstallTime, boolean system) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        // loadLabel returns nonLocalizedLabel when no label resource is set, so the app name shows
        // exactly as given.
        app.nonLocalizedLabel = label;
        // Passing system as true sets FLAG_SYSTEM, which the pending-updates scan skips.
        app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        app.enabled = true;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
        // Each package gets its own colour icon, derived from the hash of its name, so icons
        // differ between rows.
        shadowOf(context.getPackageManager()).setUnbadgedApplicationIcon(packageName,
                new ColorDrawable(0xFF000000 | packageName.hashCode()));
    }

    /** Runs the main looper, a frame at a time, until the condition holds, while background threads go on. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advances fake time by 17 ms and runs the main-looper tasks that become due,
            // including callbacks that postValue queued from background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline uses wall-clock time, because looper time is fake and moves only
            // through idleFor.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 20 s");
            }
            try {
                // The sleep gives real time to background threads between checks, since their work
                // does not advance with looper time.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of each shown child of a list, one string a row, as a person reads them. */
    public static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // For example, a row showing the name "Maps" and the version "1.2" reads "Maps | 1.2".
            rows.add(String.join(" | ", texts(list.getChildAt(i))));
        }
        return rows;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible adds nothing, and neither do its children; empty TextViews
        // add nothing either. Texts are collected depth-first, in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the row of a list whose text is the given one. */
    public static void tap(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches when any of its visible texts equals the given text exactly; the first
            // matching row is tapped.
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                // Runs whatever the click posted to the main looper before returning, so the test
                // sees its effects at once.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** Builds a real APK of the given package with Debian's aapt. */
    public static void buildApk(File apk, String packageName) throws IOException, InterruptedException {
        File manifest = File.createTempFile("AndroidManifest", ".xml");
        File dir = new File(manifest.getParentFile(), manifest.getName() + ".d");
        dir.mkdirs();
        File named = new File(dir, "AndroidManifest.xml");
        // The manifest holds only the package, versionCode 1 and versionName "1.0", which is
        // enough for getPackageArchiveInfo to read a package name.
        Files.write(named.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\" android:versionCode=\"1\" android:versionName=\"1.0\"/>")
                .getBytes(StandardCharsets.UTF_8));
        apk.getParentFile().mkdirs();
        // Requires aapt on the PATH and framework-res.apk at that path. -f overwrites an existing
        // output, and inheritIO sends aapt's output to the test console.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", named.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .inheritIO().start();
        // A non-zero exit status becomes an IOException, so a failed build stops the test.
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt failed");
        }
    }
}
