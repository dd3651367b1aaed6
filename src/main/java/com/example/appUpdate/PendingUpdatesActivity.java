/*
 * Shows the result of an update scan. onCreate inflates the layout, sets up the action bar, loads
 * a native ad, obtains the view model, wires observers to its streams and then starts scanning, in
 * that order. Each stream drives one view through the binding, and the updates list also replaces
 * the list adapter. Back navigation and the stop menu item ask for confirmation while the view
 * model reports a task in progress, and otherwise close the screen. Most steps catch exceptions,
 * print the stack trace and report them with a long toast.
 */
package com.example.appUpdate;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.appUpdate.activities.NativeAdLoader;
import com.nzdeveloper.updatlatestesoftwareandroid.R;

import viewmodel.PendingUpdatesViewModel;
import databinding.PendingUpdatesBinding;
import kotlin.Unit;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import adapter.UpdateAdapter;

public final class PendingUpdatesActivity extends AppCompatActivity {
    /**
     * Set in onCreate right after inflation. Each handler reads it through a local and throws an
     * uninitialized-property exception if it is still null.
     */
    private PendingUpdatesBinding binding;
    /**
     * Public, but this class reads it through getViewModel, which throws if it has not been
     * assigned yet.
     */
    public PendingUpdatesViewModel viewModel;
    /**
     * Replaced by a new adapter each time a non-empty list arrives. setupRecyclerView throws if it
     * is still null.
     */
    private UpdateAdapter updateAdapter;

