/*
 * Shows the device's user-installed apps in a two-column grid with a search box, then mixes native
 * ads into it. onCreate sets up the views, adapter and layout manager and starts LoadAppsTask. The
 * task reads the packages off the main thread, then back on the main thread attaches the grid and
 * calls loadRemoteConfig. loadRemoteConfig fetches Remote Config and registers listeners that load
 * ads and rebuild displayList from appList, installedCount and nativeAds, fields the activity
 * shares with them. Back and Up both show an interstitial, and onDestroy removes the real-time
 * config listener.
 */
package com.example.appUpdate.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.remoteconfig.ConfigUpdateListenerRegistration;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.nzdeveloper.updatlatestesoftwareandroid.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import utils.BackPressHandler;

public class InstallappsActivity extends AppCompatActivity {

    /**
     * appList holds one AppInfo per user-installed package. displayList mixes those AppInfo
     * entries with NativeAd objects in their shown order.
     */
    ArrayList appList, displayList;

    List nativeAds;

    /**
     * This is the number of grid columns. Both ad span lookups return it, so each ad fills a whole
     * row.
     */
    int spanCount = 2 ;

    GridLayoutManager gridLayoutManager;

    ProgressBar progressBar;
    Intent launchIntent;
    private RecyclerView recyclerView;
    InstalledAppsAdapter adapter;
    /**
     * It is incremented once per app added, so it equals appList's size, and it bounds the merge
     * loops in both ad listeners.
     */
    int installedCount = 0;
    private SearchView searchView;
    LottieAnimationView loadingAnimation;



    /**
     * Static, holding only a WeakReference, so the pending task does not keep the activity
     * strongly reachable. Once the activity is gone, the task stops there.
     */
    public static class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<InstallappsActivity> activityRef;

        LoadAppsTask(InstallappsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {

            InstallappsActivity activity = activityRef.get();
            // onPreExecute runs synchronously from execute() inside onCreate, so the activity is
            // still reachable here. progressBar must already be found, which is why its
            // findViewById comes before execute().
            activity.progressBar.setIndeterminate(true); // Set progressBar to indeterminate mode
            activity.progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            InstallappsActivity activity = activityRef.get();
            // The reference is null once the activity has been collected, and the package scan is
            // then skipped.
            if (activity == null) {
                return null;
            }
            // This runs off the main thread. appList is replaced here, before onPostExecute reads
            // it indirectly through the ad merge.
            activity.appList = loadInstalledApps(activity);
            activity.adapter.setAppList(activity.appList);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            InstallappsActivity activity = activityRef.get();
            // A destroyed activity would register a config listener that nothing removes.
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            activity.loadingAnimation.setVisibility(View.GONE);
            // The layout manager and adapter are attached only now, after the adapter has received
            // the app list.
            activity.recyclerView.setLayoutManager(activity.gridLayoutManager);
            activity.recyclerView.setAdapter(activity.adapter);
            activity.progressBar.setVisibility(View.GONE); // Hide progressBar


            activity.searchView.setVisibility(View.VISIBLE);
            // Ads are loaded only after the apps, because the merge reads appList and
            // installedCount.
            loadRemoteConfig(activity);
        }
    }


    private static void loadRemoteConfig(InstallappsActivity activity) {
        // A fresh list for the merge. Both ad paths clear it and rebuild it.
        activity.displayList = new ArrayList();
        // One holder is passed to both listeners, so each one sees the current AdLoader.
        NativeAdHolder holder = new NativeAdHolder();
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetches reuse cached values for up to 3600 seconds, which is one hour, before going back
        // to the server.
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build());
        // Values from this XML resource apply until fetched values are activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // ConfigFetchListener loads ads only when the fetch-and-activate task succeeds.
        remoteConfig.fetchAndActivate().addOnCompleteListener(
                new ConfigFetchListener(remoteConfig,activity,holder));
        // Real-time updates trigger a second ad load through RemoteConfigCallback, until onDestroy
        // removes the listener.
        activity.configUpdateRegistration = remoteConfig.addOnConfigUpdateListener(new RemoteConfigCallback(remoteConfig,activity,holder));
    }


    BackPressHandler backPressHandler;
    ConfigUpdateListenerRegistration configUpdateRegistration;

    @Override
    public void onBackPressed() {
        // Both calls run before the default back handling in super.onBackPressed().
        backPressHandler.release();

        interstitialAdManager.showInterstitial();
        super.onBackPressed();
    }

    private static ArrayList loadInstalledApps(InstallappsActivity activity) {
        ArrayList appList = new ArrayList();
        List<PackageInfo> packageList = activity.getPackageManager().
                getInstalledPackages(0);
        for (int i = 0; i < packageList.size(); i++) {
            PackageInfo packageInfo = packageList.get(i);
            // Only packages without the FLAG_SYSTEM bit are kept. If that bit is set in flags, the
            // AND is nonzero and the package is skipped.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Increment the installedCount variable
                activity.installedCount++;
                Log.d("j_value", "outer" + i);
                AppInfo appInfo = new AppInfo();
                appInfo.appName = packageInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString();
                appInfo.packageName = packageInfo.packageName;
                appInfo.versionName = packageInfo.versionName;
                appInfo.versionCode = packageInfo.versionCode;
                // firstInstallTime is in milliseconds since the epoch. The pattern formats it as
                // year-month-day with 24-hour time, in the device's default time zone.
                String installDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(packageInfo.firstInstallTime));
                appInfo.installDate = installDateString;
                // Set app icon here
                appInfo.icon = packageInfo.applicationInfo.loadIcon(activity.getPackageManager());
                appList.add(appInfo);
            }
        }
        return appList;
    }

    InterstitialAdManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_apps);
        backPressHandler = new BackPressHandler(this, this);

        interstitialAdManager =
                new InterstitialAdManager(this,
                        this );

        interstitialAdManager.setAdKeys
                ("admobe_interestitial_installed_app_back",
                        "admobe_interestitial_installed_app_back_test");

        loadingAnimation = findViewById(R.id.pleaseWait);
        loadingAnimation.setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.id_recyclerView);
        // This tells RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle("Installed App");
        }
        launchIntent = getIntent();
        // An empty list keeps appList non-null until the task replaces it.
        appList = new ArrayList();
        gridLayoutManager = new GridLayoutManager(
                getApplicationContext(), spanCount);
        adapter = new InstalledAppsAdapter();

        progressBar = findViewById(R.id.progressBar);
        searchView = findViewById(R.id.search);

        // onPostExecute later makes the grid and search box visible and starts the ad loading.
        new LoadAppsTask(this).execute();

        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        searchView.
                setOnQueryTextListener(
                        new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                return false;
                            }
                            @Override
                            public boolean onQueryTextChange(String newText) {
                                // filter your list from your input
                                adapter.getFilter().filter(newText);
                                // Filter.filter works asynchronously, so this refresh runs before
                                // the filtered results arrive.
                                adapter.notifyDataSetChanged();
                                // Returning false lets the SearchView run its default handling as
                                // well.
                                return false;
                            }
                        }

                );
        // This is created before onCreate returns, and so before onPostExecute can start the ad
        // loads that add to it.
        nativeAds = new ArrayList();

    }

    @Override
    protected void onDestroy() {
        // It stays null when loadRemoteConfig never ran, for example when the activity is
        // destroyed before the apps finish loading.
        if (configUpdateRegistration != null) {
            configUpdateRegistration.remove();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button goes through onBackPressed, so it also shows the interstitial.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
