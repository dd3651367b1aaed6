/*
 * Keeps two lists: fullList, a copy of whatever was set last, and shownList, what the grid
 * currently shows. Setting a list points both at one fresh copy. The filter builds a new list from
 * fullList on its worker thread and swaps it into shownList on the main thread. Row types are
 * decided per element: a NativeAd is an ad row, and everything else is treated as an AppInfo.
 */
package com.example.appUpdate.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.nzdeveloper.updatlatestesoftwareandroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Grid cells of the installed apps, with native ads as rows of their own once the lists are
 * merged. The filter keeps the apps whose name contains the query, ignoring case.
 */
public class InstalledAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private static final int TYPE_APP = 0;
    /**
     * Unlike TYPE_APP, TYPE_AD is package-visible, so other classes in this package can compare
     * view types against it.
     */
    static final int TYPE_AD = 1;

    /** The apps, or the apps merged with ads: what an empty query shows. */
    private List fullList = new ArrayList();
    private List shownList = new ArrayList();

    public void setAppList(List appList) {
        // setAppList and setDisplayList behave the same; both only forward to the same copy.
        setDisplayList(appList);
    }

    public void setDisplayList(List displayList) {
        // The copy keeps later edits to the caller's list out of the grid. Neither setter calls a
        // notify method, so the caller must notify the adapter before the grid redraws.
        fullList = new ArrayList(displayList);
        shownList = fullList;
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not a NativeAd counts as an app, and onBindViewHolder then casts it
        // to AppInfo, so lists may hold only these two types.
        return shownList.get(position) instanceof NativeAd ? TYPE_AD : TYPE_APP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == TYPE_AD ? R.layout.item_native_ad : R.layout.item_app;
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Object item = shownList.get(position);
        if (item instanceof NativeAd) {
            ((TextView) view.findViewById(R.id.adHeadline)).setText(((NativeAd) item).getHeadline());
            return;
        }
        AppInfo appInfo = (AppInfo) item;
        ((ImageView) view.findViewById(R.id.appIcon)).setImageDrawable(appInfo.icon);
        ((TextView) view.findViewById(R.id.appName)).setText(appInfo.appName);
        ((TextView) view.findViewById(R.id.appVersion)).setText(appInfo.versionName);
        ((TextView) view.findViewById(R.id.installDate)).setText(appInfo.installDate);
    }

    @Override
    public int getItemCount() {
        return shownList.size();
    }

    /** One filter for every query, so that the results of quick typing arrive in order. */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // fullList is read once at the start, so a setter that runs during filtering does not
            // change this pass.
            List source = fullList;
            List matches = new ArrayList();
            String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
            // An empty or null query returns fullList itself, ads included. Any other query drops
            // every ad row, because only AppInfo elements can match. For example, the query "MAP"
            // lowercases to "map", matches an app named "Maps" and matches no NativeAd.
            if (query.isEmpty()) {
                matches = source;
            } else {
                for (Object item : source) {
                    if (item instanceof AppInfo
                            && ((AppInfo) item).appName.toLowerCase(Locale.ROOT).contains(query)) {
                        matches.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread and replaces shownList rather than editing it, so the list
            // the filter built is exactly what the grid reads next.
            shownList = (List) results.values;
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
