/*
 * Picks the single MediaMode an episode should play, balancing the device's display size against
 * the largest bitrate its connection allows. get builds or takes a Parameters, then sends video
 * either to a database lookup (one candidate per container type) or to a scan of a supplied list,
 * and sends anything else to the audio selection. Video candidates are reduced pairwise by
 * getBetterMediaMode, with MPD preferred outright over HLS and, for broadcasts, over every other
 * streaming type. No state is kept between calls apart from the injected app, which only the
 * device-derived Parameters reads.
 */
package com.zenveria.android.pieces.media;

import android.graphics.Point;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.ConnectionType;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.enums.DeliveryModel;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.network.NetworkManager;

import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class BestMediaMode {
  /**
   * Parameters built from the device read app for the display size, so injection has to happen
   * here before any get call that passes null params.
   */
  public BestMediaMode() {
    Zenveria.getComponent().inject(this);
  }

  @Inject
  transient IZenveria app;

  /**
   * Limits every candidate is scored against; an inner class, so each instance needs an enclosing
   * BestMediaMode, and its package-visible fields are read directly by the static helpers.
   */
  public class Parameters {
    final int displayWidth;
    final int displayHeight;
    final int maxBitrate;

    public Parameters(int displayWidth, int displayHeight, int maxBitrate) {
      this.displayWidth = displayWidth;
      this.displayHeight = displayHeight;
      this.maxBitrate = maxBitrate;
    }

    /**
     * Fills the limits from the device: the current display size, and the max bitrate of the
     * connection type chosen below.
     */
    private Parameters(boolean isCheckDownload) {
      Point sizePoint = app.getDisplaySize();
      this.displayWidth = sizePoint.x;
      this.displayHeight = sizePoint.y;
      ConnectionType connType = getConnectionType(isCheckDownload);
      this.maxBitrate = connType.getMaxBitrate();
    }

    /**
     * When checking downloads the WIFI limit is used no matter what network is active, so download
     * choices do not shrink on a mobile connection.
     */
    private ConnectionType getConnectionType(boolean isCheckDownload) {
      ConnectionType connType;
      if (isCheckDownload) {
        connType = ConnectionType.WIFI;
      } else {
        connType = NetworkManager.getNetworkConnectionType();
      }
      return connType;
    }
  }

  /**
   * A null params is replaced with device-derived limits. For video a null modeList means query
   * the database, while an empty, non-null list yields null. For any other document type a
   * non-empty list is searched directly, otherwise the episode's own audio modes are used.
   */
  public MediaMode get(Episode episode, @Nullable List<MediaMode> modeList, boolean isCheckDownload, @Nullable Parameters params) {
    if(params == null) {
      params = new Parameters(isCheckDownload);
    }

    if (episode.getDocType() == DocumentType.VIDEO) {
      if (modeList == null) {
        return getBestMediaModeFromDatabase(episode, params);
      } else {
        return getBestMediaModeFromList(episode, modeList, params);
      }
    } else {
      if (modeList != null && !modeList.isEmpty()) {
        return MediaMode.getBestAudioMediaMode(modeList);
      }
      return MediaMode.emptyInstance().getBestAudioMediaMode(episode);
    }
  }

  public MediaMode get(Episode episode, @Nullable List<MediaMode> modeList, boolean isCheckDownload) {
    return get(episode, modeList, isCheckDownload, null);
  }

  /**
   * Broadcast episodes take all their broadcast modes through the broadcast rules; other episodes
   * fetch one mode per container type and pass them as MP4, HLS, MPD, which is the order
   * getBestMediaMode folds them in.
   */
  public static MediaMode getBestMediaModeFromDatabase(Episode episode, Parameters params) {
    if (episode.getDeliveryModel() == DeliveryModel.BROADCAST) {
      List<MediaMode> broadcastList = MediaMode.emptyInstance().getBroadcastMediaModes(episode);
      return getBestMediaModeBroadcast(broadcastList, params);
    } else {
      MediaMode mode1 = MediaMode.emptyInstance().getMediaMode(episode, params.displayWidth, params.maxBitrate, ContainerType.HLS);
      return getBestMediaMode(
          params,
          MediaMode.emptyInstance().getMediaMode(episode, params.displayWidth, params.maxBitrate, ContainerType.MP4),
          mode1,
          MediaMode.emptyInstance().getMediaMode(episode, params.displayWidth, params.maxBitrate, ContainerType.MPD));
    }
  }

  /**
   * Same split as the database path, but candidates come only from modeList, each container type
   * first reduced to its own best entry.
   */
  public static MediaMode getBestMediaModeFromList(Episode episode, List<MediaMode> modeList, Parameters params) {
    if (modeList.isEmpty()) {
      return null;
    }

    if (episode.getDeliveryModel() == DeliveryModel.BROADCAST) {
      return getBestMediaModeBroadcast(modeList, params);
    } else {
      MediaMode mode1 = getBestMediaModeForType(ContainerType.HLS, modeList, params);
      return getBestMediaMode(
          params,
          getBestMediaModeForType(ContainerType.MP4, modeList, params),
          mode1,
          getBestMediaModeForType(ContainerType.MPD, modeList, params));
    }
  }

  /**
   * Modes of any type not listed in the switch are skipped, so the result is null when no RTMP,
   * FLV, HLS or MPD mode is present. Once an MPD is held, RTMP/FLV/HLS are ignored and a later MPD
   * is scored against it; an MPD found while a non-MPD is held replaces it without scoring.
   */
  private static MediaMode getBestMediaModeBroadcast(List<MediaMode> modeList, Parameters params) {
    MediaMode resMode = null;
    for (MediaMode mm : modeList) {
      switch (mm.getContainerType()) {
        case RTMP:
        case FLV:
        case HLS:
          if (resMode == null || resMode.getContainerType() != ContainerType.MPD) {
            resMode = getBetterMediaMode(mm, resMode, params);
          }
          break;
        case MPD:
          if (resMode == null || resMode.getContainerType() == ContainerType.MPD) {
            resMode = getBetterMediaMode(mm, resMode, params);
          } else {
            resMode = mm;
          }
          break;
      }
    }
    return resMode;
  }

  /**
   * Keeps only modes of the given type and folds them with the new candidate as first argument;
   * null when none match.
   */
  private static MediaMode getBestMediaModeForType(ContainerType type, List<MediaMode> modeList, Parameters params) {
    MediaMode mm = null;
    for (MediaMode mediaMode : modeList) {
      if (mediaMode.getContainerType() == type) {
        mm = getBetterMediaMode(mediaMode, mm, params);
      }
    }
    return mm;
  }

  /**
   * Folds left from modes[0], so at least one argument is required. Example with MP4, HLS, MPD: if
   * HLS beats MP4 in the first round, the second round is an HLS/MPD pair and MPD wins without
   * scoring; if MP4 wins, MP4 and MPD are scored normally. A null entry never forms a pair and is
   * dropped by getBetterMediaMode.
   */
  private static MediaMode getBestMediaMode(Parameters params, MediaMode... modes) {
    MediaMode BestMediaMode = modes[0];
    for (int i = 1; i != modes.length; i++) {
      MediaMode mpd = null;
      if (BestMediaMode != null && modes[i] != null) {
        mpd = selectMpdFromMpdHlsPair(BestMediaMode, modes[i]);
      }
      if (mpd == null) {
        BestMediaMode = getBetterMediaMode(BestMediaMode, modes[i], params);
      } else {
        BestMediaMode = mpd;
      }
    }
    return BestMediaMode;
  }

  /**
   * Returns the MPD member of an MPD/HLS pair in either order, or null for every other pair so the
   * caller falls back to scoring.
   */
  private static MediaMode selectMpdFromMpdHlsPair(MediaMode mediaMode1, MediaMode mediaMode2) {
    if (mediaMode1.getContainerType() == ContainerType.MPD && mediaMode2.getContainerType() == ContainerType.HLS) {
      return mediaMode1;
    } else if (mediaMode1.getContainerType() == ContainerType.HLS && mediaMode2.getContainerType() == ContainerType.MPD) {
      return mediaMode2;
    } else {
      return null;
    }
  }

  /**
   * Either side null yields the other. Only mediaMode1's fit to the display is tested, so swapping
   * the arguments can change the answer.
   */
  private static MediaMode getBetterMediaMode(MediaMode mediaMode1, MediaMode mediaMode2, Parameters params) {
    if (mediaMode1 == null) {
      return mediaMode2;
    }
    if (mediaMode2 == null) {
      return mediaMode1;
    }

    int w1 = mediaMode1.getWidth();
    int h1 = mediaMode1.getHeight();

    long bitrateDiff1 = calculateBitrateDiff(params.maxBitrate, mediaMode1.getBestBitrate());
    long bitrateDiff2 = calculateBitrateDiff(params.maxBitrate, mediaMode2.getBestBitrate());

    // mediaMode1 fits the display: it wins with a smaller bitrate penalty, or with an equal
    // penalty and a larger width or height; otherwise mediaMode2 wins.
    if (w1 <= params.displayWidth && h1 <= params.displayHeight) {
      if (bitrateDiff1 < bitrateDiff2) {
        return mediaMode1;
      } else if (bitrateDiff1 == bitrateDiff2 && (w1 > mediaMode2.getWidth() || h1 > mediaMode2.getHeight())) {
        return mediaMode1;
      }
    } else if (w1 >= mediaMode2.getWidth() && h1 >= mediaMode2.getHeight()) {
      if (w1 == mediaMode2.getWidth() && h1 == mediaMode2.getHeight() && bitrateDiff1 < bitrateDiff2) {
        return mediaMode1;
      }
    } else {
      // mediaMode1 is too large yet smaller than mediaMode2 in some dimension, so it is the lesser
      // overshoot and wins.
      return mediaMode1;
    }
    return mediaMode2;
  }

  /**
   * Distance from the bitrate limit where exceeding it costs eight times more than falling short.
   * Example with max 2000: best 1500 gives 500, best 2100 gives 800, best 2000 gives 0.
   */
  private static long calculateBitrateDiff(long maxBitrate, long bestBitrate) {
    final long signBetterOn = 8;
    long bitrateDiff = maxBitrate - bestBitrate;
    if (bitrateDiff <= 0) {
      bitrateDiff = -signBetterOn * bitrateDiff;
    }
    return bitrateDiff;
  }
}
