/*
 * Binds a folder listing to rows whose whole view is one TextView holding the entry's name.
 * setItems swaps in a new list and redraws every row. Each bind sets a fresh click listener that
 * captures that row's item, so a recycled row always reports the entry it currently shows.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nzdeveloper.updatlatestesoftwareandroid.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import models.FileItem;

/**
 * Rows of a folder listing; a tap hands the row's FileItem to onClick.
 */
public final class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw Function1: invoke receives the tapped FileItem, and its return value is ignored.
     */
    private final Function1 onClick;
    private List<FileItem> items = new ArrayList<>();

    public FileAdapter(Function1 onClick) {
        this.onClick = onClick;
    }

    public final void setItems(List<FileItem> newItems) {
        // The list is kept as given, not copied, and replaces the old one wholesale.
        items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_file, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileItem item = items.get(position);
        ((TextView) holder.itemView).setText(item.getName());
        holder.itemView.setOnClickListener(view -> onClick.invoke(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