    /**
     * Wraps six view model streams, each in a FunctionObserver whose onChanged passes the value to the
     * handler's invoke. One try covers all of them, so if one throws, the streams after it are never
     * wired up and only a toast reports it.
     */
    private final void observeViewModel() {
        try {
            LiveData updatesData = this.getViewModel().getUpdates();
            final Function1 listObserver = new Function1() {
                // A non-empty list hides the empty and loading views, shows the list, and builds a
                // new adapter on every change. An empty list hides the loading view and swaps the
                // list for the empty view.
                public final void onChanged(List list) {
                    // A null list throws here. This handler has no catch of its own, and the try
                    // around registration does not cover later deliveries.
                    Intrinsics.checkNotNull(list);
                    PendingUpdatesBinding binding = PendingUpdatesActivity.this.binding;
                    if (binding == null) {
                        // This call always throws, so the code below only runs with a non-null
                        // binding.
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    }
                    if (!list.isEmpty()) {
                        binding.emptyView.setVisibility(View.GONE);
                        binding.loadingView.setVisibility(View.GONE);
                        binding.recyclerView.setVisibility(View.VISIBLE);
                        // Each non-empty emission builds a fresh adapter, and setupRecyclerView
                        // attaches it together with a new layout manager, instead of updating the
                        // existing adapter.
                        PendingUpdatesActivity.this.updateAdapter = new UpdateAdapter(list, PendingUpdatesActivity.this);
                        PendingUpdatesActivity.this.setupRecyclerView();
                    } else {
                        binding.recyclerView.setVisibility(View.GONE);
                        binding.emptyView.setVisibility(View.VISIBLE);
                        binding.loadingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public Object invoke(Object o) {
                    // This is the entry point reached from FunctionObserver.onChanged. A value that is not
                    // a List fails the cast here.
                    onChanged((List) o);
                    return Unit.INSTANCE;
                }
            };
            // observe ties the wrapper to this activity's lifecycle. The handler only runs while
            // the activity is at least started, and it is removed when the activity is destroyed.
            updatesData.observe(this, new FunctionObserver(listObserver));
            LiveData iconData = this.getViewModel().getAppIcon();
            final Function1 iconObserver = new Function1() {
                public final void onChanged(Drawable drawable) {
                    try {
                        PendingUpdatesBinding binding = PendingUpdatesActivity.this.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                        }
                        binding.appIcon.setImageDrawable(drawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PendingUpdatesActivity.this.showToast("An error occurred while updating the app icon: " + e.getMessage());
                        return;
                    }
                }

                @Override
                public Object invoke(Object o) {
                    // A value that is not a Drawable fails the cast here, outside the try in
                    // onChanged, so it is not turned into a toast.
                    onChanged((Drawable) o);
                    return Unit.INSTANCE;
                }
            };
            iconData.observe(this, new FunctionObserver(iconObserver));
            LiveData nameData = this.getViewModel().getAppName();
            final Function1 nameObserver = new Function1() {
                public final void onChanged(String name) {
                    try {
                        PendingUpdatesBinding binding = PendingUpdatesActivity.this.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                        }
                        binding.appName.setText(name);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PendingUpdatesActivity.this.showToast("An error occurred while updating the app name: " + e.getMessage());
                        return;
                    }
                }

                @Override
                public Object invoke(Object o) {
                    // The same cast rule as the icon handler applies. A null value passes the cast
                    // and is handed to the view unchanged.
                    onChanged((String) o);
                    return Unit.INSTANCE;
                }
            };
            nameData.observe(this, new FunctionObserver(nameObserver));
            LiveData scanStatusData = this.getViewModel().getScanningText();
            final Function1 scanStatusObserver = new Function1() {
                public final void onChanged(String currentScanningPackage) {
                    try {
                        PendingUpdatesBinding binding = PendingUpdatesActivity.this.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                        }
                        binding.scanningText.setText(currentScanningPackage);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PendingUpdatesActivity.this.showToast("An error occurred while updating the scanning progress: " + e.getMessage());
                        return;
                    }
                }

                @Override
                public Object invoke(Object o) {
                    onChanged((String) o);
                    return Unit.INSTANCE;
                }
            };
            scanStatusData.observe(this, new FunctionObserver(scanStatusObserver));
            LiveData updatesFoundData = this.getViewModel().getUpdatesFoundText();
            final Function1 updatesFoundObserver = new Function1() {
                public final void onChanged(String message) {
                    try {
                        PendingUpdatesBinding binding = PendingUpdatesActivity.this.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                        }
                        binding.updatesFoundText.setText(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PendingUpdatesActivity.this.showToast("An error occurred while updating the updates found text: " + e.getMessage());
                        return;
                    }
                }

                @Override
                public Object invoke(Object o) {
                    onChanged((String) o);
                    return Unit.INSTANCE;
                }
            };
            updatesFoundData.observe(this, new FunctionObserver(updatesFoundObserver));
            LiveData progressData = this.getViewModel().getProgress();
            final Function1 progressObserver = new Function1() {
                public final void onChanged(Integer progress) {
                    try {
                        PendingUpdatesBinding binding = PendingUpdatesActivity.this.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                        }
                        ProgressBar progressBar = binding.progressBar;
                        // A null progress value throws here and is caught below, so it ends in a
                        // toast, unlike the list handler, whose null check has no catch.
                        Intrinsics.checkNotNull(progress);
                        // ProgressBar clamps the value into its own min-to-max range before
                        // drawing.
                        progressBar.setProgress(progress.intValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                        PendingUpdatesActivity.this.showToast("An error occurred while updating the progress bar: " + e.getMessage());
                        return;
                    }
                }

                @Override
                public Object invoke(Object o) {
                    onChanged((Integer) o);
                    return Unit.INSTANCE;
                }
            };
            progressData.observe(this, new FunctionObserver(progressObserver));
        } catch (Exception e) {
            // This catch only sees failures while fetching streams and registering observers, not
            // exceptions thrown later inside the handlers.
            e.printStackTrace();
            this.showToast("An error occurred while setting up observers: " + e.getMessage());
        }
    }

