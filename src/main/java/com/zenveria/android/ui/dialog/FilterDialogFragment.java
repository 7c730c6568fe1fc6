/*
 * Lets the user choose which media types and status labels a MediaFilter allows, using a
 * two-section multiple-choice list inside an AlertDialog. newInstance stores the result of the
 * filter's clone() in the arguments, and onCreate injects the settings manager and reads that
 * stored filter back. List rows keep no checked state of their own: each reads and writes the
 * shared mediaFilter, and getView copies that state onto the ListView's checkmarks. Callers supply
 * the available types and labels through the setters, and Save or Reset persists the filter and
 * notifies the listener; Cancel persists nothing.
 */
package com.zenveria.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.MediaFilter;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.adapter.SeparatedListAdapter;
import com.zenveria.android.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import javax.inject.Inject;

public class FilterDialogFragment extends DialogFragment {

    private static final String ARG_MEDIA_FILTER = "media-filter";

    /**
     * Set by setExistingMediaTypes; rows are built only for types in this set, and an empty set
     * leaves the current rows untouched.
     */
    private Set<MediaItemType> existingMediaTypes;
    /**
     * Set by setExistingStatusLabels; may hold the "[NONE]" marker for unlabeled items, which gets
     * special handling.
     */
    private Set<String> existingStatusLabels;
    /**
     * Filled by the injector in onCreate, so it is available by the time Save or Reset runs.
     */
    @Inject
    transient ISettingsManager settingsManager;
    private MediaFilter mediaFilter;
    /**
     * Optional; supplies label colors. When it is null, labels are drawn in black.
     */
    private DeviceSettings deviceSettings;

    /**
     * The dialog, its ListView and both adapters are created in onCreateDialog. The setters and
     * update methods rely on listView being null until then.
     */
    private AlertDialog filterDialog;
    private ListView listView;
    private ArrayList<MediaTypeListItem> mediaTypeItems;
    private ArrayAdapter<MediaTypeListItem> mediaTypesAdapter;
    private ArrayList<StatusLabelListItem> statusLabelItems;
    private ArrayAdapter<StatusLabelListItem> statusLabelsAdapter;
    private FilterDialogListener listener;

    /**
     * The filter must be Serializable to go into the arguments Bundle; the fragment then works on
     * the object read back in onCreate.
     */
    public static FilterDialogFragment newInstance(final MediaFilter mediaFilter) {
        FilterDialogFragment fragment = new FilterDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MEDIA_FILTER, mediaFilter.clone());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before any Save or Reset, since both call settingsManager.
        Zenveria.getComponent().inject(this);
        mediaFilter = (MediaFilter) getArguments().getSerializable(ARG_MEDIA_FILTER);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();

        // Fresh backing lists on every dialog creation; each adapter wraps one of them, so
        // rebuilding means clearing the list, adding to it and calling notifyDataSetChanged.
        mediaTypeItems = new ArrayList<MediaTypeListItem>();
        statusLabelItems = new ArrayList<StatusLabelListItem>();

