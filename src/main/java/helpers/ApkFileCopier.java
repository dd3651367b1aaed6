/*
 * copy writes the content at the URI into files/apks, named after the last segment of the URI
 * path, then asks PackageManager to parse the copy as an archive. The copy is kept only if it
 * parses. Any failure deletes it and yields a pair of nulls, so callers must check the first
 * element before using either.
 */
package helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.Pair;
import kotlin.io.ByteStreamsKt;

/**
 * Copies a chosen APK into the app's own storage, where the installer can read it.
 */
public final class ApkFileCopier {
    public static final ApkFileCopier INSTANCE = new ApkFileCopier();

    private ApkFileCopier() {
    }

    /**
     * Returns the package name read from the copy and the copy's path, or two nulls when the copy
     * fails or the file is no APK.
     */
    public final Pair<String, String> copy(Uri uri, Context context) {
        // For example, a URI path ending in /downloads/app.apk gives files/apks/app.apk. An
        // existing file with the same name is overwritten.
        File copy = new File(new File(context.getFilesDir(), "apks"), new File(uri.getPath()).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            copy.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(copy)) {
                ByteStreamsKt.copyTo(in, out, 8192);
            }
        } catch (IOException e) {
            Log.e("ApkFileCopier", "Copy failed: " + uri, e);
            // Deleting removes any partial bytes written before the failure.
            copy.delete();
            return new Pair<>(null, null);
        }
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(copy.getPath(), 0);
        if (packageInfo == null) {
            copy.delete();
            return new Pair<>(null, null);
        }
        return new Pair<>(packageInfo.packageName, copy.getPath());
    }
}
