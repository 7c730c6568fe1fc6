/*
 * Shows the channels the active user is subscribed to for notifications. After injection and
 * toolbar setup, loading runs on the network executor. It first reads the subscription info stored
 * in the database and then, unless the app is offline, a list refreshed over the network. Each
 * list is turned into channels and handed to the fragment on the UI thread. An IOException is
 * logged and shown as a toast, and the progress indicator is hidden either way.
 */
package com.zenveria.android.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.SubscribedChannelInfo;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.ui.fragment.NotificationSubscribedChannelsFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import javax.inject.Inject;

public class NotificationSubscribedChannelsActivity extends AppCompatActivity {

    @Inject
    transient INetworkManager networkManager;
    @Inject
    transient ISettingsManager settingsManager;
    @Inject
    transient IDatabaseManager databaseManager;
    @Inject
    transient IZenveria app;

    /**
     * Replaced by each load. getChannelsFromSubscribedInfo removes entries from it, so it stays
     * aligned index by index with the channel list passed to the fragment.
     */
    private ArrayList<SubscribedChannelInfo> channelsInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are injected before super.onCreate, which can restore fragments that call back
        // into this activity.
        Zenveria.getComponent().inject(this);

        // A window feature must be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_subscribed_layout);

        Toolbar supportToolbar = (Toolbar) findViewById(R.id.subscribed_toolbar);
        if (supportToolbar != null) {
            setSupportActionBar(supportToolbar);
        }

        setTitle(R.string.notifications);

        initialise();
    }

    private void initialise() {
        setProgressBarIndeterminateVisibility(true);

        Zenveria.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    initialiseSubscribedList();

                } catch (IOException e) {
                    onErrorInitialise(e);

                }

                // Runs after both success and failure, because the IOException is caught just
                // above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        });
    }

    private void initialiseSubscribedList() throws IOException {
        ContextId contextId = settingsManager.getLastActiveContextId();

        Collection<SubscribedChannelInfo> channels = databaseManager.getSubscribedChannelsInfo(contextId.getUserId());
        channelsInfoList = new ArrayList<>(channels);
        // The stored list is shown first, so the screen fills before the network call returns. If
        // that call throws, this list stays visible.
        updateSubscribedListFragment();

        if(!app.isOffline()) {
            channels = networkManager.updateAndGetNotificationsList(contextId.getContentSourceSlug(), contextId.getUserId());
            channelsInfoList = new ArrayList<>(channels);
            updateSubscribedListFragment();
        }
    }

    private void onErrorInitialise(IOException e) {
        Logger.getLogger().e(e);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NotificationSubscribedChannelsActivity.this, R.string.notification_get_list_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateSubscribedListFragment() {
        // An empty result skips the update, so the fragment keeps what it had. For example, an
        // empty network reply after three stored entries still leaves three shown.
        if (channelsInfoList == null || channelsInfoList.isEmpty()) {
            return;
        }

        final List<Channel> channels = getChannelsFromSubscribedInfo(channelsInfoList);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.subscribed_channels_fragment);

                if (fragment instanceof NotificationSubscribedChannelsFragment) {
                    ((NotificationSubscribedChannelsFragment) fragment).updateSubscribedChannels(channels, channelsInfoList);
                }
            }
        });
    }

    private List<Channel> getChannelsFromSubscribedInfo(List<SubscribedChannelInfo> channelsInfo) {
        List<Channel> channels = new ArrayList<>(channelsInfo.size());
        ContextId contextId = settingsManager.getLastActiveContextId();

        for (ListIterator<SubscribedChannelInfo> iterator = channelsInfo.listIterator(); iterator.hasNext(); ) {
            SubscribedChannelInfo channelInfo = iterator.next();

            // Builds the channel id from the stored slug plus the active context's content source
            // slug and user id.
            ChannelId channelId = ChannelId.make(channelInfo.channelSlug(), contextId.getContentSourceSlug(), contextId.getUserId());

            Channel channel = databaseManager.getChannel(channelId);
            // Removing through the iterator keeps both lists aligned. For example, info [a, b, c]
            // with b not in the database yields channels [A, C] and info [a, c].
            if (channel == null) {
                iterator.remove();
            }
            else {
                channels.add(channel);
            }
        }

        return channels;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
