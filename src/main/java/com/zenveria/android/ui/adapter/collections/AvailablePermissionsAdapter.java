/*
 * Renders each SharePermission in the ArrayAdapter's list as a row, reusing recycled row views
 * through a holder stored in the view's tag. Groups and other entries are shown differently. A
 * group shows its name and an indicator. Anything else shows a display name with its email below.
 */
package com.zenveria.android.ui.adapter.collections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenveria.android.R;
import com.zenveria.android.model.collections.SharePermission;

import java.util.List;

public class AvailablePermissionsAdapter extends ArrayAdapter<SharePermission> {

    private LayoutInflater inflater;

    public AvailablePermissionsAdapter(Context context, List<SharePermission> data) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row creation.
        super(context, 0, data);
    }

    /**
     * Builds or reuses a row. A new view gets a ViewHolder stored as its tag, and a recycled view
     * hands that same holder back, so findViewById runs once per view rather than once per bind.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The inflater is created on first need and kept for every later row.
            if (inflater == null) {
                inflater = LayoutInflater.from(getContext());
            }
            convertView = inflater.inflate(R.layout.available_permission_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SharePermission permission = getItem(position);

        if (permission.isGroup()) {
            holder.title.setText(permission.getName());
            holder.groupIndicatorView.setVisibility(View.VISIBLE);
            holder.description.setVisibility(View.GONE);
        } else {
            holder.title.setText(permission.getDisplayName());
            holder.groupIndicatorView.setVisibility(View.GONE);
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(permission.getEmail());
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private static class ViewHolder {

        final TextView title;

        final TextView description;

        final View groupIndicatorView;

        public ViewHolder(View view) {
            this.title = (TextView) view.findViewById(R.id.title_view);
            this.description = (TextView) view.findViewById(R.id.description_view);
            this.groupIndicatorView = view.findViewById(R.id.group_indicator_view);
        }

    }
}