    private final void setupRecyclerView() {
        try {
            PendingUpdatesBinding binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            RecyclerView recyclerView = binding.recyclerView;
            // This runs for every non-empty list, so each call installs a new LinearLayoutManager
            // along with the latest adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            UpdateAdapter updateAdapter = this.updateAdapter;
            if (updateAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("updateAdapter");
            }
            recyclerView.setAdapter(updateAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            this.showToast("An error occurred while setting up the RecyclerView: " + e.getMessage());
        }
    }

    private final void showExitConfirmation() {
        try {
            // setCancelable(false) stops the dialog from being dismissed by an outside tap or the
            // back key. Only Yes, which finishes through onExitConfirmed, or Cancel, which just
            // dismisses it, closes the dialog.
            new AlertDialog.Builder(this).setTitle("Task in Progress").setMessage("A task is currently in progress. Are you sure you want to go back?").setCancelable(false)
                    .setPositiveButton("Yes", (dialog, which) -> onExitConfirmed(this, dialog, which)).setNegativeButton("Cancel", null).show();
        } catch (Exception e) {
            // A failure to build or show the dialog is only logged, with no toast, and the user
            // stays on the screen.
            e.printStackTrace();
        }
    }

    /**
     * Static target of the Yes button. The dialog and which arguments are ignored, and the given
     * activity is finished.
     */
    private static final void onExitConfirmed(PendingUpdatesActivity activity, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.finish();
    }

    /**
     * Every error message in this class goes through here and is shown with LENGTH_LONG.
     */
    private final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The field is set in onCreate only after inflation, the action bar and ad setup. If any of
     * those throw, it stays unset and onCreate closes the activity.
     */
    public final PendingUpdatesViewModel getViewModel() {
        PendingUpdatesViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            return viewModel;
        }
        // This call always throws, so the null return below is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        return null;
    }

    public final void setViewModel(PendingUpdatesViewModel pendingUpdatesViewModel) {
        // Rejects null before storing.
        Intrinsics.checkNotNullParameter(pendingUpdatesViewModel, "<set-?>");
        this.viewModel = pendingUpdatesViewModel;
    }

    @Override

    public void onBackPressed() {
        // Reached both from the system back key and, through onOptionsItemSelected, from the
        // action bar's up arrow.
        if (this.getViewModel().isTaskInProgress()) {
            this.showExitConfirmation();
        } else {
            super.onBackPressed();
        }
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PendingUpdatesBinding pendingUpdatesBinding = PendingUpdatesBinding.inflate(this.getLayoutInflater());
            Intrinsics.checkNotNullExpressionValue(pendingUpdatesBinding, "inflate(...)");
            // The binding is assigned before anything else reads it, so the ad loader and the
            // observers below find it set.
            this.binding = pendingUpdatesBinding;
            this.setContentView(pendingUpdatesBinding.getRoot());
            ActionBar ab = this.getSupportActionBar();
            // A theme without an action bar gives null here, and the up arrow and title are then
            // skipped.
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
                ab.setTitle("Check Update");
            }
            // The ad load shares the try with view model setup, so an exception here means the
            // view model is never assigned and scanning never starts: the activity then closes.
            NativeAdLoader nativeAdLoader = new NativeAdLoader(this, this);
            String adUnitId = this.getString(R.string.admobe_pending_update_nativ);
            PendingUpdatesBinding binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            }
            nativeAdLoader.loadNativeAd(adUnitId, binding.nativeAdContainer);
            // ViewModelProvider returns the instance kept for this owner across configuration
            // changes, so a recreated activity reattaches to the same view model. startScanning is
            // still called again on each onCreate.
            this.setViewModel(new ViewModelProvider(this).get(PendingUpdatesViewModel.class));
            // Observers are attached before the scan starts. LiveData also delivers each stream's
            // latest value once the activity starts, so a value set earlier is still shown.
            this.observeViewModel();
            this.getViewModel().startScanning();
        } catch (Exception e) {
            e.printStackTrace();
            this.showToast("An error occurred while initializing the activity: " + e.getMessage());
            // Finishing here keeps a half-initialized screen from staying open.
            this.finish();
        }
    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            this.getMenuInflater().inflate(R.menu.pending_update, menu);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            this.showToast("An error occurred while creating the options menu: " + e.getMessage());
            // Returning false on failure means no options menu is shown.
            return false;
        }
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        try {
            if (item.getItemId() == android.R.id.home) {
                // The up arrow goes through onBackPressed, so it gets the same in-progress
                // confirmation as the back key.
                this.onBackPressed();
            } else if (item.getItemId() == R.id.stop) {
                // The stop item uses the same check but finishes directly instead of falling back
                // to the default back handling.
                if (this.getViewModel().isTaskInProgress()) {
                    this.showExitConfirmation();
                } else {
                    this.finish();
                }
            }
            // Any other item id is also reported as handled without doing anything.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            this.showToast("An error occurred with the menu option selection: " + e.getMessage());
            return false;
        }
    }
}
