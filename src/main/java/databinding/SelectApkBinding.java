/*
 * Uses the same pattern for select_apk: inflate without a parent, cast the root to FrameLayout,
 * and look up the empty view and the status text once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nzdeveloper.updatlatestesoftwareandroid.R;

/**
 * View binding of the layout select_apk.
 */
public final class SelectApkBinding {
    private final FrameLayout rootView;
    public final LinearLayout emptyView;
    public final TextView statusText;

    private SelectApkBinding(View root) {
        // A layout root of any other type throws ClassCastException here, when the binding is
        // inflated.
        rootView = (FrameLayout) root;
        emptyView = root.findViewById(R.id.emptyView);
        statusText = root.findViewById(R.id.statusText);
    }

    public static SelectApkBinding inflate(LayoutInflater inflater) {
        return new SelectApkBinding(inflater.inflate(R.layout.select_apk, null, false));
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
