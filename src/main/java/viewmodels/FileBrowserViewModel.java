/*
 * navigateTo lists a folder through the source and posts the result; because it uses postValue, it
 * can be called from any thread. On IOException it posts the message to errors and an empty list,
 * so the screen clears instead of keeping the previous folder. errors keeps its last message, so a
 * newly attached observer receives it again.
 */
package viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import models.FileItem;
import sources.FileListSource;

/**
 * Holds the listing of the folder being browsed, and the error of a folder that can't be read.
 */
public final class FileBrowserViewModel extends ViewModel {
    private final FileListSource source;
    private final MutableLiveData<List<FileItem>> files = new MutableLiveData<>();
    private final MutableLiveData<String> errors = new MutableLiveData<>();

    public FileBrowserViewModel(FileListSource source) {
        this.source = source;
    }

    public final LiveData<List<FileItem>> getFiles() {
        return files;
    }

    public final LiveData<String> getErrors() {
        return errors;
    }

    /** Posts the folder's items, or an error message and an empty list when it can't be read. */
    public final void navigateTo(String path) {
        try {
            // The listing runs on the calling thread; only the delivery to observers moves to the
            // main thread.
            files.postValue(source.listFiles(path));
        } catch (IOException e) {
            errors.postValue(e.getMessage());
            files.postValue(Collections.emptyList());
        }
    }
}
