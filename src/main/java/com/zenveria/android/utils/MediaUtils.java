/*
 * Answers download and playback questions about episodes and channels, and steps between episodes.
 * An element's download state comes from the media manager's entry and is mapped to a
 * DownloadState by the static getDownloadState; on the main thread that lookup runs on the shared
 * thread pool with a one-second limit. Channel-wide checks walk a ChannelsTreeModel node and its
 * subchannels recursively, calling the per-element lookup for each element. Next and previous
 * episodes are read from database cursors.
 */
package com.zenveria.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.DownloadState;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.pieces.AbstractConsumableElement;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.ui.activity.ChannelActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

import net.sqlcipher.Cursor;

public class MediaUtils {
    private static final Logger L = Logger.getLogger(MediaUtils.class);

    @Inject transient BaseMediaManager mediaManager;
    @Inject IDatabaseManager databaseManager;
    @Inject IZenveria app;
    @Inject ChannelsManager channelManager;

    /**
     * Fills the four injected fields through the application component, so Zenveria's component
     * must be set up before any instance is built.
     */
    public MediaUtils() {
        Zenveria.getComponent().inject(this);
    }

    /**
     * Off the main thread the lookup runs inline; on the main thread it is handed to the pool and
     * awaited for at most one second. A timeout, a failure inside the lookup or an interrupt is
     * logged and reported as NOT_DOWNLOADED, and the submitted task is not cancelled.
     */
    public DownloadState getDownloadState(final AbstractConsumableElement element) {
        if (!app.isRunningOnMainThread()) {
            return getDownloadState(mediaManager.getEpisodeMediaEntry(element));
        }

        Future<MediaEntry> futureTask = Zenveria.getThreadPoolExecutor().submit(new Callable<MediaEntry>() {
            @Override
            public MediaEntry call() {
                return mediaManager.getEpisodeMediaEntry(element);
            }
        });

        try {
            return getDownloadState(futureTask.get(1, TimeUnit.SECONDS));
        } catch (TimeoutException e) {
            L.e(e);
        } catch (ExecutionException e) {
            L.e(e);
        } catch (InterruptedException e) {
            L.e(e);
        }

        return DownloadState.NOT_DOWNLOADED;
    }

    /**
     * Looks up the tree for the channel's context and delegates; if no node is found for the
     * channel's slug the result is false.
     */
    public boolean isInDownloader(Channel channel) {
        ChannelsTreeModel channelsTreeModel = channelManager.getChannelsTreeModel(channel.getChannelId().getContextId());
        return isInDownloader(channel, channelsTreeModel);
    }

    public boolean isInDownloader(Channel channel, ChannelsTreeModel channelsTreeModel) {
        return isInDownloader(channelsTreeModel.findChannelNode(channel.slug));
    }

    /**
     * True only when every consumable element in this node and in every subchannel below it has a
     * state other than NOT_DOWNLOADED; other element kinds are ignored. A null node or null
     * element list gives false, while an empty element list with no subchannels gives true. It
     * stops at the first NOT_DOWNLOADED element, but on the main thread each element checked may
     * wait up to one second.
     */
    public boolean isInDownloader(ChannelsTreeModel.ChannelNode channelNode) {
        if (channelNode == null || channelNode.getElements() == null)
            return false;

        for (AbstractElement element : channelNode.getElements()) {
            if (element instanceof AbstractConsumableElement) {
                AbstractConsumableElement consumableElement = (AbstractConsumableElement) element;
                if (getDownloadState(consumableElement) == DownloadState.NOT_DOWNLOADED) {
                    return false;
                }
            }
        }

        for (ChannelsTreeModel.ChannelNode subchannel : channelNode.getSubchannels()) {
            if (!isInDownloader(subchannel)) {
                return false;
            }
        }

        return true;
    }

    public boolean hasItemsInDownloader(Channel channel) {
        ChannelsTreeModel channelsTreeModel = channelManager.getChannelsTreeModel(channel.getChannelId().getContextId());
        return hasItemsInDownloader(channel, channelsTreeModel);
    }

    public boolean hasItemsInDownloader(Channel channel, ChannelsTreeModel channelsTreeModel) {
        return hasItemsInDownloader(channelsTreeModel.findChannelNode(channel.slug));
    }

