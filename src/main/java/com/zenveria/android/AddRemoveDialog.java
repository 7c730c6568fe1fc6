/*
 * Shows an episode either as a list of users to subscribe it to or as a remove button, depending
 * on the user it is browsed as. The constructor builds the views and listeners once, and
 * setEpisode must then fill the dialog for each episode before it is shown. Tapping a user row
 * calls subscribe, which closes the dialog, makes the network call on the network timer's thread
 * and reports the result with a toast on the UI thread. The fields users and usersAdapter are kept
 * in step, so row i of the list always stands for users.get(i).
 */
package com.zenveria.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Adds the episode shown to the subscriptions of one of the bound users (when the episode is
 * browsed as the default user), or removes it from the subscriptions of the user it is browsed
 * as. The remove button reports to the activity, which does the removal.
 */
public class AddRemoveDialog extends Dialog {

    /** part of the screen width the dialog takes */
    private static final float WIDTH_PART = 0.8f;
    /** part of the screen height the user list may take */
    private static final float HEIGHT_PART = 0.6f;
    /** height of a row of the user list (simple_list_item_1) */
    private static final int USER_ROW_HEIGHT_DP = 48;

    /**
     * Used for resources, screen density, runOnUiThread and toasts, and as the remove button's
     * click listener when it implements View.OnClickListener.
     */
    private final Activity activity;
    /**
     * A value of zero or less skips the cap on the user list height in setEpisode.
     */
    private final int screenHeight;
    private final TextView messageView;
    private final ListView usersView;
    private final Button removeButton;
    /**
     * Parallel to the adapter's names and filled and cleared together with it, so a clicked
     * position maps straight to its user.
     */
    private final List<User> users = new ArrayList<>();
    private final ArrayAdapter<String> usersAdapter;

    /**
     * Set by setEpisode and read by subscribe. Both fields stay null until the first setEpisode
     * call.
     */
    private ContentSource contentSource;
    private Episode episode;

    public AddRemoveDialog(Activity activity, int screenWidth, int screenHeight) {
        super(activity);
        this.activity = activity;
        this.screenHeight = screenHeight;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_remove_dialog);

        messageView = findViewById(R.id.addremove_message);
        usersView = findViewById(R.id.addremove_users);
        removeButton = findViewById(R.id.removeepisode);
        // The adapter is backed by its own ArrayList, so its clear and add calls can change its
        // contents.
        usersAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        usersView.setAdapter(usersAdapter);
        usersView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips a row position that has no user at that index.
                if (position < users.size()) {
                    subscribe(users.get(position));
                }
            }
        });
        // If the activity is not a click listener, the remove button gets no click handler and
        // tapping it does nothing.
        if (activity instanceof View.OnClickListener) {
            removeButton.setOnClickListener((View.OnClickListener) activity);
        }
        findViewById(R.id.addremove_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window window = getWindow();
        // Sets the width to 80% of the screen, for example 1080 px gives 864 px. With a width of
        // zero or less, the window keeps its default layout.
        if (window != null && screenWidth > 0) {
            window.setLayout((int) (screenWidth * WIDTH_PART), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Sets the episode the dialog is about and the user it is browsed as.
     */
    public void setEpisode(ContentSource contentSource, Episode episode, String activeUserName) {
        this.contentSource = contentSource;
        this.episode = episode;
        // Both lists are emptied before they are refilled, so calling this again for another
        // episode replaces the rows instead of adding to them.
        users.clear();
        usersAdapter.clear();

        // With no source or no episode, only the message is shown and both controls are hidden.
        // The null fields are still stored.
        if (contentSource == null || episode == null) {
            messageView.setText(R.string.addremove_unavailable);
            usersView.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            return;
        }

        // A named (non-default) user is in remove mode: the list is hidden and the remove button
        // is shown.
        if (!ContentSource.isDefaultUser(activeUserName)) {
            messageView.setText(getContext().getString(R.string.addremove_remove_message, episode.getTitle()));
            usersView.setVisibility(View.GONE);
            removeButton.setVisibility(View.VISIBLE);
        } else {
            // The default user is in add mode, with one row for each bound user, in the order the
            // content source returns them.
            for (User user : contentSource.getBoundUsers()) {
                users.add(user);
                usersAdapter.add(user.getDisplayName());
            }
            messageView.setText(getContext().getString(R.string.addremove_add_message, episode.getTitle()));
            usersView.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = usersView.getLayoutParams();
            if (params != null && screenHeight > 0) {
                // Converts 48 dp to pixels, for example 96 px at a density of 2.0.
                int rowHeight = (int) (USER_ROW_HEIGHT_DP * activity.getResources().getDisplayMetrics().density);
                // For a 1920 px screen the cap is 1152: 5 users at 96 px give 480, while 20 users
                // give 1920, which is cut to 1152. With no users the height is 0.
                params.height = Math.min((int) (screenHeight * HEIGHT_PART), users.size() * rowHeight);
                usersView.setLayoutParams(params);
            }
        }
        usersAdapter.notifyDataSetChanged();
    }

    private void subscribe(final User user) {
        // The values are copied before the task runs, so a later setEpisode call cannot change
        // what this pending task subscribes.
        final ContentSource source = contentSource;
        final Episode subscribedEpisode = episode;
        // The dialog closes right away, and the result arrives later as a toast instead of in the
        // dialog.
        dismiss();
        // A delay of 0 runs the task as soon as the timer's thread is free, so the network call
        // stays off the main thread.
        Zenveria.getNetworkTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                final boolean subscribed = source.subscribeUserToEpisode(user, subscribedEpisode);
                // A toast must be shown from the UI thread, so the result is passed back there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, subscribed
                                        ? activity.getString(R.string.addremove_added, user.getDisplayName())
                                        : activity.getString(R.string.addremove_add_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, 0);
    }
}
