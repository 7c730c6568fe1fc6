/*
 * Models a media episode, either video or audio, that can be rebuilt from a database cursor, an
 * XML element or a Parcel, and that adds a delivery model, broadcast state, storyboard and share
 * links to its base document data. Its main job is getBestUrl, which asks BestMediaMode for the
 * best playable mode and caches the chosen URL per connection type and download flag in
 * bestUrlMap. The cache can be filled on a background thread when the request comes from the main
 * thread. UrlKey is the cache key and is written into the Parcel along with the rest of the state.
 */
package com.zenveria.android.pieces.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.enums.ConnectionType;
import com.zenveria.android.enums.DeliveryModel;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.smart.Comparator;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.pieces.AbstractDocumentEpisode;
import com.zenveria.android.pieces.MediaEntry;

import java.util.HashMap;

import javax.inject.Inject;

import net.sqlcipher.Cursor;

import org.xmlpull.v1.XmlPullParser;

public class Episode extends AbstractDocumentEpisode implements Parcelable {

  private final static Logger L = Logger.getLogger(Episode.class);

  private static final String BROADCAST_STATE = "broadcastState";
  private static final String VIDEO = "Video";
  private static final String DELIVERY_MODEL = "deliveryModel";
  private static final String MEDIA_TYPE = "mediaType";
  public static final String BROADCAST_STATE_ON_AIR = "OnAir";

  @Inject
  transient BaseMediaManager mediaManager;
  @Inject
  transient IDatabaseManager databaseManager;
  @Inject
  transient IZenveria app;

  private DeliveryModel deliveryModel = DeliveryModel.UNKNOWN;
  private String broadcastState;
  /**
   * Cache of chosen URLs, created lazily; stays null after unparcelling when it was empty or
   * absent.
   */
  private HashMap<UrlKey, String> bestUrlMap;
  private String storyboardUrl;
  private String shareLink;

  /**
   * A null or differently spelled state gives false, since equalsIgnoreCase returns false for
   * null.
   */
  public boolean isLiveBroadcast() {
    return deliveryModel == DeliveryModel.BROADCAST && BROADCAST_STATE_ON_AIR.equalsIgnoreCase(broadcastState);
  }

  public DeliveryModel getDeliveryModel() {
    return deliveryModel;
  }

  public void setDeliveryModel(DeliveryModel deliveryModel) {
    this.deliveryModel = deliveryModel;
  }

  public String getBroadcastState() {
    return broadcastState;
  }

  public void setBroadcastState(String broadcastState) {
    this.broadcastState = broadcastState;
  }

  public String getStoryboardUrl() {
    return storyboardUrl;
  }

  public void setStoryboardUrl(String storyboardUrl) {
    this.storyboardUrl = storyboardUrl;
  }

  public String getShareLink() {
    return shareLink;
  }