        final SeparatedListAdapter listAdapter = new SeparatedListAdapter(activity);
        // Media types form section 0 of the separated adapter. getView maps the position within
        // the section to the ListView-wide position, then sets the checkmark from the filter, so
        // rebuilt or recycled rows match the filter.
        mediaTypesAdapter = new ArrayAdapter<MediaTypeListItem>(activity, R.layout.filter_list_item, mediaTypeItems) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final MediaTypeListItem listItem = mediaTypeItems.get(position);
                listView.setItemChecked(listAdapter.getItemPosition(0, position), listItem.isChecked());
                final View view = super.getView(position, convertView, parent);
                if (view instanceof TextView) {
                    final TextView textView = (TextView) view;
                    // Each media type row shows its type's list icon on the left of the title,
                    // which ArrayAdapter fills from the item's toString().
                    int resId = listItem.getItemType().getListIconResourceId();
                    final Drawable icon = ResourcesCompat.getDrawable(getResources(), resId, null);
                    textView.setCompoundDrawablesWithIntrinsicBounds(icon,null, null, null);
                    textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.compound_drawable_padding));
                }
                return view;
            }
        };
        listAdapter.addSection(getString(R.string.media_formats), mediaTypesAdapter);

        // Status labels form section 1. The "[NONE]" row is plain black text; other labels are
        // bold and use the device settings color, and a TRANSPARENT result leaves the row's text
        // color as it was.
        statusLabelsAdapter = new ArrayAdapter<StatusLabelListItem>(activity, R.layout.filter_list_item, statusLabelItems) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final StatusLabelListItem listItem = statusLabelItems.get(position);
                listView.setItemChecked(listAdapter.getItemPosition(1, position), listItem.isChecked());
                final TextView textView = (TextView) super.getView(position, convertView, parent);

                int color = Color.BLACK;
                if ("[NONE]".equals(listItem.getStatusLabel())) {
                    textView.setTextColor(color);
                    textView.setTypeface(Typeface.DEFAULT);
                } else {
                    if (deviceSettings != null) {
                        color = deviceSettings.getStatusLabelColor(listItem.getStatusLabel(), true);
                    }
                    if (color != Color.TRANSPARENT) {
                        textView.setTextColor(color);
                    }
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                }
                return textView;
            }
        };

        listAdapter.addSection(getString(R.string.status_labels), statusLabelsAdapter, true);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // No item listener is passed to setAdapter; row clicks are handled by the ListView
        // listener installed below.
        filterDialog = builder.setTitle(getString(R.string.choose_filters))
                            .setAdapter(listAdapter, null)
                            .setPositiveButton(R.string.button_save, new Dialog.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // Saves only when at least one media type is checked;
                                    // refreshButtonState normally keeps the button disabled
                                    // otherwise.
                                    if (isMediaTypeSelectionValid()) {
                                        applyFilter();
                                    }
                                }
                            })
                            .setNeutralButton(R.string.button_reset, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    resetFilter();
                                }
                            })
                            .setNegativeButton(R.string.button_cancel, null)
                            .create();
        // The ListView exists only after create(). Multiple choice mode lets it draw a checkmark
        // on every selected row.
        listView = filterDialog.getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Positions are ListView-wide, so the separated adapter resolves the object. Any
                // row whose item is not a FilterListItem is ignored.
                final Object object = listAdapter.getItem(position);
                if (object instanceof FilterListItem) {
                    final FilterListItem listItem = (FilterListItem) object;
                    // Toggling writes straight to mediaFilter, then the Save button state is
                    // recomputed from the new selection.
                    listItem.toggle();
                    refreshButtonState();
                }
            }
        });

        // Fills both sections from sets supplied before the dialog was built. Sets supplied later
        // arrive through the posted rebuilds in the setters.
        updateMediaTypesAdapter();
        updateStatusLabelsAdapter();

        return filterDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The positive button may not exist until the dialog is shown, so the state is applied
        // again on resume; refreshButtonState tolerates a null button.
        refreshButtonState();
    }

    /**
     * True when any listed media type is checked. An empty list gives false, so Save stays
     * disabled until media types are supplied.
     */
    protected boolean isMediaTypeSelectionValid() {
        for (final MediaTypeListItem item : mediaTypeItems) {
            if (item.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An absent or empty label list counts as valid; otherwise at least one label must be checked.
     * For example, labels {A, B} with both unchecked give false.
     */
    protected boolean isStatusLabelSelectionValid() {
        if (statusLabelItems == null || statusLabelItems.isEmpty()) {
            return true;
        }

        for (final StatusLabelListItem item : statusLabelItems) {
            if (item.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Save is enabled only when both sections pass: media types {Audio checked, Video unchecked}
     * plus no labels enables it, while all media types unchecked disables it.
     */
    protected void refreshButtonState() {
        final Button button = filterDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setEnabled(isMediaTypeSelectionValid() && isStatusLabelSelectionValid());
        }
    }

    public void setFilterDialogListener(final FilterDialogListener listener) {
        this.listener = listener;
    }

    public void setDeviceSettings(final DeviceSettings deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    /**
     * Set all available Media Types. Those not contained in the set will not appear on the dialog.
     *
     * @param mediaTypes an enumerated Set of media types
     */
    public void setExistingMediaTypes(final Set<MediaItemType> mediaTypes) {
        // Before onCreateDialog the set is just stored and read at creation. Afterwards the
        // rebuild is posted to the ListView, so it runs on the UI thread after any pending layout.
        this.existingMediaTypes = mediaTypes;
        if (listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    updateMediaTypesAdapter();
                }
            });
        }
    }

    /** Rebuild the Media Types adapter - call only after the view is created. */
    private void updateMediaTypesAdapter() {
        // Rows follow MediaItemType.values() order, not the set's iteration order, and each row is
        // bound to the shared mediaFilter.
        if (!Utils.isEmpty(existingMediaTypes)) {
            mediaTypeItems.clear();
            final FragmentActivity activity = getActivity();
            for (final MediaItemType itemType : MediaItemType.values()) {
                if (existingMediaTypes.contains(itemType)) {
                    mediaTypeItems.add(new MediaTypeListItem(mediaFilter, itemType, itemType.getTitle(activity)));
                }
            }
            mediaTypesAdapter.notifyDataSetChanged();
            refreshButtonState();
        }
    }

    /**
     * Set all available Status Labels. May be null for no status labels. Those not contained in the
     * set will not appear on the dialog.
     *
     * @param statusLabels a Set of Status Labels
     */
    public void setExistingStatusLabels(final Set<String> statusLabels) {
        this.existingStatusLabels = statusLabels;
        if (listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    updateStatusLabelsAdapter();
                }
            });
        }
    }

    /** Rebuild the Status Labels adapter - call only after the view is created. */
    private void updateStatusLabelsAdapter() {
        // A "[NONE]" label that is the only label produces no rows, leaving the section empty and
        // valid. With other labels present it is shown under the unlabeled items title. Example:
        // {"[NONE]"} gives no rows, while {"[NONE]", "Read"} gives two. The isAdded() check guards
        // getString; when not added, "[NONE]" keeps its raw text as title.
        if (!Utils.isEmpty(existingStatusLabels)) {
            statusLabelItems.clear();
            final int labelCount = existingStatusLabels.size();
            if (labelCount > 0) {
                for (final String statusLabel : existingStatusLabels) {
                    String title = statusLabel;
                    if ("[NONE]".equals(statusLabel) && isAdded()) {
                        if (labelCount == 1) {
                            break;
                        }
                        title = getString(R.string.unlabeled_items);
                    }
                    statusLabelItems.add(new StatusLabelListItem(mediaFilter, statusLabel, title));
                }
            }
            statusLabelsAdapter.notifyDataSetChanged();
            refreshButtonState();
        }
    }

    /**
     * Rows already write through to mediaFilter, so this loop restates each shown row's checked
     * state, then persists the filter and notifies the listener. It always returns true.
     */
    protected boolean applyFilter() {
        final MediaFilter mediaFilter = this.mediaFilter;
        for (final MediaTypeListItem item : mediaTypeItems) {
            mediaFilter.setMediaTypeSelection(item.getItemType(), item.isChecked());
        }
        if (statusLabelItems != null) {
            for (final StatusLabelListItem item : statusLabelItems) {
                mediaFilter.setStatusLabelSelection(item.getStatusLabel(), item.isChecked());
            }
        }
        settingsManager.setMediaFilter(mediaFilter);
        if (listener != null) {
            listener.onMediaFilterSaved(mediaFilter);
        }
        return true;
    }

    /**
     * Marks every shown media type and status label as allowed; entries not listed in the dialog
     * keep their current values. The filter is then persisted and reported just as with Save.
     */
    protected boolean resetFilter() {
        final MediaFilter mediaFilter = this.mediaFilter;
        for (final MediaTypeListItem item : mediaTypeItems) {
            mediaFilter.setMediaTypeSelection(item.getItemType(), true);
        }
        if (statusLabelItems != null) {
            for (final StatusLabelListItem item : statusLabelItems) {
                mediaFilter.setStatusLabelSelection(item.getStatusLabel(), true);
            }
        }
        settingsManager.setMediaFilter(mediaFilter);
        if (listener != null) {
            listener.onMediaFilterSaved(mediaFilter);
        }
        return true;
    }

    public interface FilterDialogListener {
        void onMediaFilterSaved(final MediaFilter mediaFilter);
    }

    /**
     * The title is returned by toString(), which ArrayAdapter displays as the row text. The
     * checked state lives in the MediaFilter that subclasses delegate to.
     */
    private abstract static class FilterListItem implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String title;

        public FilterListItem(final String title) {
            this.title = title;
        }

        public abstract boolean isChecked();

        public abstract void setChecked(final boolean checked);

        public void toggle() {
            setChecked(!isChecked());
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Checked means the filter allows this media type.
     */
    private static class MediaTypeListItem extends FilterListItem {
        private static final long serialVersionUID = 1L;
        private final MediaItemType itemType;
        private final MediaFilter mediaFilter;

        public MediaTypeListItem(final MediaFilter mediaFilter, final MediaItemType itemType, final String title) {
            super(title);
            this.itemType = itemType;
            this.mediaFilter = mediaFilter;
        }

        @Override
        public boolean isChecked() {
            return mediaFilter.allowsMediaType(itemType);
        }

        @Override
        public void setChecked(final boolean checked) {
            mediaFilter.setMediaTypeSelection(itemType, checked);
        }

        public MediaItemType getItemType() {
            return itemType;
        }
    }

    /**
     * Checked means the filter allows this status label; statusLabel is the raw key, which can
     * differ from the displayed title for "[NONE]".
     */
    private static class StatusLabelListItem extends FilterListItem {
        private static final long serialVersionUID = 1L;
        private final String statusLabel;
        private final MediaFilter mediaFilter;

        public StatusLabelListItem(final MediaFilter mediaFilter, final String statusLabel, final String title) {
            super(title);
            this.statusLabel = statusLabel;
            this.mediaFilter = mediaFilter;
        }

        @Override
        public boolean isChecked() {
            return mediaFilter.allowsStatusLabel(statusLabel);
        }

        @Override
        public void setChecked(final boolean checked) {
            mediaFilter.setStatusLabelSelection(statusLabel, checked);
        }

        public String getStatusLabel() {
            return statusLabel;
        }
    }
}
