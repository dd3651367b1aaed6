/*
 * A singleton of fixed key strings. ApkInstaller looks up its extras by exactly these names, so
 * the sender must take its keys from here too.
 */
package helpers;

/**
 * Names of the extras with which SelectApkFile hands the copied APK to ApkInstaller.
 */
public final class IntentExtraKeys {
    public static final IntentExtraKeys INSTANCE = new IntentExtraKeys();

    private IntentExtraKeys() {
    }

    /** The extra that holds the copied APK's path. */
    public final String apkPathKey() {
        return "apk_path";
    }

    /** The extra that holds the APK's package name. */
    public final String packageNameKey() {
        return "package_name";
    }
}
