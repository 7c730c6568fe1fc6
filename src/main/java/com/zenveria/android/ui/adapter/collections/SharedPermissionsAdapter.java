/*
 * Shows the permissions already granted as RecyclerView rows, each with a title, an optional email
 * line and a remove button. The adapter reads the list it was given directly, so the caller owns
 * that list and must change it and notify the adapter itself. Pressing remove only reports the
 * permission through RemoveListener; nothing here deletes it.
 */
package com.zenveria.android.ui.adapter.collections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenveria.android.R;
import com.zenveria.android.model.collections.SharePermission;

import java.util.List;

public class SharedPermissionsAdapter extends RecyclerView.Adapter<SharedPermissionsAdapter.PermissionsViewHolder> {

    private final List<SharePermission> permissions;

    private RemoveListener removeListener;

    /**
     * data is stored by reference, not copied. removeListener may be null, in which case the
     * remove buttons get no click handler.
     */
    public SharedPermissionsAdapter(List<SharePermission> data, RemoveListener removeListener) {
        this.permissions = data;
        this.removeListener = removeListener;
    }

    @Override
    public PermissionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.permission_item, parent, false);
        // The listener is attached once per holder at creation rather than on each bind. This
        // works because the click reads the holder's current permission field when it fires.
        PermissionsViewHolder holder = new PermissionsViewHolder(v);
        if (removeListener != null) {
            holder.setRemoveListener(removeListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(PermissionsViewHolder holder, int position) {
        holder.fillData(permissions.get(position));
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    static class PermissionsViewHolder extends RecyclerView.ViewHolder {

        final TextView titleTextView;
        final TextView summaryTextView;
        final ImageButton removeButton;
        /**
         * Set on every bind by fillData, this is the item the remove click reports, so a recycled
         * holder always reports whatever it currently shows.
         */
        SharePermission permission;

        /**
         * Provide a reference to the views for each data item
         * Complex data items may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder
         */
        public PermissionsViewHolder(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.title);
            summaryTextView = (TextView) view.findViewById(R.id.description);
            removeButton = (ImageButton) view.findViewById(R.id.remove);
        }

        /**
         * A user shows its email under the title, and a group hides that line. Visibility is set
         * in each branch because a recycled view may still carry the setting of the other kind of
         * row.
         */
        public void fillData(SharePermission permission) {
            this.permission = permission;
            titleTextView.setText(permission.getTitle());
            if (permission.isUser()) {
                summaryTextView.setVisibility(View.VISIBLE);
                summaryTextView.setText(permission.getEmail());
            } else if (permission.isGroup()) {
                summaryTextView.setVisibility(View.GONE);
            }
        }

        public void setRemoveListener(final RemoveListener removeListener) {
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeListener.onRemovePressed(permission);
                }
            });
        }
    }

    public interface RemoveListener {

        void onRemovePressed(SharePermission permission);
    }
}
