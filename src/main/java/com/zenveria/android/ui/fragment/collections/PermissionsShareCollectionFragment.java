/*
 * Lets the user build the list of users and groups a collection is shared with. Typing in an
 * auto-complete field starts a background lookup through the network manager. Its results become
 * the dropdown suggestions, and picking one inserts it at the top of the list shown in a
 * RecyclerView. The list is written to and read back from the saved-state bundle across
 * recreation. canSave blocks saving while the field still holds text. The isSelected flag is
 * shared between the dropdown click listener and the background lookup, so a pick makes the next
 * finished lookup drop its suggestions.
 */
package com.zenveria.android.ui.fragment.collections;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.collections.SharePermission;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.adapter.collections.AvailablePermissionsAdapter;
import com.zenveria.android.ui.adapter.collections.SharedPermissionsAdapter;
import com.zenveria.android.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class PermissionsShareCollectionFragment extends Fragment implements CollectionShareSavable {

    private static final Logger L = Logger.getLogger(PermissionsShareCollectionFragment.class);

    /**
     * Bundle key for the collection slug argument written by newInstance and read in onCreate.
     */
    private static final String ARG_COLLECTION_SLUG = "arg_collection_slug";
    /**
     * Saved-state key under which permissionsList is stored and restored.
     */
    private static final String ARG_PERMISSIONS_EXTRA = "arg_permissions_extra";

    /**
     * Filled by the component injection in onCreate and then read from pool threads by each lookup
     * task.
     */
    @Inject transient INetworkManager networkManager;

    /**
     * Newest entries sit at index 0 and duplicates by equals are skipped; the adapter reads this
     * list directly, so every change must be followed by the matching notify call.
     */
    protected final ArrayList<SharePermission> permissionsList = new ArrayList<>();
    private SharedPermissionsAdapter permissionsAdapter;
    private AppCompatAutoCompleteTextView accessView;
    private TextInputLayout accessTextInputLayout;
    private String collectionSlug;

    /**
     * Set when a dropdown item is picked and consumed by getAndSet in the lookup's done(), so one
     * finishing lookup skips its suggestions; it is an AtomicBoolean because done() runs off the
     * main thread.
     */
    private AtomicBoolean isSelected = new AtomicBoolean();

    /**
     * Create a new instance of this fragment
     */
    public static PermissionsShareCollectionFragment newInstance(final String collectionSlug) {
        // Keeping the slug in the arguments bundle lets it survive fragment recreation, unlike a
        // constructor parameter.
        final PermissionsShareCollectionFragment fragment = new PermissionsShareCollectionFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_COLLECTION_SLUG, collectionSlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before any lookup runs, because the tasks call networkManager.
        Zenveria.getComponent().inject(this);

        // Requires arguments set as newInstance does; getArguments() is null otherwise.
        collectionSlug = getArguments().getString(ARG_COLLECTION_SLUG);

        if (savedInstanceState != null) {
            // restore the permission list from the saved state
            ArrayList<SharePermission> permissions = savedInstanceState.getParcelableArrayList(ARG_PERMISSIONS_EXTRA);
            if (permissions != null && !permissions.isEmpty()) {
                // A fresh instance starts with an empty list, so restoring by addAll cannot
                // duplicate entries; an empty or missing saved list leaves it empty.
                permissionsList.addAll(permissions);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.permissions_share_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.permissions_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(permissionsAdapter = new SharedPermissionsAdapter(permissionsList, new SharedPermissionsAdapter.RemoveListener() {
            @Override public void onRemovePressed(final SharePermission permission) {
                // Looks up the index by equals so that notifyItemRemoved gets the row that is
                // removed; -1 means the item is already gone, and nothing changes.
                final int removeIndex = permissionsList.indexOf(permission);
                if (removeIndex != -1) {
                    permissionsList.remove(removeIndex);
                    permissionsAdapter.notifyItemRemoved(removeIndex);
                }
            }
        }));
        setupAccessView(rootView);
        return rootView;
    }

    private void setupAccessView(View rootView) {
        accessView = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.access_textview);
        accessTextInputLayout = (TextInputLayout) rootView.findViewById(R.id.access_input_layout);
        accessView.addTextChangedListener(createAccessViewTextWatcher());
        accessView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the item is added, because the lookup finishing next must see the
                // pick and skip showing suggestions.
                isSelected.set(true);
                addPermissionToList((SharePermission) parent.getAdapter().getItem(position));
            }
        });
    }

    private TextWatcher createAccessViewTextWatcher() {
        return new TextWatcher() {

            // A copy-on-write list, because done() refills it on a pool thread while the delayed
            // auto-add runnable iterates it on the main thread.
            private final List<SharePermission> suggestedPermissionsList = new CopyOnWriteArrayList<>();

            // The lookup for the latest text; each keystroke cancels the previous one so older
            // results cannot replace newer ones.
            private FutureTask<?> accessFuture;

            @Override public void afterTextChanged(final Editable text) {

                if (TextUtils.isEmpty(text)) {
                    // Emptying the field clears the error that canSave shows.
                    accessTextInputLayout.setErrorEnabled(false);
                }

                if (accessFuture != null) {
                    // cancel(true) interrupts a running lookup, and its done() then returns at the
                    // isCancelled check.
                    accessFuture.cancel(true);
                }

                final int accessTextLength = TextUtils.getTrimmedLength(text);
                // Example: "  a " trims to length 1, so no lookup and the dropdown is cleared;
                // "ab" starts a lookup. With an empty slug, any length, even empty, goes to the
                // lookup branch.
                if (accessTextLength < 2 && !TextUtils.isEmpty(collectionSlug)) {
                    isSelected.set(false);
                    suggestedPermissionsList.clear();
                    // Dropping the adapter removes stale suggestions from the earlier text.
                    accessView.setAdapter(null);
                } else {
                    accessFuture = new FutureTask<List<SharePermission>>(new Callable<List<SharePermission>>() {
                        @Override
                        public List<SharePermission> call() throws Exception {
                            List<SharePermission> sharePermissions = new ArrayList<>();
                            // User matches are added before group matches, so the dropdown and the
                            // auto-add loop see users first.
                            sharePermissions.addAll(networkManager.getShareUserPermissions(text.toString(), collectionSlug));
                            sharePermissions.addAll(networkManager.getShareGroupPermissions(text.toString(), collectionSlug));
                            return sharePermissions;
                        }
                    }) {

                        // Runs on whichever thread completed or cancelled the task, usually a pool
                        // thread, so views are touched only through post.
                        @Override protected void done() {
                            super.done();
                            if (isCancelled()) {
                                return;
                            }

                            // an item was just picked from the dropdown, skip these suggestions
                            if (isSelected.getAndSet(false)) {
                                return;
                            }

                            try {
                                // Clearing before get() means that when get() throws, the list is
                                // left empty and the auto-add below finds nothing.
                                suggestedPermissionsList.clear();
                                suggestedPermissionsList.addAll(get());
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    final ArrayAdapter<SharePermission> accessAdapter =
                                            new AvailablePermissionsAdapter(getActivity(), new ArrayList<SharePermission>(suggestedPermissionsList));
                                    accessView.post(new Runnable() {
                                        @Override public void run() {
                                            accessView.setAdapter(accessAdapter);
                                            accessView.showDropDown();
                                        }
                                    });
                                }
                            } catch (final InterruptedException e) {
                                L.e(e);
                            } catch (final ExecutionException e) {
                                L.e(e);
                            }

                            // if the typed text still exactly names a suggestion, add it automatically
                            accessView.postDelayed(new Runnable() {
                                @Override public void run() {
                                    final String completionText = accessView.getText().toString();
                                    if (!completionText.equals(text.toString())) {
                                        return;
                                    }

                                    for (final SharePermission permission : suggestedPermissionsList) {
                                        if (permission.hasName(completionText)) {
                                            addPermissionToList(permission);
                                            return;
                                        }
                                    }
                                }
                            }, 1000);
                        }
                    };
                    // The FutureTask itself is kept in accessFuture, so the next keystroke can
                    // cancel it.
                    Zenveria.getThreadPoolExecutor().submit(accessFuture);
                }
            }

            // Only afterTextChanged is needed; the other two callbacks do nothing.
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
    }

    /**
     * Clears the field and hides the keyboard even when the permission is a duplicate. The
     * setText("") call re-enters afterTextChanged, which cancels any pending lookup.
     */
    private void addPermissionToList(final SharePermission permission) {
        if (!permissionsList.contains(permission)) {
            permissionsList.add(0, permission);
            permissionsAdapter.notifyItemInserted(0);
        }
        accessView.setText("");
        UiUtils.hideKeyboard(accessView);
    }

    @Override public boolean canSave() {
        // Checks raw rather than trimmed length, so whitespace alone also blocks saving; the error
        // stays until the field is emptied.
        if (!TextUtils.isEmpty(accessView.getText())) {
            accessTextInputLayout.setErrorEnabled(true);
            accessTextInputLayout.setError(getString(R.string.share_permission_error));
            accessView.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it bypass the adapter's notify
     * calls.
     */
    public ArrayList<SharePermission> getPermissionsList() {
        return permissionsList;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same list onCreate reads back; putParcelableArrayList requires
        // SharePermission to be Parcelable.
        outState.putParcelableArrayList(ARG_PERMISSIONS_EXTRA, permissionsList);
    }
}
