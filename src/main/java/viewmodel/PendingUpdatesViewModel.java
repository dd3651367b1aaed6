/*
 * startScanning sets the running flag and runs scan on a new thread. scan collects the non-system
 * packages and, for each one, posts its name, icon, package name and percentage done, then fetches
 * its store page and records any version mismatch. At the end it posts the mismatches and a count
 * text, then clears the flag. Every LiveData write uses postValue because scan runs off the main
 * thread, so observers may see only the latest of several quick posts.
 */
package viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nzdeveloper.updatlatestesoftwareandroid.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.io.ByteStreamsKt;

/**
 * Scans the user-installed apps, on a background thread, for versions in the store that differ
 * from the installed ones.
 */
public class PendingUpdatesViewModel extends AndroidViewModel {
    /**
     * Captures the text between the tag carrying itemprop="softwareVersion" and the next "<". The
     * lazy group and the \s* around it trim spaces, so itemprop="softwareVersion"> 2.3.1 </div>
     * yields "2.3.1".
     */
    private static final Pattern SOFTWARE_VERSION =
            Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([^<]*?)\\s*<");

    private final MutableLiveData<List<AppUpdate>> updates = new MutableLiveData<>();
    private final MutableLiveData<Drawable> appIcon = new MutableLiveData<>();
    private final MutableLiveData<String> appName = new MutableLiveData<>();
    private final MutableLiveData<String> scanningText = new MutableLiveData<>();
    private final MutableLiveData<String> updatesFoundText = new MutableLiveData<>();
    private final MutableLiveData<Integer> progress = new MutableLiveData<>();
    /**
     * volatile, so the main thread sees the changes the scan thread makes to the flag.
     */
    private volatile boolean taskInProgress;

    /** An app whose store version differs from the installed one. */
    public static final class AppUpdate {
        public final String appName;
        public final Drawable icon;
        public final String installedVersion;
        public final String storeVersion;

        AppUpdate(String appName, Drawable icon, String installedVersion, String storeVersion) {
            this.appName = appName;
            this.icon = icon;
            this.installedVersion = installedVersion;
            this.storeVersion = storeVersion;
        }
    }

    public PendingUpdatesViewModel(Application application) {
        super(application);
    }

    public LiveData<List<AppUpdate>> getUpdates() {
        return updates;
    }

    public LiveData<Drawable> getAppIcon() {
        return appIcon;
    }

    public LiveData<String> getAppName() {
        return appName;
    }

    public LiveData<String> getScanningText() {
        return scanningText;
    }

    public LiveData<String> getUpdatesFoundText() {
        return updatesFoundText;
    }

    public LiveData<Integer> getProgress() {
        return progress;
    }

    public boolean isTaskInProgress() {
        return taskInProgress;
    }

    public void startScanning() {
        taskInProgress = true;
        // Each call starts another thread, and nothing stops an earlier scan, so callers check
        // isTaskInProgress before calling.
        new Thread(this::scan, "pending-updates-scan").start();
    }

    private void scan() {
        PackageManager packageManager = getApplication().getPackageManager();
        List<PackageInfo> userApps = new ArrayList<>();
        for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
            // A clear FLAG_SYSTEM bit marks a user-installed app; system apps that have been
            // updated keep the flag and are skipped.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                userApps.add(packageInfo);
            }
        }
        // A URL saved in preferences under store_details_url takes precedence over the resource
        // default. The package name is appended as is, so the stored value must end exactly where
        // a package name belongs.
        String storeUrl = getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).getString(
                "store_details_url", getApplication().getString(R.string.store_details_url));
        List<AppUpdate> found = new ArrayList<>();
        for (int i = 0; i < userApps.size(); i++) {
            PackageInfo packageInfo = userApps.get(i);
            String name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
            appName.postValue(name);
            appIcon.postValue(icon);
            scanningText.postValue(packageInfo.packageName);
            // Integer division: with 3 apps the progress goes 33, 66, 100. With no apps the loop
            // never runs, so no progress is posted and nothing divides by zero.
            progress.postValue((i + 1) * 100 / userApps.size());
            String storeVersion = fetchStoreVersion(storeUrl + packageInfo.packageName);
            // Any difference counts, not only a newer store version: store "1.0" against installed
            // "1.1" is still reported. A null installed versionName also differs from any store
            // version that was found.
            if (storeVersion != null && !storeVersion.equals(packageInfo.versionName)) {
                found.add(new AppUpdate(name, icon, packageInfo.versionName, storeVersion));
            }
        }
        updates.postValue(found);
        updatesFoundText.postValue(found.size() + " updates found");
        taskInProgress = false;
    }

    /** The version the store's page gives, or null when the lookup fails or knows no version. */
    private static String fetchStoreVersion(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // Ten-second limits on connecting and reading cap the time spent per app; a timeout is
            // an IOException and yields null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any final status other than 200 yields null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String page;
            try (InputStream in = connection.getInputStream()) {
                // The whole page is read into memory and decoded as UTF-8 before matching.
                page = new String(ByteStreamsKt.readBytes(in), StandardCharsets.UTF_8);
            }
            Matcher matcher = SOFTWARE_VERSION.matcher(page);
            // Only the first match is used, and an empty capture counts as no version.
            return matcher.find() && !matcher.group(1).isEmpty() ? matcher.group(1) : null;
        } catch (IOException e) {
            Log.d("PendingUpdates", "Store lookup failed: " + address, e);
            return null;
        } finally {
            if (connection != null) {
                // The finally block runs on every path, including the early null return, so the
                // connection is always released.
                connection.disconnect();
            }
        }
    }
}
