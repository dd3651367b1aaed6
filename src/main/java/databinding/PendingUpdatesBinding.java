/*
 * Inflates pending_updates without a parent and looks up each child view by id once, so callers
 * read fields instead of calling findViewById. The root must be a LinearLayout or the
 * constructor's cast fails. getRoot returns that root for the caller to attach, for example with
 * setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nzdeveloper.updatlatestesoftwareandroid.R;

/**
 * View binding of the layout pending_updates.
 */
public final class PendingUpdatesBinding {
    private final LinearLayout rootView;
    public final FrameLayout nativeAdContainer;
    public final LinearLayout loadingView;
    public final ImageView appIcon;
    public final TextView appName;
    public final TextView scanningText;
    public final ProgressBar progressBar;
    public final TextView updatesFoundText;
    public final RecyclerView recyclerView;
    public final LinearLayout emptyView;

    private PendingUpdatesBinding(View root) {
        rootView = (LinearLayout) root;
        // findViewById returns null for an id the layout lacks, so each field is only as reliable
        // as its id in pending_updates.
        nativeAdContainer = root.findViewById(R.id.nativeAdContainer);
        loadingView = root.findViewById(R.id.loadingView);
        appIcon = root.findViewById(R.id.appIcon);
        appName = root.findViewById(R.id.appName);
        scanningText = root.findViewById(R.id.scanningText);
        progressBar = root.findViewById(R.id.progressBar);
        updatesFoundText = root.findViewById(R.id.updatesFoundText);
        recyclerView = root.findViewById(R.id.recyclerView);
        emptyView = root.findViewById(R.id.emptyView);
    }

    public static PendingUpdatesBinding inflate(LayoutInflater inflater) {
        // With a null parent, the layout params declared on the root in XML are not applied until
        // the caller attaches the root to a parent.
        return new PendingUpdatesBinding(inflater.inflate(R.layout.pending_updates, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