    /**
     * Counterpart of isInDownloader: true as soon as any consumable element in the node or a
     * subchannel has a state other than NOT_DOWNLOADED, so QUEUED, FAILED or WAITING_WIFI all
     * count; false for a null node or null element list.
     */
    public boolean hasItemsInDownloader(ChannelsTreeModel.ChannelNode channelNode) {
        if (channelNode == null || channelNode.getElements() == null)
            return false;

        for (AbstractElement element : channelNode.getElements()) {
            if (element instanceof AbstractConsumableElement) {
                AbstractConsumableElement consumableElement = (AbstractConsumableElement) element;
                if (getDownloadState(consumableElement) != DownloadState.NOT_DOWNLOADED) {
                    return true;
                }
            }
        }

        for (ChannelsTreeModel.ChannelNode subchannel : channelNode.getSubchannels()) {
            if (hasItemsInDownloader(subchannel)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Status stays UNKNOWN unless the entry exists and has a non-empty downloaded URL, so an entry
     * reporting LOADING with an empty URL maps to NOT_DOWNLOADED.
     */
    public static DownloadState getDownloadState(MediaEntry mediaEntry) {
        MediaEntry.DownloadStatus status = MediaEntry.DownloadStatus.UNKNOWN;

        if (mediaEntry != null && !TextUtils.isEmpty(mediaEntry.getDownloadedUrl())) {
            status = mediaEntry.getDownloadStatus();
        }
        // While external storage is not ready every entry reads as NOT_DOWNLOADED, whatever its
        // status; UNKNOWN and unlisted statuses also fall to NOT_DOWNLOADED below.
        if (Zenveria.isExternalStorageReady) {
            switch (status) {
                case REQUESTING:
                    return DownloadState.QUEUED;
                case LOADING:
                    return DownloadState.DOWNLOADING;
                case WAITING_FOR_WIFI:
                    return DownloadState.WAITING_WIFI;
                case FAILED:
                case NO_SPACE:
                case UNAUTHENTICATED:
                    return DownloadState.FAILED;
                case SUCCEEDED:
                    return DownloadState.DOWNLOADED;
                default:
                    return DownloadState.NOT_DOWNLOADED;
            }
        } else {
            return DownloadState.NOT_DOWNLOADED;
        }
    }

    /**
     * Matches the loaded episode by slug, content source and user, then also requires the player
     * to be playing, so a matching episode that is loaded but not playing gives false. The three
     * arguments have equals called on them once an episode is loaded, so they must be non-null.
     */
    public static boolean isPlaying(String slug, String contentSourceSlug, String user) {
        PlayerManagerService playerManager = Zenveria.getPlayerManager(false);
        if (playerManager == null) {
            return false;
        }
        Episode episode = playerManager.getLoadedEpisode();
        return episode != null && slug.equals(episode.slug) && contentSourceSlug.equals(episode.contentSourceSlug) && user.equals(episode.getUser()) && playerManager.isPlayerPlaying();
    }

    /**
     * Falls back to NONE when the element has no media entry.
     */
    public MediaEntry.ExperiencedStatus getExpiriencedStatus(AbstractConsumableElement element) {
        MediaEntry mediaEntry = mediaManager.getEpisodeMediaEntry(element);

        if (mediaEntry != null) {
            return mediaEntry.getExperiencedStatus();
        }

        return MediaEntry.ExperiencedStatus.NONE;
    }

    /**
     * True when the parsed host contains youtube.com and the whole URL lacks the excluded user
     * path; a host such as m.youtube.com matches.
     */
    public static boolean isYouTubeUrl(String url) {
        return Uri.parse(url).getHost().contains("youtube.com") && !url.contains("user/mediaflyinc");
    }

    /**
     * Takes the text after the first "v=" and cuts it at the first '&', so v=abc123&t=10 yields
     * abc123, as does v=abc123 alone.
     */
    public static String getYouTubeVideoId(String videoUrl) {
        String videoId = videoUrl.substring(videoUrl.indexOf("v=") + 2);

        if (videoId.indexOf('&') != -1) {
            videoId = videoId.substring(0, videoId.indexOf('&'));
        }

        return videoId;
    }

    /**
     * Exact string comparison between what Utils.getFileExtension extracts and the type's
     * extension, so case and form must match.
     */
    public boolean isVideoUrlOfType(String url, ContainerType type) {
        String extension = Utils.getFileExtension(url);
        return type.getExtension().equals(extension);
    }

    /**
     * False for a null episode or any non-video document; otherwise checks the URL from
     * getBestUrl(false).
     */
    public boolean isVideoOfType(Episode episode, ContainerType type) {
        return episode != null && episode.getDocType() == DocumentType.VIDEO &&
                isVideoUrlOfType(episode.getBestUrl(false), type);
    }

    /**
     * Builds the title from the channel's path joined with a middle dot divider.
     */
    public static void openChannel(Context context, Channel channel) {
        ChannelPath channelPath = new ChannelPath(channel);
        channelPath.setDivider('\u00b7');
        openChannel(context, channel, channelPath.getChannelPath());
    }

    /**
     * The extra keys CHANNEL_VIEW_HINT and title must match what the receiving side reads.
     */
    public static void openChannel(Context context, Channel channel, String title) {
        Intent intent = ChannelActivity.createIntent(context, channel.getChannelId());
        intent.putExtra("CHANNEL_VIEW_HINT", channel.getListViewHint());
        intent.putExtra("title", title);

        context.startActivity(intent);
    }

    /**
     * Returns the first row of the next-episode query, or with downloadedOnly the first row whose
     * media entry is downloaded; the query receives the negated flag. The found flag matters
     * because episode keeps the last parsed row: with rows A and B, neither downloaded, episode
     * ends as B but null is returned.
     */
    public Episode getNextEpisode(Episode currentEpisode, boolean downloadedOnly) {
        if (currentEpisode == null) {
            return null;
        }

        boolean found = false;
        Cursor cursor = databaseManager.getNextEpisode(currentEpisode, !downloadedOnly);
        Episode episode = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                episode = Episode.parseFromDbCursor(cursor);
                if (downloadedOnly) {
                    if (episode != null) {
                        final MediaEntry mediaEntry = mediaManager.getEpisodeMediaEntry(episode);
                        if (mediaEntry != null && mediaEntry.isDownloaded()) {
                            found = true;
                        }
                    }
                } else {
                    found = true;
                }
                if (found) {
                    break;
                }
            }
            cursor.close();
        }

        if (found) {
            return episode;
        } else {
            return null;
        }
    }

    /**
     * Returns only the first row of the previous-episode query, or null when there is none or the
     * current episode is null; the cursor is closed in finally even if parsing throws.
     */
    public Episode getPrevEpisode(Episode currentEpisode) {
        if (currentEpisode == null) {
            return null;
        }
        Cursor cursor = databaseManager.getPrevEpisode(currentEpisode);
        Episode episode = null;
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    episode = Episode.parseFromDbCursor(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return episode;
    }

    public void refreshEpisodeMedia() {
        mediaManager.refreshEpisodeMedia();
    }
}
