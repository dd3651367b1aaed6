/*
 * Shows the scan's pending updates as rows. The adapter keeps the caller's list itself rather than
 * a copy, so later changes to that list appear only once the RecyclerView is told of them. Each
 * bind looks up the row's views by id and fills them from the AppUpdate at that position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nzdeveloper.updatlatestesoftwareandroid.R;

import java.util.List;

import viewmodel.PendingUpdatesViewModel.AppUpdate;

/**
 * A row per pending update: icon, name, installed and store version.
 */
public class UpdateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<AppUpdate> updates;
    private final Context context;

    public UpdateAdapter(List<AppUpdate> updates, Context context) {
        this.updates = updates;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The anonymous subclass exists only because ViewHolder is abstract; it holds no view
        // references, so the views are found again at every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_update, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppUpdate update = updates.get(position);
        View view = holder.itemView;
        ((ImageView) view.findViewById(R.id.appIcon)).setImageDrawable(update.icon);
        ((TextView) view.findViewById(R.id.appName)).setText(update.appName);
        ((TextView) view.findViewById(R.id.installedVersion)).setText("Installed: " + update.installedVersion);
        ((TextView) view.findViewById(R.id.storeVersion)).setText("Store: " + update.storeVersion);
    }

    @Override
    public int getItemCount() {
        return updates.size();
    }
}
