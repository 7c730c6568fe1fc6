package com.zenveria.android.media;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.exception.AuthenticationException;
import com.zenveria.android.exception.NoBindingException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.phone.PhoneStateListenerRegistrator;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.provider.ZenveriaFileProvider;
import com.zenveria.android.receiver.MediaButtonIntentReceiver;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.MediaController;
import com.zenveria.android.ui.activity.EpisodeShowActivity;
import com.zenveria.android.ui.activity.ZenveriaActivity;
import com.zenveria.android.utils.CustomThread;
import com.zenveria.android.utils.IntentHelper;
import com.zenveria.android.utils.MediaUtils;
import com.zenveria.android.video.exoplayer.VideoPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * The implementation for our media player interface. This object is responsible for managing all media state and
 * associated operations.
 */
public class PlayerManagerService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

	private static final Logger		L								= Logger.getLogger(PlayerManagerService.class);

	private static final boolean	LOG								= false;

	private static final int		PLAYER_ERROR_ONLY				= 0;
	private static final int		PLAYER_ERROR_AND_TRYINGAGAIN	= 1;

	@Inject transient BaseMediaManager			mediaManager;
	@Inject transient INetworkManager			networkManager;
	@Inject transient IZenveria					app;
	@Inject transient DrawableManager			drawableManager;

	private volatile MediaPlayer				player;
	private volatile Episode					episode;
	private volatile Episode					lastPlayedEpisode;
	private volatile MediaEntry					mediaEntry;
	private volatile VideoPlayer				videoPlayer;
	private volatile boolean					isStreaming;
	private volatile int						bufferLoadedPercent;
	private volatile PlayAudioThread			playThread;
	private volatile PollingThread				pollingThread;
	private Referrer							referrer;
	private volatile boolean					waitingForConnected;
	private volatile boolean					thereWasAnErrorTheFirstTime;
	private volatile boolean					inCompletionRestart;
	private volatile boolean					isSeeking;
	private final Object						playerLock						= new Object();
	private final Object						pollingThreadLock				= new Object();

	private final MediaButtonIntentReceiver		mediaButtonIntentReceiver		= new MediaButtonIntentReceiver();

	public PlayerManagerService() {
		Zenveria.getComponent().inject(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Zenveria.setPlayerManager(this);
		registerReceiver(onExit, new IntentFilter("com.zenveria.android.intent.Exit"));
		registerReceiver(onConnectivityChange, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		IntentFilter f = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		f.setPriority(55000/* IntentFilter.SYSTEM_HIGH_PRIORITY */);
		registerReceiver(mediaButtonIntentReceiver, f);
		// a phone call pauses the playback, which resumes when the call ends
		PhoneStateListenerRegistrator.getInstance().register();
		// This clears any foreground state or notification left by an earlier instance of the
		// service.
		turnOffForeground();
	}

	public Episode getLastPlayedEpisode() {
		return lastPlayedEpisode;
	}

	public void setVideoPlayer(VideoPlayer player) {
		this.videoPlayer = player;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mediaButtonIntentReceiver);
		// The global reference is cleared before the player is released, so other code stops
		// reaching this instance while it shuts down.
		Zenveria.setPlayerManager(null);
		releasePlayer(false);
		synchronized (pollingThreadLock) {
			if (pollingThread != null) {
				pollingThread.stopThread();
				pollingThread = null;
			}
		}
		turnOffForeground();
		unregisterReceiver(onExit);
		unregisterReceiver(onConnectivityChange);
		super.onDestroy();
	}

	protected BroadcastReceiver	onExit				= new BroadcastReceiver() {
														@Override
														public void onReceive(Context context, Intent intent) {
															stopSelf();
														}
													};

	protected BroadcastReceiver	onConnectivityChange	= new BroadcastReceiver() {
														@Override
														public void onReceive(Context context, Intent intent) {
															NetworkInfo ni = (NetworkInfo) intent.getParcelableExtra(
																	ConnectivityManager.EXTRA_NETWORK_INFO);
															if (ni != null) {
																NetworkInfo.State state = ni.getState();
																// A connection is the signal to resume a stream that
																// stopped while offline (set in onCompletion).
																if (waitingForConnected && state == NetworkInfo.State.CONNECTED) {
																	waitingForConnected = false;
																	play();
																}
															}
														}
													};

	public class ZenveriaMediaPlayerControl implements MediaController.MediaPlayerControl {

		@Override
		public int getBufferPercentage() {
			int bp = 100;
			// A local entry that has finished downloading reports 100. Streams use the buffering
			// percentage from MediaPlayer instead.
			if (!isStreaming && mediaEntry != null) {
				if (!mediaEntry.isStatusEqual(MediaEntry.DownloadStatus.SUCCEEDED)) {
					// We aren't fully downloaded but let's see about tracking our downloadProgress
					if (mediaEntry.getContentLength() > 0) {
						bp = (int) ((mediaEntry.getBytesDownloaded() * 100) / mediaEntry.getContentLength());
					} else {
						bp = 0;
					}
				}
			} else {
				// A buffering report of 99 is shown as full.
				if (bufferLoadedPercent == 99) {
					bp = 100;
				} else {
					bp = bufferLoadedPercent;
				}
			}
			return bp;
		}

		@Override
		public int getCurrentPosition() {
			try {
				MediaPlayer mp = player;
				if (mp != null) {
					return mp.getCurrentPosition();
				}
			} catch (IllegalStateException e) {}
			// 0 is returned when there is no player or it is in a state where the position cannot
			// be read.
			return 0;
		}

		@Override
		public int getDuration() {
			try {
				MediaPlayer mp = player;
				if (mp != null) {
					return mp.getDuration();
				}
			} catch (IllegalStateException e) {
				L.e(e);
			}
			return 0;
		}

		@Override
		public boolean isPlaying() {
			return isPlayerPlaying();
		}

		@Override
		public void pause() {
			PlayerManagerService.this.pause();
		}

		@Override
		public void seekTo(int pos) {
			PlayerManagerService.this.seekTo(pos);
		}

		@Override
		public void start() {
			PlayerManagerService.this.resume();

		}

		@Override
		public String getTitle() {
			Episode current = episode;
			return current == null ? null : current.getTitle();
		}

		@Override
		public void showInfo() {
			PlayerManagerService.this.sendBroadcast(Zenveria.INTENT_SHOW_INFORMATION_FOR_EPISODE);
		}

		@Override
		public boolean isSeeking() {
			return PlayerManagerService.this.isSeeking;
		}
	}

	/**
	 * @return true if the episode is loaded in the player.
	 */
	public boolean isEpisodeLoaded() {
		return episode != null;
	}

	/**
	 * This function will return if the player is playing in the backround or not. Use it to know if you should display
	 * the start or stop button.
	 */
	public boolean isPlayerPlaying() {
		boolean isPlaying = false;
		try {
			// The video player takes precedence over the audio player when both are set.
			if (videoPlayer != null && videoPlayer.isPlaying()) {
				isPlaying = true;
			} else if (player != null && player.isPlaying()) {
				isPlaying = true;
			}
		} catch (IllegalStateException e) {}
		return isPlaying;
	}

	/**
	 * This function will return if the player is in the middle of loading the encoding to allow it to be played
	 */
	public boolean isPlayerLoading() {
		boolean isLoading = false;
		try {
			isLoading = playThread != null && !playThread.isCanceled && playThread.isAlive();
		} catch (IllegalStateException e) {}
		return isLoading;
	}

	/**
	 * Use this function to get the episode when the player is loading it.
	 */
	public Episode getLoadingEpisode() {
		// While a load is running, its episode is returned even though episode still holds the
		// previous one.
		if (isPlayerLoading()) {
			return playThread.getEpisode();
		} else {
			return this.episode;
		}
	}

	/**
	 * This function returns whether or not the player is using a stream for playing media/video.
	 */
	public boolean isStreaming() {
		return isStreaming;
	}

	/**
	 * This will return the loaded Episode is the player. Returns null if there is none loaded.
	 */
	public Episode getLoadedEpisode() {
		return episode;
	}

	public void setNowPlaying(Episode episode) {
		this.episode = episode;
	}

	public void setReferrer(Referrer referrer) {
		this.referrer = referrer;
	}

	/**
	 * Thsi function will resume the player based on the bookmark of the previously loaded episode. Use it to resume
	 * after a pause.
	 */
	public void resume() {
		// Video takes precedence, as in isPlayerPlaying.
		if (videoPlayer != null) {
			videoPlayer.setPlayWhenReady(true);
		} else if (player != null) {
			player.start();
		} else {
			L.e("PlayerManager.resume: failed");
		}
	}

	/**
	 * Use this function to play the current "now playing" episode
	 */
	public void play() {
		play(episode, false, false, false, false, null);
	}

	/**
	 * Use this to play a particular episode and get automatic video playback. If the episode is video, this will auto
	 * transfer the playback to the video player.
	 * @param wantedEpisode
	 *            The episode you want to play.
	 * @param activity
	 *            The activity you are calling from so it knows which activity to send the user to play video from.
	 * @param isAutoPlay
	 *            Use true to play directly in fullscreen.
	 */
	public void play(Episode wantedEpisode, ZenveriaActivity activity, boolean isAutoPlay) {
		play(wantedEpisode, false, false, false, isAutoPlay, activity);
	}

	/**
	 * Use this function to play an episode from the forced beginning
	 * @param wantedEpisode
	 *            the episode to play from the beginning
	 */
	public void playFromBeginning(Episode wantedEpisode, ZenveriaActivity activity) {
		if (wantedEpisode != null && wantedEpisode.isAccessible()) {
			MediaEntry mediaEntry = mediaManager.getEpisodeMediaEntry(wantedEpisode);
			if (mediaEntry != null) {
				// Zeroing the bookmark makes the load thread seek to 0.
				mediaEntry.setBookmark(0);
			}
			play(wantedEpisode, false, false, true, false, activity);
		}
	}

	/**
	 * Main function to play audio from our player. Video episodes are handed over to the given activity.
	 * @param wantedEpisode
	 *            this is the episode to play.
	 * @param restart
	 *            resume with the already loaded player instead of loading the episode again.
	 * @param pause
	 *            this will initialize the episode in the player without starting playback.
	 * @param activity
	 *            the ZenveriaActivity we are playing the video from. This will auto send it to the video player if it is
	 *            a video.
	 * @param isAutoPlay
	 *            if this is a video, should it start in the full screen and playing?
	 */
	public void play(Episode wantedEpisode, boolean restart, boolean pause, boolean fromBeginning, boolean isAutoPlay,
			ZenveriaActivity activity) {
		if (wantedEpisode == null) {
			return;
		}

		// This broadcast asks the system music service to pause before this player starts.
		stopSysPlaybackServiceHack();

		// save our last played episode
		lastPlayedEpisode = wantedEpisode;
		// check to see if its the same content or not, if it is, let's see if
		// restart is true or false
		Episode loadedEpisode = episode;
		MediaPlayer loadedPlayer = player;
		// A paused player that already holds the same episode is reused rather than reloaded.
		// "Same" means the same object, or equal slug, content source slug and user.
		if (loadedEpisode != null
				&& (wantedEpisode == loadedEpisode || (TextUtils.equals(wantedEpisode.slug, loadedEpisode.slug) && TextUtils.equals(
						wantedEpisode.contentSourceSlug, loadedEpisode.contentSourceSlug) && TextUtils.equals(
						wantedEpisode.getUser(), loadedEpisode.getUser()))) && loadedPlayer != null && !loadedPlayer.isPlaying()) {
			restart = true;
		}
		if (wantedEpisode.isAudio()) {
			// TODO figure out a better way to handle this
			if (playThread == null || !playThread.isAlive() || playThread.isCanceled
					|| !playThread.getEpisode().equals(wantedEpisode)) {
				if ((playThread == null || !playThread.getEpisode().equals(wantedEpisode)) && playThread != null) {
					playThread.cancel();
				}
				playThread = new PlayAudioThread(wantedEpisode, restart, pause, referrer);
				playThread.start();
			}
		} else {
			// If a video was playing we should cancel any player action
			cancel();
			if (activity != null) {
				activity.startVideo(wantedEpisode, pause, fromBeginning, isAutoPlay);
			}
		}
	}

	private class PlayAudioThread extends Thread {

		final Episode		episode;
		final boolean		shouldResume;
		final boolean		pauseAfterInit;
		final Referrer		referrer;
		private boolean		isCanceled;

		public PlayAudioThread(Episode episode, boolean shouldResume, boolean pauseAfterInit, Referrer referrer) {
			super("PlayAudioThread");
			this.episode = episode;
			this.shouldResume = shouldResume;
			this.pauseAfterInit = pauseAfterInit;
			this.referrer = referrer;
		}

		public Episode getEpisode() {
			return episode;
		}

		public void cancel() {
			isCanceled = true;
			L.d("PlayerManager.PlayAudioThread: CANCELED! slug=%s", episode.slug);
		}

		@Override
		public void run() {
			if (episode == null) {
				return;
			}

			// The shared intent is changed in place, so the extra holds the most recently loaded
			// episode.
			Zenveria.INTENT_ONPLAY_START.putExtra("episode", episode);
			sendBroadcast(Zenveria.INTENT_ONPLAY_START);

			try {
				// Important: this can't be called from the UI thread or all hell breaks loose
				MediaEntry media = mediaManager.getEpisodeMediaEntry(episode, true);
				// The old player is stopped only when not resuming. A resume keeps the existing
				// player and its position.
				if (player != null && !shouldResume) {
					synchronousStop(false, false);
					L.d("PlayerManager.play: stop complete");
				}
				PlayerManagerService.this.episode = episode;
				PlayerManagerService.this.mediaEntry = media;

				// Cancel checkpoints sit between the slow steps. Before a player exists, returning
				// is enough. After one exists (see 527), it must also be released so a cancelled
				// load leaves no player behind.
				if (isCanceled) {
					return;
				}

				L.d("PlayerManager.play: shouldResume=%b player=%s",
						new Object[] { shouldResume, player });
				Uri uri = null;
				// The source is chosen only for a fresh load. A resume with a live player skips
				// straight to the seek and start below.
				if (!shouldResume || player == null) {
					isStreaming = !media.isDownloaded();
					// The entry is streamed whenever it is not fully downloaded.
					if (isStreaming) {
						String url = null;
						try {
							url = networkManager.getContentBestUrl(ItemId.of(episode), false).getUrl();
						} catch (IOException e) {
							L.w(e);
						} catch (AuthenticationException e) {
							L.w(e);
						} catch (NoBindingException e) {
							L.w(e);
						}
						// On mobile connections, a stop-updates broadcast is sent and the visible
						// drawable is cleared before streaming.
						switch (NetworkManager.getNetworkConnectionType()) {
							case MOBILE:
							case MOBILE_3G:
								sendBroadcast(Zenveria.INTENT_ONSTREAM_STOP_UPDATES);
								drawableManager.setCurrentlyVisible(null);
								break;
						}
						uri = url == null ? null : Uri.parse(url);

					} else {

						MediaStore store = app.getMediaStore(media.getStoreType());
						MediaStore.MediaStoreItem mediaStoreItem = store.getMediaStoreItem(media.getItemId());
						if (mediaStoreItem != null) {
							// Stores with file access get a content URI. Others are served through
							// a local streaming session.
							if (store.supportsFileAccess()) {
								uri = ZenveriaFileProvider.getUri(PlayerManagerService.this, mediaStoreItem.getFile());

							} else {
								// Set up local streaming server that will serve the streaming locally
								uri = Uri.parse(app.getStreamingServer().createMediaSession(mediaStoreItem).getLocalUrl());
							}
						}
					}
				}

				if (isCanceled) {
					return;
				}
				L.d("PlayerManager.play: player=%s uri=%s", player, uri);
				// Creation happens under playerLock so it cannot interleave with releasePlayer. A
				// player kept for resume is reused, not recreated.
				synchronized (playerLock) {
					if (player == null && uri != null) {
						player = MediaPlayer.create(PlayerManagerService.this, uri);
					}
				}
				MediaPlayer mediaPlayer = player;
				// This is also reached when no URL or store item could be found (uri stays null).
				// It then goes through the IOException retry path.
				if (mediaPlayer == null) {
					throw new IOException("Android could not create the player.");
				}
				mediaPlayer.setOnErrorListener(PlayerManagerService.this);
				mediaPlayer.setOnCompletionListener(PlayerManagerService.this);
				mediaPlayer.setOnBufferingUpdateListener(PlayerManagerService.this);
				mediaPlayer.setOnSeekCompleteListener(PlayerManagerService.this);

				if (isCanceled) {
					releasePlayer(false);
					return;
				}

				// if the customer has finished listening to this song before, start over. This is a bit
				// of a hack, but could be fixed with a larger redesign of the "controls" part of the
				// UI, as it may actually be intuitive to start over if the episode was finished before.
				if (MediaEntry.ExperiencedStatus.FULL.equals(media.getExperiencedStatus())) {
					media.setBookmark(0);
				}
				mediaPlayer.seekTo((int) media.getBookmark());

				if (isCanceled) {
					releasePlayer(false);
					return;
				}

				if (!pauseAfterInit) {
					mediaPlayer.start();
				}

				if (isCanceled) {
					releasePlayer(false);
					return;
				}

				notifyPlayerStarted();

				// Only now that the player has definitely started (or it's paused after initialized) should the polling
				// thread that sends periodic playback actions and saves playback progress to the DB be started
				synchronized (pollingThreadLock) {
					if (pollingThread != null) {
						pollingThread.stopThread();
					}
					pollingThread = new PollingThread(episode, referrer);
					pollingThread.start();
				}

				// Hooray! This indicates to the system that we've (hopefully)
				// successfully queued our episode
				// for playback, even if it's buffering.
				thereWasAnErrorTheFirstTime = false;

			} catch (IllegalArgumentException e) {
				// Android sometimes throws this exception.
				L.e("PlayerManager.play: IllegalArgumentException: ", e);
				onError("Unknown error.");
				playErrorSound(PLAYER_ERROR_ONLY);

			} catch (IOException e) {
				// Android doesn't allow you to access the file system before it has been
				// mounted. That's why we need to give a chance for
				// retrying... Once we can be sure it's mounted, we can move
				// forward with calling onError.
				L.e("PlayerManager.play: IOException: ", e);
				// An IOException gets one retry after 3 s. run() is called again on this same
				// thread, so the start broadcast and all cancel checks repeat. The flag is cleared
				// once a load succeeds, so a later failure gets its own retry.
				if (thereWasAnErrorTheFirstTime) {
					L.e("  Second time failed, calling onError");
					thereWasAnErrorTheFirstTime = false;
					onError(e.getMessage());
					playErrorSound(PLAYER_ERROR_ONLY);
				} else {
					thereWasAnErrorTheFirstTime = true;
					L.e("  First time failed, trying again.");
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e1) {}
					run();
				}
			}

			sendBroadcast(Zenveria.INTENT_ONPLAY_END);
		}

		private void notifyPlayerStarted() {

			// A notification and foreground state are set only when playback actually starts. A
			// paused init stays in the background.
			if (!pauseAfterInit) {
				// Create Notification and set as foreground
				Intent intent = IntentHelper.createIntent(PlayerManagerService.this,
						EpisodeShowActivity.class, episode.contentSourceSlug, episode.slug, episode.getUser(), null);
				PendingIntent pending = PendingIntent.getActivity(PlayerManagerService.this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notification = new NotificationCompat.Builder(PlayerManagerService.this, "mediaPlayerChannel")
						.setSmallIcon(R.drawable.notification_player)
						.setTicker("Playing " + episode.getTitle())
						.setWhen(System.currentTimeMillis())
						.setContentTitle(episode.getTitle())
						.setContentText(Zenveria.EMAIL_SUBJECT)
						.setContentIntent(pending)
						.build();

				notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
				turnOnForeground(notification);
			}

			Zenveria.INTENT_ONPLAYER_STARTED.putExtra("slug", episode.slug);
			Zenveria.INTENT_ONPLAYER_STARTED.putExtra("title", episode.getTitle());
			sendBroadcast(Zenveria.INTENT_ONPLAYER_STARTED);
		}
	}

	private void stopSysPlaybackServiceHack() {
		// This is another HACK to get the system to send notification that we are stopping the sys music services
		final Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		sendBroadcast(i);
	}

	public void pause() {
		if (videoPlayer != null) {
			videoPlayer.pause();
		} else if (player != null) {
			player.pause();
		} else {
			L.e("PlayerManager.pause: failed");
		}
	}

	/**
	 * @return the current position of the audio player, or -1 if it is not available
	 */
	public int getPlayerPosition() {
		try {
			MediaPlayer mp = player;
			if (mp != null) {
				return mp.getCurrentPosition();
			}
		} catch (Exception e) {}
		// -1 means there is no player, or it could not report a position.
		return -1;
	}

	private class PollingThread extends CustomThread {
		private final Episode	episode;
		private final Referrer	referrer;

		public PollingThread(Episode episode, Referrer referrer) {
			super("PollingThread");
			this.episode = episode;
			this.referrer = referrer;
		}

		@Override
		protected void perform() throws InterruptedException {
			// The first pass posts a "play" action at once. After that it loops once a second. The
			// in-memory bookmark is updated whenever the position is past 0, and every 30 s or
			// more a "playing" action is posted and the entry is saved.
			MediaPlayer player = PlayerManagerService.this.player;
			if (player == null) {
				return;
			}
			int actualPosition = player.getCurrentPosition();
			int duration = player.getDuration();
			postPlaybackAction(episode.slug, episode.contentSourceSlug, episode.getUser(), "audio",
					"play", PlayerManagerService.this.mediaEntry.getDownloadedUrl(), actualPosition, duration,
					referrer);

			long lastBookmarkTick = System.currentTimeMillis();
			isRun = true;
			while (isRun && player != null) {
				try {

					actualPosition = player.getCurrentPosition();
					duration = player.getDuration();

					if (actualPosition > 0) {
						mediaEntry.setDuration(duration);
						mediaEntry.setBookmark(actualPosition);
					}

					// update bookmark and send the "playback in progress" action
					// only every 30 seconds or so
					if ((System.currentTimeMillis() - lastBookmarkTick) > 30000) {
						lastBookmarkTick = System.currentTimeMillis();
						postPlaybackAction(episode.slug, episode.contentSourceSlug, episode.getUser(), "audio",
								"playing", PlayerManagerService.this.mediaEntry.getDownloadedUrl(),
								actualPosition, duration, referrer);
						mediaEntry.saveToDatabase();
					}

				} catch (IllegalStateException e) {}

				waitFor(1000);
				// The field is read again each second, so the loop ends once releasePlayer sets it
				// to null.
				player = PlayerManagerService.this.player;
			}
		}
	}

	/**
	 * Stops the player if it is currently running.
	 */
	public void stop() {
		Zenveria.getUiTimer().schedule(new TimerTask() {
			@Override
			public void run() {
				synchronousStop(false, false);
				if (videoPlayer != null) {
					videoPlayer.setPlayWhenReady(false);
				}
			}
		}, 0);
	}

	/**
	 * Stops the player immediately and resets the episode too.
	 */
	public void cancel() {
		Zenveria.getUiTimer().schedule(new TimerTask() {
			@Override
			public void run() {
				synchronousStop(false, false);
				if (videoPlayer != null) {
					videoPlayer.setPlayWhenReady(false);
				}
				episode = null;
			}
		}, 0);
	}

	/**
	 * Polling is stopped before the final bookmark is read and posted, so the polling thread
	 * cannot overwrite it afterward. The action is "end" for a completed episode and "stop"
	 * otherwise.
	 */
	private void synchronousStop(boolean pause, boolean isComplete) {
		L.d("PlayerManager.synchronousStop: start, shouldPause=%b isComplete=%b", pause, isComplete);
		if (player != null) {
			synchronized (pollingThreadLock) {
				if (pollingThread != null) {
					pollingThread.stopThread();
					pollingThread = null;
				}
			}
			if (mediaEntry != null) {
				try {
					int bookmark = (int) mediaEntry.getBookmark();
					int duration = (int) mediaEntry.getDuration();
					L.d("PlayerManager.synchronousStop: bookmark=%d", bookmark);

					postPlaybackAction(mediaEntry.slug, mediaEntry.contentSourceSlug, mediaEntry.user, "audio",
							isComplete ? "end" : "stop", mediaEntry.getDownloadedUrl(),
							bookmark, duration, referrer);
				} catch (IllegalStateException e) {
					Episode current = episode;
					L.e("PlayerManager.stop: error on setting bookmark " + " slug="
							+ (current != null ? current.slug : "[null]"), e);
				}
				mediaEntry.saveToDatabase();
			}
			try {
				if (pause) {
					videoPlayer.pause();
				} else {
					releasePlayer(true);
				}
			} catch (IllegalStateException e) {}
			turnOffForeground();

			// send alert to any listeners that play has been stopped.
			Episode current = episode;
			// episode may already have been cleared (playNextOrStop runs before a scheduled stop),
			// so the slug falls back to the media entry.
			Zenveria.INTENT_ONPLAYER_STOPPED.putExtra("slug", current != null ? current.slug
					: mediaEntry == null ? "" : mediaEntry.slug);
			sendBroadcast(Zenveria.INTENT_ONPLAYER_STOPPED);

		} else if (playThread != null) {
			playThread.cancel();
		}
	}

	/**
	 * This function will move the main tracker.
	 */
	public void seekTo(final int seekToTime) {

		MediaPlayer mp = player;
		if (mp == null) {
			return;
		}

		isSeeking = true;
		int currentPosition = mp.getCurrentPosition();
		int duration = mp.getDuration();
		// A negative diff means seeking backward, which posts "seekstart". Zero or forward posts
		// "seekend".
		int diff = seekToTime - currentPosition;

		postPlaybackAction(diff < 0 ? "seekstart" : "seekend");

		// Streams always seek. A local file seeks unless the target is 10 ms or less from the end.
		// For example, with duration 600000, a seek to 599995 ends the episode instead.
		if (isStreaming || duration - seekToTime > 10) {

			// seek to the new time on a background thread. we will get a callback when it completes
			Zenveria.getUiTimer().schedule(new TimerTask() {
				@Override
				public void run() {
					synchronousSeekTo(seekToTime);
				}
			}, 0);

		} else {

			// seeking to the very end of a local file ends playback of the current episode.
			isSeeking = false;
			Zenveria.getUiTimer().schedule(new TimerTask() {
				@Override
				public void run() {
					synchronousStop(false, true);
				}
			}, 0);
			// This runs at once, while the stop is queued on the timer, so episode is already null
			// when the stop runs.
			playNextOrStop(false, null);
		}
	}

	protected void synchronousSeekTo(int seekToTime) {
		try {
			MediaPlayer mp = player;
			if (mp != null) {
				mp.seekTo(seekToTime);
			}
		} catch (IllegalStateException e) {
			Episode current = episode;
			L.e("PlayerManager.synchronousSeekTo: " + " slug="
					+ (current != null ? current.slug : "[null]"), e);
		}
	}

	/**
	 * This will get the next video to the current playing video. This can get the filtered video next set.
	 */
	public Episode getNextEpisode(boolean stopAtLastOffline) {
		return new MediaUtils().getNextEpisode(episode, stopAtLastOffline);
	}

	public Episode getPrevEpisode() {
		return new MediaUtils().getPrevEpisode(episode);
	}

	private void postPlaybackAction(final String slug, final String csSlug, final String user,
			final String type, final String action, final String source, final int position, final int duration, final Referrer referrer) {
		// Actions go through the network timer with a 100 ms delay, so callers never block on the
		// network.
		Zenveria.getNetworkTimer().schedule(new TimerTask() {
			@Override
			public void run() {
				networkManager.postAction(
						(ItemId.make(slug, csSlug, user)),
						type, action, source, position, duration, referrer);
			}
		}, 100);
	}

	private void postPlaybackAction(final String actionSlug) {
		final Episode currentEpisode = this.episode;
		if (currentEpisode == null) {
			return;
		}
		// this needs to run on a background thread or Android's network
		// library gets mad.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				int duration = -1;
				int position = -1;
				if (player != null) {
					try {
						position = player.getCurrentPosition();
					} catch (Exception e) {}

					try {
						duration = player.getDuration();
					} catch (Exception e) {}

				}

				postPlaybackAction(currentEpisode.slug, currentEpisode.contentSourceSlug,
						currentEpisode.getUser(), currentEpisode.isAudio() ? "audio" : "video",
						actionSlug, currentEpisode.getBestUrl(false), position, duration, referrer);
				return null;
			}
		}.execute();
	}

	public void onError(String message) {
		Episode episode = this.episode;
		L.e("PlayerManager.onError, slug=" + (episode != null ? episode.slug : "[null]")
				+ " message=" + message);
		postPlaybackAction("error");

		// Halt our polling thread
		synchronized (pollingThreadLock) {
			if (pollingThread != null) {
				pollingThread.stopThread();
				pollingThread = null;
			}
		}

		if (episode != null) {
			Zenveria.INTENT_ONPLAYER_ERROR.putExtra("slug", episode.slug);
			Zenveria.INTENT_ONPLAYER_ERROR.putExtra("title", episode.getTitle());
		}
		Zenveria.INTENT_ONPLAYER_ERROR.putExtra("error", message);
		sendBroadcast(Zenveria.INTENT_ONPLAYER_ERROR);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// TODO: Proper error handling.
		onError("Android player encountered an error: " + what + " " + extra);

		// Don't call our OnCompletionListener modified method.
		// This gets rid of the awful endless streaming bug.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		// Guards against re-entry. synchronousStop and the restart path below can run while a
		// completion is still being handled, and a second pass would stop or restart twice.
		if (inCompletionRestart) {
			return;
		}
		inCompletionRestart = true;
		int position = -1;
		int duration = 0;
		try {
			position = mp.getCurrentPosition();
			duration = mp.getDuration();
		} catch (IllegalStateException e) {}

		// MediaPlayer can report 0 or a negative duration once playback has ended, so the stored
		// duration is used instead.
		if (duration <= 0) {
			duration = (int) mediaEntry.getDuration();
		}

		// Defensive programming
		if (position > 0 && position < duration - 5000) {
			// the music stopped prematurely somehow.
			synchronousStop(false, false);
			if (isStreaming) {
				playErrorSound(PLAYER_ERROR_AND_TRYINGAGAIN);
				// When online, the stream is retried after 3 s. Otherwise the retry waits until
				// onConnectivityChange sees CONNECTED.
				if (!app.isOffline()) {
					Zenveria.getUiTimer().schedule(new TimerTask() {
						@Override
						public void run() {
							play();
						}
					}, 3000);
				} else {
					waitingForConnected = true;
				}
			} else {
				// This doesn't get called with the intent's dataUri getting set, resulting in a null
				// pointer exception
				sendBroadcast(Zenveria.INTENT_DELETE_BAD_FILE);
			}

		} else {
			synchronousStop(false, true);
			// success
			playbackFinished(episode, null);
		}
		inCompletionRestart = false;
	}

	public void playbackFinished(Episode playedEpisode, Activity activity) {
		MediaEntry mediaEntry = playedEpisode == null ? null : mediaManager.getEpisodeMediaEntry(playedEpisode);
		if (mediaEntry != null) {
			mediaEntry.notifyPlaybackFinished();
		}
		playNextOrStop(true, activity);
	}

	protected void playNextOrStop(boolean finished, Activity activity) {
		// The loaded episode is cleared whether or not playback finished. Only a finished run
		// drops foreground and notifies the activity.
		episode = null;
		if (finished) {
			turnOffForeground();
			if (activity != null && activity instanceof PlaybackActionListener) {
				((PlaybackActionListener) activity).playbackFinished();
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		this.bufferLoadedPercent = percent;
	}

	public void playErrorSound(final int whatToPlay) {
		try {
			// The "trying again" clip starts only after the error clip completes. Each clip resets
			// and releases itself when done.
			final MediaPlayer errorSound = MediaPlayer.create(this, R.raw.error);
			errorSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					errorSound.reset();
					errorSound.release();

					if (whatToPlay == PLAYER_ERROR_AND_TRYINGAGAIN) {
						try {
							final MediaPlayer tryAgainSound = MediaPlayer.create(PlayerManagerService.this, R.raw.tryingagain);
							tryAgainSound
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mpTry) {
											mpTry.reset();
											mpTry.release();
										}
									});
							tryAgainSound.start();
						} catch (Exception e) {
							L.e("PlayerManager.playErrorSound (inner):" + e);
						}
					}
				}
			});
			errorSound.start();
		} catch (Exception e) {
			L.e("PlayerManager.playErrorSound:" + e);
		}
	}

	public void turnOnForeground(Notification notification) {
		try {
			// startForeground is looked up by reflection. If it is unavailable, the notification
			// is posted directly under the same id, so turnOffForeground can cancel it either way.
			Method m = Service.class.getMethod("startForeground", int.class, Notification.class);
			Object[] args = new Object[] { 2349893, notification };
			m.invoke(this, args);
		} catch (Exception e) {
			// the old pre-foreground API is used to keep our notification in the notification bar
			Zenveria.getNotificationManager().notify(2349893, notification);
		}
	}

	public void turnOffForeground() {
		try {
			// The fallback cancels the same id used by turnOnForeground.
			Method m = Service.class.getMethod("stopForeground", boolean.class);
			Object[] stopForegroundArgs = new Object[] { true };
			m.invoke(this, stopForegroundArgs);
		} catch (Exception e) {
			// the old pre-foreground API is used to hide to keep our notification OUT of the notification bar
			Zenveria.getNotificationManager().cancel(2349893);
		}
	}

	/**
	 * This is for debugging only
	 */
	@Override
	protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
		super.dump(fd, writer, args);
	}

	/**
	 * @return true if the player has already been initialized
	 */
	public boolean isPlayerInitialized() {
		return player != null;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		isSeeking = false;
	}

	/**
	 * The reference is cleared under playerLock together with release, so nothing can pick up a
	 * released player. The stop() call happens only when the caller asks for it.
	 */
	protected void releasePlayer(boolean stop) {
		synchronized (playerLock) {
			if (player != null) {
				if (stop) {
					player.stop();
				}
				player.reset();
				player.release();
				player = null;
			}
		}
	}

}
