package com.zenveria.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenveria.android.ui.activity.SearchMediaActivity;

/**
 * One tab of the search results (the folders or the items found) shown as a grid.
 */
public class SearchBrowsingGridFragment extends GridModeFragment {

    private static final String ARG_FOLDERS_VIEW = "isFoldersView";

    /**
     * @param isFoldersView true for the folders found, false for the items found
     */
    public static SearchBrowsingGridFragment newInstance(boolean isFoldersView) {
        final SearchBrowsingGridFragment fragment = new SearchBrowsingGridFragment();
        final Bundle args = new Bundle();
        args.putBoolean(ARG_FOLDERS_VIEW, isFoldersView);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isFoldersView() {
        return getArguments() != null && getArguments().getBoolean(ARG_FOLDERS_VIEW);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // the adapters live in the search screen; a restored tab is created before the screen has made them
        final Activity activity = getActivity();
        if (activity instanceof SearchAdapterHolder) {
            final SearchAdapterHolder holder = (SearchAdapterHolder) activity;
            setListAdapter(isFoldersView() ? holder.getFoldersAdapter() : holder.getItemsAdapter());
        }
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                final Activity activity = getActivity();
                if (activity instanceof SearchMediaActivity) {
                    ((SearchMediaActivity) activity).onSearchResultClick(isFoldersView(), position);
                }
            }
        });
    }
}