  public void setShareLink(String link) {
    this.shareLink = link;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; injected fields are transient and
   * not parcelled, so they are re-injected here.
   */
  protected Episode(Parcel in) {
    super(in);
    Zenveria.getComponent().inject(this);
    this.deliveryModel = DeliveryModel.valueOf(in.readInt());
    this.broadcastState = in.readString();
    int mapSize = in.readInt();
    // Size zero means no map was written, so nothing is read and the cache stays null. The Episode
    // class loader is passed so readMap can find UrlKey's CREATOR.
    if (mapSize > 0) {
      bestUrlMap = new HashMap<UrlKey, String>();
      ClassLoader cl = Episode.class.getClassLoader();
      in.readMap(bestUrlMap, cl);
    }
    this.storyboardUrl = in.readString();
    this.shareLink = in.readString();
  }

  public Episode(
      String slug,
      String contentSourceSlug,
      String parentSlug) {
    super(slug, contentSourceSlug, parentSlug);
    Zenveria.getComponent().inject(this);
  }

  @Override
  public boolean isDocument() {
    return false;
  }

  @Override
  public boolean isEpisode() {
    return true;
  }

  /**
   * Delivery model goes in as its ordinal, and the map is written only when it has entries,
   * preceded by its size so the reader knows whether to read it.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest);
    dest.writeInt(this.deliveryModel.ordinal());
    dest.writeString(this.broadcastState);
    int mapSize = bestUrlMap != null ? bestUrlMap.size() : 0;
    dest.writeInt(mapSize);
    if (mapSize > 0) {
      dest.writeMap(bestUrlMap);
    }
    dest.writeString(this.storyboardUrl);
    dest.writeString(this.shareLink);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<Episode> CREATOR = new Creator<Episode>() {
    public Episode createFromParcel(Parcel source) {
      return new Episode(source);
    }

    public Episode[] newArray(int size) {
      return new Episode[size];
    }
  };

  @Override
  public String toString() {
    return new StringBuffer(120).append("Episode(title=").append(getTitle()).append(";slug=").append(slug)
        .append(";contentsource=").append(contentSourceSlug).append(";user=").append(getUser())
        .append(";parentSlug=").append(parentSlug).append(";roleIsPrimary=").append(roleIsPrimary).append(')').toString();
  }

  @Override
  public void saveToDatabase() {
    databaseManager.saveEpisodeToDatabase(this);
  }

  public static Episode parseFromDbCursor(Cursor cursor) {
    return parseFromDbCursor(cursor, null);
  }

  //May not have ParentSlug in cursor
  public static Episode parseFromDbCursor(Cursor cursor, String parentSlug) {
    String slug = cursor.getString(cursor.getColumnIndex("slug"));
    String contentSourceSlug = cursor.getString(cursor.getColumnIndex("contentsource"));

    String parentSlugDB = cursor.getString(cursor.getColumnIndex("parentslug"));
    if (parentSlugDB != null) {
      parentSlug = parentSlugDB;
    }

    Episode episode = new Episode(slug, contentSourceSlug, parentSlug);
    AbstractDocumentEpisode.parseFromDbCursor(episode, cursor);
    episode.setDeliveryModel(DeliveryModel.parse(cursor.getString(cursor.getColumnIndex(DELIVERY_MODEL))));
    episode.setBroadcastState(cursor.getString(cursor.getColumnIndex(BROADCAST_STATE)));
    episode.setStoryboardUrl(cursor.getString(cursor.getColumnIndex("storyboardUrl")));
    episode.setShareLink(cursor.getString(cursor.getColumnIndex("shareLinkUrl")));
    return episode;
  }

  public static Episode parseFromParser(
      XmlPullParser parser,
      String parentSlug,
      String contentSourceSlug,
      String userSlug,
      long timeStamp) {
    String episodeSlug = parser.getAttributeValue(null, "slug");

    Episode episode = new Episode(episodeSlug, contentSourceSlug, parentSlug);
    String mediaType = parser.getAttributeValue(null, MEDIA_TYPE);

    // Only the exact value Video selects VIDEO; any other value, or a missing attribute, gives
    // AUDIO.
    if (VIDEO.equals(mediaType)) {
      episode.setDocType(DocumentType.VIDEO);
    } else {
      episode.setDocType(DocumentType.AUDIO);
    }

    AbstractDocumentEpisode.parseFromParser(episode, parser, userSlug, timeStamp);
    episode.setDeliveryModel(DeliveryModel.parse(parser.getAttributeValue(null, DELIVERY_MODEL)));
    episode.setBroadcastState(parser.getAttributeValue(null, BROADCAST_STATE));
    episode.setStoryboardUrl(parser.getAttributeValue(null, "storyboardUrl"));
    episode.setShareLink(parser.getAttributeValue(null, "shareLinkUrl"));

    // The duration attribute is in seconds and is stored in milliseconds on the media entry, for
    // example 12.5 becomes 12500; a non-numeric value makes parseDouble throw
    // NumberFormatException.
    String durationStr = parser.getAttributeValue(null, "duration");
    if (!TextUtils.isEmpty(durationStr)) {
      double durationSeconds = Double.parseDouble(durationStr);
      MediaEntry mediaEntry = episode.mediaManager.getEpisodeMediaEntry(episode, true);
      if (mediaEntry != null) {
        mediaEntry.setDuration(Math.round(durationSeconds * 1000));
      }
    }

    return episode;
  }

  @Override
  public boolean containsEntity(String field, String value, Comparator comparator) {
    if (super.containsEntity(field, value, comparator)) {
      return true;
    }

    if (MEDIA_TYPE.equalsIgnoreCase(field)) {
      return comparator.fits(getDocType().toString(), value, true);
    } else if (DELIVERY_MODEL.equalsIgnoreCase(field)) {
      return comparator.fits(deliveryModel.toString(), value, true);
    }
    return false;
  }

  /**
   * Derives the connection type the same way Parameters does, so the key stored here matches the
   * limits the mode was chosen under. A null list sends video to the database lookup, and nothing
   * is cached when no mode or URL results.
   */
  public void fillBestUrlMap(boolean isCheckDownload) {
    ConnectionType connType = isCheckDownload ? ConnectionType.WIFI : NetworkManager.getNetworkConnectionType();

    if (bestUrlMap == null) {
      bestUrlMap = new HashMap<>();
    }

    BestMediaMode getter = new BestMediaMode();

    MediaMode mode = getter.get(this, null, isCheckDownload);
    if (mode != null && mode.url != null) {
      bestUrlMap.put(new UrlKey(connType, isCheckDownload), mode.url);
    }
  }

  @Override
  public String getBestUrl(final boolean checkDownloads) {
    if (getDocType() == DocumentType.VIDEO) {
      ConnectionType connType;
      if (checkDownloads) {
        connType = ConnectionType.WIFI;
      } else {
        connType = NetworkManager.getNetworkConnectionType();
      }

      // A freshly created map cannot hold the key, so the lookup is skipped.
      if (bestUrlMap == null) {
        bestUrlMap = new HashMap<>();
      } else {
        String url = bestUrlMap.get(new UrlKey(connType, checkDownloads));
        if (url != null) {
          return url;
        }
      }

      // On the main thread the lookup runs asynchronously and this call does not wait, falling
      // through to the final return; a later call can then be served from the cache.
      if (app.isRunningOnMainThread()) {
        Zenveria.executeAsync(new Runnable() {
          @Override
          public void run() {
            fillBestUrlMap(checkDownloads);
          }
        });
      } else {
        // Off the main thread the fill runs inline, so the newly cached value can be read back at
        // once.
        fillBestUrlMap(checkDownloads);
        String url = bestUrlMap.get(new UrlKey(connType, checkDownloads));
        if (url != null) {
          return url;
        }
      }
    }

    // Audio URLs are not cached; an empty URL falls through to the final return.
    if (getDocType() == DocumentType.AUDIO) {
      MediaMode mode = MediaMode.emptyInstance().getBestAudioMediaMode(this);
      if (mode != null && !TextUtils.isEmpty(mode.url)) {
        return mode.url;
      }
    }
    return url;
  }

  @Override
  public void setDocType(DocumentType documentType) {
    this.docType = documentType == null ? DocumentType.VIDEO : documentType;
  }

  /**
   * Cache key pairing a connection type with the download flag, so the same connection with and
   * without the download check keeps two separate entries.
   */
  public static class UrlKey implements Parcelable {
    ConnectionType connectionType;
    boolean isCheckDownload;

    public UrlKey(ConnectionType connectionType, boolean isCheckDownload) {
      this.connectionType = connectionType;
      this.isCheckDownload = isCheckDownload;
    }

    @Override
    public int hashCode() {
      // Example: the same connection type gives a hash ending in +19 with the download flag and
      // +17 without, so the two keys differ.
      return connectionType.hashCode() * 13 + (isCheckDownload ? 19 : 17);
    }

    @Override
    public boolean equals(Object other) {
      // Unequal hashes reject early; the full comparison then checks the enum by identity and the
      // flag.
      if (other.hashCode() != hashCode()) {
        return false;
      }

      if (!(other instanceof UrlKey)) {
        return false;
      }

      UrlKey otherUrlKey = (UrlKey) other;

      return otherUrlKey.connectionType == connectionType && otherUrlKey.isCheckDownload == isCheckDownload;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // A null connection type is written as -1 and read back as null; any other value indexes
      // ConnectionType.values() by ordinal.
      dest.writeInt(connectionType == null ? -1 : connectionType.ordinal());
      dest.writeByte(this.isCheckDownload ? (byte) 1 : (byte) 0);
    }

    private UrlKey(Parcel in) {
      int tmpConnectionType = in.readInt();
      this.connectionType = tmpConnectionType == -1 ? null : ConnectionType.values()[tmpConnectionType];
      this.isCheckDownload = in.readByte() != 0;
    }

    public static final Creator<UrlKey> CREATOR = new Creator<UrlKey>() {
      public UrlKey createFromParcel(Parcel source) {
        return new UrlKey(source);
      }

      public UrlKey[] newArray(int size) {
        return new UrlKey[size];
      }
    };
  }
}
