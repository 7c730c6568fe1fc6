/*
 * Lists the channels the user gets notifications for, each row with a remove icon.
 * updateSubscribedChannels supplies two parallel lists, channels and their SubscribedChannelInfo,
 * that must stay index-aligned, because removal takes the same index out of both. Removal is
 * optimistic: the row disappears at once, the server call runs on the network executor, and on
 * failure both entries are put back at that index on the main thread with a toast. Injection
 * happens in onActivityCreated before the adapter is set, since the adapter uses drawableManager
 * and networkManager.
 */
package com.zenveria.android.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.SubscribedChannelInfo;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.ui.DrawableManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class NotificationSubscribedChannelsFragment extends ListFragment {
	@Inject
	transient ISettingsManager settingsManager;

	@Inject
	transient IDatabaseManager databaseManager;

	@Inject
	transient INetworkManager networkManager;

	@Inject
	transient DrawableManager drawableManager;

	/**
	 * Finds each child view on first access and caches it for later calls on the same holder.
	 */
	private static class ViewHolder {
		private final View row;

		private ImageView thumbnail;

		private TextView title;

		private TextView description;

		private ImageView remove;

		ViewHolder(View row) {
			this.row = row;
		}

		public ImageView thumbnail() {
			if (thumbnail == null) {
				thumbnail = row.findViewById(R.id.thumbnail);
			}

			return thumbnail;
		}

		public TextView title() {
			if (title == null) {
				title = row.findViewById(R.id.title);
			}

			return title;
		}

		public TextView description() {
			if (description == null) {
				description = row.findViewById(R.id.description);
			}

			return description;
		}

		public ImageView remove() {
			if (remove == null) {
				remove = row.findViewById(R.id.remove);
			}

			return remove;
		}

		public View row() {
			return row;
		}
	}

	class SubscribedChannelsAdapter extends BaseAdapter {
		/**
		 * Taken when the adapter is constructed, which happens only in onActivityCreated or
		 * updateSubscribedChannels.
		 */
		private final LayoutInflater inflater = onGetLayoutInflater(null);

		/**
		 * Bound to the main looper so a failed removal can restore the lists and show its toast
		 * from the network thread.
		 */
		private final Handler uiHanler = new Handler(Looper.getMainLooper());

		@Override
		public int getCount() {
			return subscribedChannels.size();
		}

		@Override
		public Channel getItem(int position) {
			return subscribedChannels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given; otherwise inflates a new row.
			View row = convertView != null ? convertView : inflater.inflate(R.layout.notification_subscribed_list_item, null);
			final ViewHolder holder = new ViewHolder(row);
			Channel channel = getItem(position);
			buildViewRowForChannel(channel, holder);
			return holder.row();
		}

		private void buildViewRowForChannel(final Channel channel, ViewHolder holder) {
			// The "__root__" slug shows the home channel string instead of the channel's own
			// title.
			holder.title().setText("__root__".equals(channel.slug) ? getString(R.string.home_channel_title) : channel.getTitle());
			holder.description().setText(channel.getDescription());
			drawableManager.setImageAsync(holder.thumbnail(), R.drawable.defaultthumb, channel.getImageUrl(),
					getResources().getDimensionPixelSize(R.dimen.listItemThumbnailSize));
			holder.remove().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					removeNotification(view, channel);
				}
			});
		}

		private void removeNotification(final View view, final Channel channel) {
			// indexOf uses Channel.equals and gives -1 once the channel is gone, so a second tap
			// on a removed row returns here.
			final int index = subscribedChannels.indexOf(channel);

			if (index < 0 || index >= subscribedChannels.size()) {
				return;
			}

			subscribedChannels.remove(index);
			// Takes the info at the same index as the channel, which depends on both lists being
			// aligned.
			final SubscribedChannelInfo info = channelsInfoList.remove(index);
			notifyDataSetChanged();

			Zenveria.getNetworkExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// Runs on the network thread and is not retried; only a false result triggers
					// the rollback below.
					boolean success = networkManager.removeChannelNotification(channel, info.slug(), channel.getUser(), channel.contentSourceSlug);
					if (!success) {
						// Put the channel back into the list if the server call failed
						uiHanler.post(new Runnable() {

							@Override
							public void run() {
								subscribedChannels.add(index, channel);
								channelsInfoList.add(index, info);
								notifyDataSetChanged();
								CharSequence text = view.getContext().getText(R.string.notification_remove_failed);
								int duration = Toast.LENGTH_SHORT;

								Toast toast = Toast.makeText(view.getContext(), text, duration);
								toast.show();
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Parallel to channelsInfoList: entry i of each describes the same channel.
	 */
	private List<Channel> subscribedChannels = new ArrayList<Channel>();

	private List<SubscribedChannelInfo> channelsInfoList = new ArrayList<SubscribedChannelInfo>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Zenveria.getComponent().inject(this);

		setListAdapter(new SubscribedChannelsAdapter());
		setEmptyText(getString(R.string.notification_no_subscriptions));
	}

	/**
	 * Stores the passed lists themselves, not copies, so removals in the adapter change the
	 * caller's lists; both must have the same length and order. A new adapter is set so the list
	 * redraws.
	 */
	public void updateSubscribedChannels(List<Channel> subscribedChannels, List<SubscribedChannelInfo> channelsInfoList) {
		this.subscribedChannels = subscribedChannels;
		this.channelsInfoList = channelsInfoList;
		setListAdapter(new SubscribedChannelsAdapter());
	}
}
