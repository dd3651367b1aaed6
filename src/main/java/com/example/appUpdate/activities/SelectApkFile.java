/*
 * Lets the user browse external storage and pick an APK to install. A stack of paths mirrors
 * navigation: opening a folder pushes its path and asks the view model to list it, and Back pops
 * entries until only the root remains. The view model's file-list and error LiveData feed the
 * RecyclerView adapter, the empty view and the error toasts. Tapping an .apk file gets a
 * FileProvider Uri for it and copies the file through ApkFileCopier. When the copy succeeds,
 * ApkInstaller starts with the copied path and the package name.
 */
package com.example.appUpdate.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.appUpdate.FunctionObserver;
import com.nzdeveloper.updatlatestesoftwareandroid.R;

import java.io.File;
import java.util.List;
import java.util.Stack;

import helpers.ApkFileCopier;
import helpers.IntentExtraKeys;
import databinding.SelectApkBinding;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import adapters.FileAdapter;
import sources.FileListSource;
import viewmodels.FileBrowserViewModel;
import models.FileItem;

public final class SelectApkFile extends AppCompatActivity {
    /**
     * The view model is created directly in a field, so it is rebuilt together with each new
     * instance of this activity.
     */
    private final FileBrowserViewModel viewModel = new FileBrowserViewModel(new FileListSource());
    /**
     * Holds visited directory paths, with the root at the bottom and the directory on screen at
     * the top; a size of 1 means the root is shown.
     */
    private final Stack<String> pathStack = new Stack<>();
    public SelectApkBinding binding;

    private FileAdapter adapter;

    /**
     * Handles each file list from the view model; the adapter must already exist, which onCreate
     * ensures by calling setupRecyclerView before observeData.
     */
    static final class ListObserver extends Lambda implements Function1 {
        final SelectApkFile activity;

        ListObserver(SelectApkFile selectApkFile) {
            super(1);
            activity = selectApkFile;
        }

        public final void invoke(List files) {
            if (files.isEmpty()) {
                activity.getBinding().emptyView.setVisibility(View.VISIBLE);
                // An empty list also clears the adapter, so entries from the previous directory do
                // not stay on screen.
                activity.adapter.setItems(kotlin.collections.CollectionsKt.emptyList());
            } else {
                activity.getBinding().emptyView.setVisibility(View.GONE);
                activity.adapter.setItems(files);
            }

        }

        @Override
        public Object invoke(Object files) {
            this.invoke((List)files);
            return Unit.INSTANCE;
        }
    }

    /**
     * Both subscriptions are tied to this activity's lifecycle through observe(this, ...), each
     * wrapped in a FunctionObserver.
     */
    private final void observeData() {
        LiveData data = viewModel.getFiles();
        ListObserver listObserver= new ListObserver(this);
        data.observe(this,new FunctionObserver(listObserver));

        LiveData errors = viewModel.getErrors();
        class ErrorObserver extends Lambda implements Function1{
            ErrorObserver(){
                super(1);
            }
            public final void invoke(String errorMessage){
                 // A null error value produces no toast.
                 if(errorMessage!=null)
                     Toast.makeText(SelectApkFile.this,errorMessage,Toast.LENGTH_SHORT).show();

            }
            @Override
            public Object invoke(Object errorMessage) {
                this.invoke((String)errorMessage);
                return Unit.INSTANCE;
            }
        }

        ErrorObserver errorObserver= new ErrorObserver();
        errors.observe(this,new FunctionObserver(errorObserver));
    }

    private void setupRecyclerView() {
        class ItemClick extends Lambda implements Function1 {
            ItemClick() {
                super(1);
            }

            public final void invoke(FileItem item) {
                // The path is pushed before navigating so that onBackPressed can return to the
                // directory shown before it.
                if (item.isDirectory()) {
                    pathStack.push(item.getPath());
                    viewModel.navigateTo(item.getPath());

                } else {
                    // The match is case-sensitive because ignoreCase is false: a file named
                    // "app.APK" is not treated as an APK, and tapping it does nothing.
                    if (kotlin.text.StringsKt.endsWith(item.getPath(), ".apk", false)) {
                        try {
                            File apkFile = new File(item.getPath());
                            // The authority must match a FileProvider declared for the app and the
                            // file must lie under its configured paths; otherwise getUriForFile
                            // throws IllegalArgumentException, caught below.
                            Uri fileUri= FileProvider.getUriForFile(   //create a Uri for local file to be shareable
                                    SelectApkFile.this,"com.example.updatlatestesoftwareandroid.fileprovider",apkFile);

                            // copy returns a pair of (package name, copied path); the installer is
                            // started only when both are non-null.
                            Pair<String, String> returned= ApkFileCopier.INSTANCE.copy(fileUri,SelectApkFile.this);
                            String packageName= returned.getFirst();
                            String filePathCopied= returned.getSecond();
                            if(filePathCopied!=null && packageName!=null){
                                SelectApkFile.this.startActivity(new Intent(SelectApkFile.this,ApkInstaller.class).putExtra(
                                        IntentExtraKeys.INSTANCE.apkPathKey(),filePathCopied).putExtra(
                                        IntentExtraKeys.INSTANCE.packageNameKey(),packageName));
                            }
                            else{
                                Toast.makeText(SelectApkFile.this, "Failed to copy APK path.", Toast.LENGTH_SHORT).show();
                            }

                        } catch (IllegalArgumentException e) {
                            Log.e("SelectApkFile", "Error obtaining URI for file: " + item.getPath(), e);
                            Toast.makeText(SelectApkFile.this, "Cannot access this file.", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            Log.e("SelectApkFile", "Unexpected error handling APK file: " + item.getPath(), e);
                            Toast.makeText(SelectApkFile.this, "An error occurred while accessing the APK.", Toast.LENGTH_SHORT).show();
                    }
                }
                    }
            }

            @Override
            public Object invoke(Object item) {
                this.invoke((FileItem)item);
                return Unit.INSTANCE;
            }
        }

        // The click handler is passed in at construction, and the adapter must exist before
        // observeData registers the list observer.
        adapter = new FileAdapter(new ItemClick());

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns null until onCreate has assigned the inflated binding.
     */
    public final SelectApkBinding getBinding() {
        return binding;
    }

    public final void setBinding(SelectApkBinding newBinding) {
        binding = newBinding;
    }

    @Override
    public void onBackPressed() {
        // Go up one directory until the root folder is reached
        if (pathStack.size() > 1) {
            pathStack.pop();
            String previousPath = pathStack.peek();
            viewModel.navigateTo(previousPath);
        } else {
            // Also reached when the storage root could not be read, because the stack then stays
            // empty.
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelectApkBinding inflatedBinding = SelectApkBinding.inflate(this.getLayoutInflater());
        setBinding(inflatedBinding);
        setContentView(getBinding().getRoot());
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        setupRecyclerView();
        observeData();

        String rootPath;
        // If this throws SecurityException, the root is never pushed or listed; the empty view
        // shows the denial text and the stack stays empty.
        try{
            rootPath= Environment.getExternalStorageDirectory().getAbsolutePath();
        }catch (SecurityException e){
            Log.e("SelectApkFile", "Access to storage directory denied.", e);
            getBinding().statusText.setText("Permission denied for storage access.");
            getBinding().emptyView.setVisibility(View.VISIBLE);
            return;
        }



        pathStack.push(rootPath);
        viewModel.navigateTo(rootPath);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow acts like Back and goes up one directory; every other item also
        // returns true, with no action taken.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return true;
    }
}
