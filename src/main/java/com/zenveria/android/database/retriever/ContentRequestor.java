/*
 * Reads and writes the cse table and the episodemedia table. The cse table holds channels (type
 * 0), episodes (type 2) and documents (type 3) in one tree keyed by slug, content source, user and
 * parent slug. The episodemedia table tracks each item's downloaded media, bookmark and download
 * status. Most queries are scoped by the cached contextId, which initContextId copies from the
 * settings manager's last active context; until it is set, those methods return null, an empty
 * result or -1, or do nothing. Saves go through updateOrInsertCSE, which updates first and inserts
 * only when no row matched, and cursor-returning methods leave closing the cursor to the caller.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.column.ChannelDataColumn;
import com.zenveria.android.database.request.DatabaseData;
import com.zenveria.android.enums.ItemType;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.event.ClearDownloaderEvent;
import com.zenveria.android.exception.ItemNotSupportedException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.MediaFilter;
import com.zenveria.android.model.WatermarkInfo;
import com.zenveria.android.pieces.AbstractConsumableElement;
import com.zenveria.android.pieces.AbstractDocumentEpisode;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.provider.SmartContentProvider;
import com.zenveria.android.ui.binder.data.ChannelBinderData;
import com.zenveria.android.ui.binder.data.ContentData;
import com.zenveria.android.ui.binder.data.MediaItemBinderData;
import com.zenveria.android.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Class low-level methods of content-based database extraction methods.
 *
 */
class ContentRequestor extends BaseDatabaseRequestor {

   private static final Logger logger = Logger.getLogger(ContentRequestor.class);

   /**
    * Selects every cse row of one user and content source; binds the user first, then the content
    * source.
    */
   private static final String WHERE_CHANNEL_EPISODES = "user=? AND contentsource=?";
   /**
    * Starts with a space and WHERE because it is appended right after the table name; binds the
    * content source before the user, the reverse of WHERE_CHANNEL_EPISODES.
    */
   private static final String WHERE_NEW_CHECK = " WHERE contentsource=? AND user=? AND isNew>0";
   /**
    * Binds slug, content source and user in that order; deletes and lookups built on it match the
    * slug under any parent.
    */
   private static final String WHERE_SLUG_AND_CS_AND_USER = "slug=? AND contentsource=? AND user=?";
   /**
    * The update in updateOrInsertCSE matches a row only when all four values agree, so saving a
    * slug under a different parent inserts a second row instead of moving the first.
    */
   private static final String WHERE_SLUG_AND_CS_AND_USER_AND_PARENT = WHERE_SLUG_AND_CS_AND_USER + " AND parentslug=?";
   /**
    * Binds slug then content source; callers either append their own user and type conditions or
    * leave the user out.
    */
   private static final String WHERE_SLUGS = "slug=? AND contentsource=?";

   /**
    * Selects every cse column under the alias c, so conditions appended to it must qualify columns
    * with c.
    */
   private static final String DOC_EP_CHAN_SHOW = "select " + DatabaseData.generateSelectionString("c",DatabaseData.ALL_CSE_COLS) + " from cse as c";

   /**
    * Type codes stored in cse: 2 marks an episode row and 3 a document row.
    */
   private static final String TYPE_IS_EPISODE = "type=2";
   private static final String TYPE_IS_DOCUMENT = "type=3";

   private static final String sqlGetDownloadedEpisodesOrderBy = " order by c.sortorder";

   /**
    * Matches episodemedia rows for one slug whose content source and user equal the bound values
    * or hold the literal '###', so a row stored with '###' is returned for any content source or
    * user. Bind order is content source, slug, user.
    */
   private static final String SELECT_EPISODEMEDIA =
           "(contentsource=? OR contentsource='###') "
                   + "and slug=? and (user=? or user='###')";

   /**
    * Same wildcard matching as SELECT_EPISODEMEDIA without the slug; binds content source, then
    * user.
    */
   private static final String SELECT_EPISODEMEDIAS =
           "(contentsource=? OR contentsource='###') "
                   + "and (user=? or user='###')";

   /**
    * Adds each media row's name, publish time, image and parent from its cse row. The LEFT JOIN
    * keeps media rows with no cse match, whose c columns then come back null, and the ON clause
    * treats '###' in the media row as matching any content source or user.
    */
   private static final String JOIN_EPISODEMEDIA_CSE = "select em.contentsource as contentsource, em._id as _id, em.slug as slug," +
           " c.name as name, em.url as url, c.published," +
           " em.downloadcompletestatus as downloadcompletestatus, " +
           " em.filesize as filesize," +
           " em.downloadstatus as downloadstatus," +
           " c.imageurl as imageurl, " +
           " em.user as user," +
           " em.type as type," +
           " c.parentslug as parentslug," +
           " em.docType as docType" +
           " from " + DatabaseTables.TABLE_EPISODEMEDIA + " em LEFT JOIN " + DatabaseTables.TABLE_CSE + " c " +
           "ON ((c.slug=em.slug AND " +
           "(c.contentsource=em.contentsource" +
           " or em.contentsource='###')" +
           "AND(c.user=em.user or em.user='###')))";

   /**
    * Media still queued or in progress: loading, requesting or waiting for Wi-Fi. The status test
    * is parenthesised because getEntries appends more conditions with 'and'.
    */
   private static final String sqlGetUnfinishedEpisodes = JOIN_EPISODEMEDIA_CSE +
           " WHERE (em.downloadstatus=" + MediaEntry.DownloadStatus.LOADING.code() +
           " or em.downloadstatus=" + MediaEntry.DownloadStatus.REQUESTING.code() +
           " or em.downloadstatus=" + MediaEntry.DownloadStatus.WAITING_FOR_WIFI.code() + ")";

   /**
    * Media whose download has ended, either succeeded, failed, stopped for lack of space or
    * refused as unauthenticated.
    */
   private static final String sqlGetFinishedDownloaderEpisodes = JOIN_EPISODEMEDIA_CSE +
           " WHERE (em.downloadstatus=" + MediaEntry.DownloadStatus.SUCCEEDED.code() +
           " or em.downloadstatus=" + MediaEntry.DownloadStatus.FAILED.code() +
           " or em.downloadstatus=" + MediaEntry.DownloadStatus.NO_SPACE.code() +
           " or em.downloadstatus=" + MediaEntry.DownloadStatus.UNAUTHENTICATED.code() + ")";

   /**
    * Both single-column lookups are compiled into statements and bind slug, content source and
    * user in that order.
    */
   private static final String GET_IMG_URL = "select imageurl from " + DatabaseTables.TABLE_CSE + " where slug=? AND contentsource=? and user=?";
   private static final String GET_MEDIA_BOOKMARK = "select bookmark from " + DatabaseTables.TABLE_EPISODEMEDIA + " where slug=? AND contentsource=? and user=?";

   /**
    * Binds bookmark and duration, then the SELECT_EPISODEMEDIA arguments content source, slug,
    * user, so rows stored with '###' are updated as well.
    */
   private static final String UPDATE_MEDIA_BOOKMARK = "update " + DatabaseTables.TABLE_EPISODEMEDIA +
           " set bookmark=?, duration=? " +
           "where " + SELECT_EPISODEMEDIA;

   /**
    * Produces the items of smart channels from their smart term; getChannelContent uses it instead
    * of reading child rows.
    */
   private SmartContentProvider smartContentProvider = new SmartContentProvider();
   /**
    * Active user and content source that scope most queries; stays null until initContextId finds
    * a last active context.
    */
   private ContextId contextId;
   /**
    * Settings for the content source of the last saved item; reloaded only when the source
    * changes, so saving many items of one source fetches them once.
    */
   private DeviceSettings deviceSettings;

   /**
    * A null last active context leaves the cached value in place, so an earlier context stays in
    * effect instead of being cleared.
    */
   void initContextId() {
      ContextId lastActiveContextId = settingsManager.getLastActiveContextId();
      if (lastActiveContextId == null) {
         return;
      }
      if (contextId == null || !contextId.equals(lastActiveContextId)) {
         contextId = lastActiveContextId;
      }
   }

   /**
    * Returns first child-episode for given channel.
    *
    * @param channelId identifier channel
    * @return first episode
    */
   Episode getFirstChildEpisodeForChannel(ItemId channelId) {
      // Each condition appended to the where clause is followed at once by its bind value, keeping
      // the placeholders and args in the same order.
      ArrayList<String> args = new ArrayList<>();

      StringBuilder sbWhere = new StringBuilder(150);
      sbWhere.append("c.").append("parentslug").append("=?");
      args.add(channelId.getItemSlug());

      sbWhere.append(" AND c.type=2");
      // Without a user id the user condition is left out, so episodes of any user under that
      // parent can be returned.
      if (channelId.getUserId() != null) {
         sbWhere.append(" AND ").append("c.").append("user").append("=?");
         args.add(channelId.getUserId());
      }
      sbWhere.append(" AND ").append("c.").append("contentsource").append("=?");
      // A null content source is matched as the same default literal that saves write for a null
      // source, so unsourced episodes are still found.
      if (channelId.getContentSourceSlug() != null) {
         args.add(channelId.getContentSourceSlug());
      } else {
         args.add("__zenveria__");
      }

      // Ordering by sortorder and taking the first row yields the lowest-ordered episode.
      final String sql = DatabaseData.DOC_EP_CHAN + " where " + sbWhere + " order by c.sortorder";
      Cursor cursor = database.rawQuery(sql, DatabaseData.toArray(args));
      try {
         if (cursor.moveToFirst()) {
            return Episode.parseFromDbCursor(cursor);
         }
      } catch (Exception e) {
         logger.e("IDatabaseManager.getFirstChildEpisodeForChannel()", e);
      } finally {
         cursor.close();
      }
      return null;
   }

   /**
    * Returns the id of the lowest-sorted episode or document under the channel, or null when there
    * is none or the query fails. Unlike getFirstChildEpisodeForChannel, the user and content
    * source are always bound as given, with no fallback for null values.
    */
   ItemId getFirstMediaItemId(ChannelId channelId) {
      ArrayList<String> args = new ArrayList<>();
      StringBuilder sbWhere = new StringBuilder(150);
      sbWhere.append("c.").append("parentslug").append("=?");
      args.add(channelId.getChannelSlug());
      sbWhere.append(" AND (c.type=2 OR c.type=3)");
      sbWhere.append(" AND c.").append("user").append("=?");
      args.add(channelId.getUserId());
      sbWhere.append(" AND c.").append("contentsource").append("=?");
      args.add(channelId.getContentSourceSlug());
      final String sql = "select " + DatabaseData.generateSelectionString("c", DatabaseData.ITEM_ID_COLS) + " from cse c"
              + " where " + sbWhere + " order by c.sortorder";
      try (Cursor cursor = database.rawQuery(sql, DatabaseData.toArray(args))) {
         if (cursor.moveToFirst()) {
            // The three selected columns come in DatabaseData.ITEM_ID_COLS order and are handed to
            // ItemId.make in that order.
            return ItemId.make(cursor.getString(0), cursor.getString(1), cursor.getString(2));
         }
      } catch (Exception e) {
         logger.e(e);
      }
      return null;
   }

   /**
    * Empties cse for every user and content source; this call touches no other table.
    */
   void deleteAllChannelShowEpisode() {
      database.delete(DatabaseTables.TABLE_CSE.getTableName(), null, null);
   }

   /**
    * The parent slug is not part of the condition, so the item's rows under every parent are
    * removed.
    */
   void deleteChannelDocEpisode(ItemId item) {
      database.delete(DatabaseTables.TABLE_CSE.getTableName(), WHERE_SLUG_AND_CS_AND_USER, new String[]{item.getItemSlug(), item.getContentSourceSlug(), item.getUserId()});
   }

   /**
    * A null user is replaced by a fixed default user id and a null content source by an empty
    * string before the delete binds them.
    */
   void deleteChannelShowEpisodes(String contentSourceSlugNN, String userIdNN) {
      if (userIdNN == null) {
         userIdNN = "app_context_system";
      }
      if (contentSourceSlugNN == null) {
         contentSourceSlugNN = "";
      }
      logger.d("IDatabaseManager.delete: [%s,%s]", userIdNN, contentSourceSlugNN);
      database.delete(DatabaseTables.TABLE_CSE.getTableName(), WHERE_CHANNEL_EPISODES, DatabaseData.toArray(userIdNN, contentSourceSlugNN));
   }

   /**
    * Deletes the content source's cse rows for all users except the listed ones and except users
    * whose id starts with SSI:. With an empty exclusion list neither condition is added, so the
    * rows of every user for that source go. Nothing happens while contextId is null.
    */
   void deleteChannelShowEpisodesAllButUsers(String cs, Collection<String> excludeIds) {
      if (contextId == null) return;
      StringBuilder where = new StringBuilder();
      ArrayList<String> args = new ArrayList<>();
      where.append("contentsource=?");
      args.add(cs);
      if (Utils.isNotEmpty(excludeIds)) {
         StringBuilder sb = new StringBuilder();
         sb.append(" NOT IN (");
         // The ids are written into the SQL text as a NOT IN list rather than bound; only the
         // content source is a bind argument.
         Utils.append(sb, excludeIds, ",", true);
         sb.append(')');
         where.append(" AND ").append("user").append(sb.toString());
         where.append(" AND ").append("user").append(" NOT LIKE '").append("SSI:").append("%'");
      }
      String whereValue = where.toString();
      String[] argsValue = DatabaseData.toArray(args);
      database.delete(DatabaseTables.TABLE_CSE.getTableName(), whereValue, argsValue);
   }

   /**
    * Removes the active context's cse rows under parentSlug, or under any parent when it is null,
    * whose slug is not in excludeIds. Child channels (type 0) are processed recursively first, and
    * episode and document slugs are collected so their media can be erased. Then the matching cse
    * rows and channel-data rows are deleted. The listener is handed on so it sees each media entry
    * before it is erased.
    */
   void deleteOldChannelsShowsEpisodes(String parentSlug, Collection<String> excludeIds, final MediaFileEraseListener mediaFileEraseListener) {
      if (contextId == null) return;
      StringBuilder sbWhere = new StringBuilder(150);
      ArrayList<String> args = new ArrayList<>();
      sbWhere.append("user=? and contentsource=?");
      args.add(contextId.getUserId());
      // A null content source in the context is matched as the default literal that saves store
      // for unsourced items.
      args.add(contextId.getContentSourceSlug() == null ? "__zenveria__" : contextId.getContentSourceSlug());
      if (parentSlug != null) {
         sbWhere.append(" AND ").append("parentslug").append("=?");
         args.add(parentSlug);
      }
      String sbExclude = "";
      if (Utils.isNotEmpty(excludeIds)) {
         StringBuilder sb = new StringBuilder();
         sb.append(" NOT IN (");
         Utils.append(sb, excludeIds, ",", true);
         sb.append(')');
         sbExclude = sb.toString();
         // The same exclusion list applies at every recursion level, so an excluded slug survives
         // even when its parent channel is removed.
         sbWhere.append(" AND ").append("slug").append(sbExclude);
      }
      String where = sbWhere.toString();
      String[] selectionArgs = DatabaseData.toArray(args);
      final Cursor cursor = database.query(DatabaseTables.TABLE_CSE.getTableName(),
              new String[]{"slug", "type"}, where, selectionArgs, null, null, null);
      try {
         // When no row matches, nothing is deleted, channel data included.
         final int count = cursor.getCount();
         if (count > 0) {
            List<String> slugs = new ArrayList<>(count);
            while (cursor.moveToNext()) {
               String slug = cursor.getString(0);
               int type = cursor.getInt(1);
               // 0 = channel, 2 = episode, 3 = document
               switch (type) {
                  case 0:
                     // Recurses with the child channel as parent while this cursor is still open;
                     // each level opens and closes its own cursor. Rows of types other than 0, 2
                     // and 3 add nothing here but are still removed by the delete below.
                     deleteOldChannelsShowsEpisodes(slug, excludeIds, mediaFileEraseListener);
                     break;
                  case 2:
                  case 3:
                     slugs.add(slug);
                     break;
               }
            }

            // Media for the collected episode and document slugs is erased before the cse rows
            // that name them are deleted.
            databaseManager.eraseEpisodeMedias(slugs, mediaFileEraseListener);
            // Reuses the query's where clause and arguments, so the delete removes the rows the
            // query matched.
            int nRows = database.delete(DatabaseTables.TABLE_CSE.getTableName(), where, selectionArgs);

            if (!TextUtils.isEmpty(sbExclude)) {
               // The NOT IN list is re-targeted at the channel-data slug column so the same ids
               // are spared there.
               sbExclude = " AND " + ChannelDataColumn.CHANNEL_SLUG + sbExclude;
            }

            String whereChannelSlug = (parentSlug != null ? ChannelDataColumn.PARENT_SLUG + "=? AND " : "") + ChannelDataColumn.CONTENT_SOURCE_SLUG + "=? AND " + ChannelDataColumn.USER + "=? " + sbExclude;
            // The channel-data clause binds content source before user, so selectionArgs is read
            // in swapped order: index 1 holds the content source and index 0 the user.
            String[] channelArgs = parentSlug != null ? new String[]{parentSlug, selectionArgs[1], selectionArgs[0]} : new String[]{selectionArgs[1], selectionArgs[0]};
            database.delete(DatabaseTables.TABLE_CHANNEL_DATA.getTableName(), whereChannelSlug, channelArgs);

            logger.d("IDatabaseManager.deleteOldCSE: %s deleted=%d", selectionArgs, nRows);
         }
      } finally {
         cursor.close();
      }
   }

   /**
    * Writes a channel as a type 0 cse row, updating the row with the same slug, content source,
    * user and parent or inserting a new one. A null content source is stored as the default
    * literal.
    */
   void saveChannelToDatabase(Channel channel) {
      final String cs = channel.contentSourceSlug==null?"__zenveria__":channel.contentSourceSlug;
      final ContentValues values = new ContentValues();
      values.put("name", channel.getTitle());
      values.put("imageurl", channel.getImageUrl());
      int order = channel.sortOrder;
      // A negative sort order leaves the stored sortorder unchanged on update and unset on insert.
      if (order >= 0) {
         values.put("sortorder", order);
      }
      values.put("count", channel.getCount());
      values.put("description", channel.getDescription());
      values.put("updatetime", channel.getUpdateTime());
      values.put("createdAt", channel.getCreatedAt());
      values.put("modifiedAt", channel.getModifiedAt());
      values.put("versionhash", channel.getVersionHash());
      values.put("autoStart", channel.isAutoStart() ? 1 : 0);
      values.put("canAddFiles", channel.canAddFiles() ? 1 : 0);

      values.put("viewHint", channel.getViewHint());
      values.put("viewHintType", channel.getViewHintType());
      values.put("listViewHint", channel.getListViewHint());

      // Channels are always saved as not new, so updateOrInsertCSE never marks an inserted channel
      // new.
      values.put("isNew", false);
      values.put("keywords", channel.getKeywords());
      values.put("hierarchy", channel.getHierarchy());

      values.put("smartTerm", channel.getSmartTerm());

      values.put("canAddFiles", channel.canAddFiles());
      values.put("canAddFolders", channel.canAddFolders());
      values.put("canCopy", channel.canCopy());
      values.put("canEditAssets", channel.canEditAssets());
      values.put("canEditMetadata", channel.canEditMetadata());
      values.put("canEditThumbnail", channel.canEditThumbnail());
      values.put("canEditWatermarks", channel.canEditWatermarks());

      final String jsonForMetadata = channel.getJsonForMetadata();
      // Null or empty metadata keeps whatever metadata is stored instead of overwriting it.
      if (!TextUtils.isEmpty(jsonForMetadata)) {
         values.put("metadata", jsonForMetadata);
      }
      updateOrInsertCSE(cs, channel.slug, channel.getUser(), channel.parentSlug, 0, values);
   }

   /**
    * Updates the cse row that matches slug, content source, user and parent slug; if none matched,
    * adds the key columns and the type to the same values and inserts. Both steps share one
    * transaction. An SQLException is logged, and the transaction then ends without being marked
    * successful, so it is rolled back.
    */
   private void updateOrInsertCSE(final String cs, final String slug, final String user, final String parentSlug, final int contentType, final ContentValues values) {
      final String whereValue = WHERE_SLUG_AND_CS_AND_USER_AND_PARENT;
      final String[] argsValue = DatabaseData.toArray(slug, cs, user, parentSlug);
      database.beginTransaction();
      try {
         int rows = database.update(DatabaseTables.TABLE_CSE.getTableName(), values, whereValue, argsValue);
         // Key columns are only added for the insert; the update already matched on them.
         if (rows <= 0) {
            values.put("slug", slug);
            values.put("contentsource", cs);
            values.put("user", user);
            values.put("parentslug", parentSlug);
            values.put("type", contentType);
            // An inserted row is new by default unless the caller has already set isNew, as
            // channels and items past their new-banner age do.
            if (!values.containsKey("isNew")) {
               values.put("isNew", true);
            }

            long id = database.insertOrThrow(DatabaseTables.TABLE_CSE.getTableName(), null, values);
            if (id == -1L) {
               logger.e("Can't insert CSE");
            }
         }
         database.setTransactionSuccessful();
      } catch (SQLException e) {
         logger.e("IDatabaseManager.updateOrInsertCSE() " + WHERE_SLUG_AND_CS_AND_USER + " : " + Arrays.toString(argsValue), e);
      } finally {
         database.endTransaction();
      }
   }

   /**
    * Adds the episode-only columns, then saves through the shared document and episode path as
    * type 2.
    */
   void saveEpisodeToDatabase(Episode episode) {
      ContentValues values = new ContentValues();
      values.put("deliveryModel", episode.getDeliveryModel().getStringId());
      values.put("broadcastState", episode.getBroadcastState());
      values.put("storyboardUrl", episode.getStoryboardUrl());
      values.put("shareLinkUrl", episode.getShareLink());
      saveDocumentEpisodeToDatabase(episode, 2, values);
   }

   /**
    * Fills the columns shared by episodes and documents and saves them under the given type. isNew
    * is forced to false when the item reports it is not new, or when it is older in whole days
    * than the device settings allow for new banners. Otherwise isNew is left out, so an update
    * keeps the stored flag and an insert sets it to true.
    */
   private void saveDocumentEpisodeToDatabase(AbstractDocumentEpisode ep, final int contentType, ContentValues values) {
      if ((deviceSettings == null) || !deviceSettings.getContentSourceSlug().equals(ep.contentSourceSlug)) {
         deviceSettings = databaseManager.getDeviceSettings(ep.contentSourceSlug);
      }

      if (!ep.isNotNew()) {
         // Age is the millisecond difference divided by 86,400,000 and truncated: an item created
         // 3.9 days ago counts as 3 days, so with a limit of 3 it stays new. Without device
         // settings the check is skipped.
         if ((deviceSettings != null) && (((System.currentTimeMillis() - ep.getCreatedAt()) / (24 * 60 * 60 * 1000)) > deviceSettings.getNewBannersActiveDaysCount())) {
            values.put("isNew", false);
         }
      } else {
         values.put("isNew", false);
      }

      final String cs = ep.contentSourceSlug==null?"__zenveria__":ep.contentSourceSlug;

      // The shared consumable columns are written first, so any later put with the same column
      // name replaces that value.
      AbstractConsumableElement.writeToContentValues(ep, values);
      values.put("name", ep.getTitle());
      values.put("description", ep.getDescription());
      final long published = ep.getPublished();

      // A zero publish time leaves the stored value untouched; otherwise it is stored as a decimal
      // string.
      if (published != 0) {
         values.put("published", String.valueOf(published));
      }
      values.put("imageurl", ep.getImageUrl());
      values.put("userrating", ep.userRating);
      values.put("favoritetype", ep.favoriteType);

      // Purchase state is written only together with a ppvModel; without one, both columns keep
      // their stored values.
      if (ep.ppvModel != null) {
         values.put("ppvmodel", ep.ppvModel);
         values.put("ispurchased", ep.isPurchased ? 1 : 0);
      }

      values.put("role", ep.roleIsPrimary ? 1 : 0);

      values.put("updatetime", ep.getUpdateTime());
      values.put("createdAt", ep.getCreatedAt());
      values.put("modifiedAt", ep.getModifiedAt());
      values.put("lastViewed", ep.getLastViewed());
      values.put("versionhash", ep.getVersionHash());

      values.put("webSiteUrl", ep.getWebSiteUrl());
      final String statusLabel = ep.getStatusLabel();
      if (statusLabel != null) {
         values.put("statusLabel", statusLabel);
      }

      values.put("doctype", ep.getDocType().getStringId());
      values.put("mimetype", ep.getMimeType());

      // Only positive sort orders are written, while channels also accept zero; zero or less keeps
      // the stored order.
      int order = ep.getSortOrder();
      if (order > 0) {
         values.put("sortorder", order);
      }

      WatermarkInfo watermarkInfo = ep.getWatermark();
      if (watermarkInfo != null) {
         values.put("watermarkInfo", watermarkInfo.serializeToString());
      } else {
         // A missing watermark is written as an explicit null, clearing any earlier one, while
         // empty metadata below keeps the stored value.
         values.put("watermarkInfo", (String) null);
      }

      final String jsonForMetadata = ep.getJsonForMetadata();
      if (!TextUtils.isEmpty(jsonForMetadata)) {
         values.put("metadata", jsonForMetadata);
      }
      values.put("keywords", ep.getKeywords());
      values.put("hierarchy", ep.getHierarchy());
      updateOrInsertCSE(cs, ep.slug, ep.getUser(), ep.parentSlug, contentType, values);
   }

   /**
    * Documents add no extra columns and are stored as type 3.
    */
   void saveDocumentToDatabase(Document doc) {
      ContentValues values = new ContentValues();
      saveDocumentEpisodeToDatabase(doc, 3, values);
   }

   /**
    * Returns an open cursor over the episode and document rows directly under parentSlug for one
    * user and content source, sorted by sortorder; the caller must close it. With showOnly the
    * rows are narrowed to episodes and cut to the first one. A null content source is matched as
    * the default literal.
    */
   Cursor getDocumentsEpisodesForShowFull(String parentSlug, String user, String cs, boolean showOnly) {
      StringBuilder sbWhere = new StringBuilder(150);
      sbWhere.append("(c.type=2 OR c.type=3)");
      ArrayList<String> args = new ArrayList<>();
      sbWhere.append(" AND c.").append("parentslug").append("=?");
      args.add(parentSlug);
      sbWhere.append(" AND c.").append("user").append("=?");
      args.add(user);
      sbWhere.append(" AND c.").append("contentsource").append("=?");
      if (cs != null) {
         args.add(cs);
      } else {
         args.add("__zenveria__");
      }
      if (showOnly) {
         sbWhere.append(" AND c.").append("type=2");
      }
      StringBuilder sql = new StringBuilder(200);
      sql.append(DOC_EP_CHAN_SHOW);
      sql.append(" where ").append(sbWhere);
      sql.append(" order by ").append("c.sortorder");
      if (showOnly) {
         sql.append(" LIMIT 1");
      }
      logger.d("IDatabaseManager.getDocumentsEpisodesForShowFull: sql=%s", sql.toString());
      return database.rawQuery(sql.toString(), DatabaseData.toArray(args));
   }

   /**
    * Same listing as getDocumentsEpisodesForShowFull for the active context, with no null fallback
    * for the content source. Returns null while contextId is null, otherwise an open cursor the
    * caller must close.
    */
   Cursor getDocsEpsForParent(String parentSlug) {
      if (contextId == null) return null;
      StringBuilder sbWhere = new StringBuilder(150);
      sbWhere.append("(c.type=2 OR c.type=3)");
      ArrayList<String> args = new ArrayList<>();
      sbWhere.append(" AND c.").append("parentslug").append("=?");
      args.add(parentSlug);
      sbWhere.append(" AND c.").append("user").append("=?");
      args.add(contextId.getUserId());
      sbWhere.append(" AND c.").append("contentsource").append("=?");
      args.add(contextId.getContentSourceSlug());
      final String sql = DOC_EP_CHAN_SHOW + " where " + sbWhere + " order by c.sortorder";
      return database.rawQuery(sql, DatabaseData.toArray(args));
   }

   /**
    * Finds the sibling under the same parent, user and content source whose sortorder is the
    * nearest value strictly above (next) or below (previous), of any cse type. With sort order 5
    * and siblings at 3, 5, 6 and 9, next gives 6 and previous gives 3; a sibling that shares 5 is
    * never returned.
    */
   ItemId getNearbyItemId(Document document, boolean next) {
      int comparisonValue = document.getSortOrder();
      String op = next ? ">?" : "<?";
      String order = next ? " asc " : " desc ";
      // Arguments follow the placeholder order of sort order, parent, user, content source, with
      // the sort order bound as a string.
      String[] selectionArgs = new String[]{String.valueOf(comparisonValue), document.parentSlug, document.getUser(), document.contentSourceSlug};
      StringBuilder stringBuilder = new StringBuilder(175);
      stringBuilder.append("select * from ").append(DatabaseTables.TABLE_CSE)
              .append(" where ").append("sortorder").append(op)
              .append(" AND ").append("parentslug").append("=?")
              .append(" AND ").append("user").append("=?")
              .append(" AND ").append("contentsource").append("=?")
              .append(" ORDER BY ").append("sortorder").append(order);
      String SQL = stringBuilder.toString();
      logger.d("IDatabaseManager.getNextEpisode: %s", Arrays.toString(selectionArgs));
      SQL = SQL + " LIMIT 1";
      try (Cursor cursor = database.rawQuery(SQL, selectionArgs)) {
         if (cursor.moveToFirst()) {
            return ItemId.make(cursor);
         }
      }
      return null;
   }

   /**
    * Collects the parents of the active context's rows that have isNew set and turns each into a
    * channel id in the same context. Rows with no parent are skipped, and parents shared by
    * several rows are collected once by the set.
    */
   Collection<ChannelId> getChannelsWithNewItems() {
      if (contextId == null) return Collections.emptyList();
      String SQL = "SELECT DISTINCT parentslug" +
              " FROM " + DatabaseTables.TABLE_CSE +
              WHERE_NEW_CHECK;
      Cursor cursor = database.rawQuery(SQL, new String[]{contextId.getContentSourceSlug(), contextId.getUserId()});
      try {
         Collection<ChannelId> ids = new HashSet<>(cursor.getCount());
         int parentSlugIndex = cursor.getColumnIndex("parentslug");
         while (cursor.moveToNext()) {
            String parentSlug = cursor.getString(parentSlugIndex);
            if (parentSlug != null) {
               ChannelId channelId = ChannelId.make(parentSlug, contextId);
               ids.add(channelId);
            }
         }
         return ids;
      } finally {
         cursor.close();
      }
   }

   /**
    * Episode-only form of getNearbyItemId that returns the open cursor. With single it holds at
    * most one row; otherwise it holds every later or earlier episode, nearest first. The caller
    * closes it.
    */
   Cursor getNearbyEpisode(Episode episode, boolean next, boolean single) {
      int comparisonValue = episode.getSortOrder();
      String op = next ? ">?" : "<?";
      String order = next ? " asc " : " desc ";
      String[] selectionArgs = new String[]{String.valueOf(comparisonValue), episode.parentSlug, episode.getUser(), episode.contentSourceSlug};
      StringBuilder stringBuilder = new StringBuilder(175);
      stringBuilder.append("select * from ").append(DatabaseTables.TABLE_CSE)
              .append(" where ").append("type=2")
              .append(" AND ").append("sortorder").append(op)
              .append(" AND ").append("parentslug").append("=?")
              .append(" AND ").append("user").append("=?")
              .append(" AND ").append("contentsource").append("=?")
              .append(" ORDER BY ").append("sortorder").append(order);
      if (single) stringBuilder.append(" LIMIT 1");
      String SQL = stringBuilder.toString();
      logger.d("IDatabaseManager.getNextEpisode: %s", Arrays.toString(selectionArgs));
      Cursor cursor = database.rawQuery(SQL, selectionArgs);
      return cursor;
   }

   /**
    * Looks up a type 2 row by slug, content source and user under any parent, taking the first row
    * if several parents hold it. Any exception, parse failures included, results in null.
    */
   public Episode getEpisode(ItemId itemId) {
      try (Cursor cursor = database.query(DatabaseTables.TABLE_CSE.getTableName(), null, WHERE_SLUGS + " and user=? and type=2",
              DatabaseData.toArray(itemId.getItemSlug(), itemId.getContentSourceSlug(), itemId.getUserId()), null, null, null)) {
         if (cursor.moveToFirst()) {
            return Episode.parseFromDbCursor(cursor);
         } else {
            return null;
         }
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Same lookup as getEpisode for type 3 rows, parsed as a Document; failures likewise result in
    * null.
    */
   Document getDocument(ItemId itemId) {
      try (Cursor cursor = database.query(DatabaseTables.TABLE_CSE.getTableName(), null, WHERE_SLUGS + " and user=? and type=3",
              DatabaseData.toArray(itemId.getItemSlug(), itemId.getContentSourceSlug(), itemId.getUserId()), null, null, null)) {
         if (cursor.moveToFirst()) {
            return Document.parseFromDbCursor(cursor);
         } else {
            return null;
         }
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Inserts a new episodemedia row from the entry, with lastused set to the current time. A
    * negative content length leaves filesize unset. Unlike insertOrUpdateEpisodeMediaEntry, an
    * existing row is not replaced.
    */
   public void insertEpisodeMediaEntry(MediaEntry mediaEntry) {
      ContentValues values = new ContentValues();
      values.put("slug", mediaEntry.slug);
      values.put("contentsource", mediaEntry.contentSourceSlug);
      values.put("user", mediaEntry.user);
      values.put("bookmark", mediaEntry.getBookmark());
      values.put("duration", mediaEntry.getDuration());
      if (mediaEntry.getContentLength() >= 0) {
         values.put("filesize", mediaEntry.getContentLength());
      }
      values.put("storeType", mediaEntry.getStoreType().getIntegerId());
      values.put("url", mediaEntry.getDownloadedUrl());
      values.put("downloadstatus", mediaEntry.getDownloadStatusCode());
      values.put("downloadcompletestatus", mediaEntry.getFailureCode());
      values.put("lastused", System.currentTimeMillis());
      values.put("docType", mediaEntry.getDocType().getIntegerId());
      values.put("type", mediaEntry.getEntryType());
      values.put("hasSecureContent", mediaEntry.hasReliableContent());
      values.put("launched", mediaEntry.isLaunched());
      logger.d("IDatabaseManager.createEpisodeMediaEntry: %s", mediaEntry);
      database.insert(DatabaseTables.TABLE_EPISODEMEDIA.getTableName(), null, values);
   }

   /**
    * Method returns all rows from EpisodeMedia, with not finished download status code.
    *
    * @return cursor
    *
    * @see #getFinishedDownloaderEntries()
    */
   Cursor getUnfinishedDownloadEntries() {
      return getEntries(sqlGetUnfinishedEpisodes);
   }

   /**
    * Method returns all rows from EpisodeMedia table which marked as failed, succeeded or any else, except not started cases.
    *
    * @return cursor
    *
    * @see #getUnfinishedDownloadEntries()
    */
   Cursor getFinishedDownloaderEntries() {
      return getEntries(sqlGetFinishedDownloaderEpisodes);
   }

   /**
    * Method returns episodeMedia entries, by using provided sql query.
    *
    * @return cursor
    *
    * @see #getFinishedDownloaderEntries()
    * @see #getUnfinishedDownloadEntries()
    */
   private Cursor getEntries(final String baseSql) {
      // Returns null while contextId is null. The appended filters test the joined c columns, so
      // media rows with no matching cse row, whose c columns are null, drop out despite the LEFT
      // JOIN.
      if (contextId == null) return null;
      String sql = baseSql + " and c.contentsource=? and c.user=? order by c.sortorder";
      return database.rawQuery(sql, DatabaseData.toArray(contextId.getContentSourceSlug(), contextId.getUserId()));
   }

   /**
    * Returns the matching cse row's imageurl. simpleQueryForString throws when no row matches,
    * which is turned into null, and the statement is compiled per call and closed in finally.
    */
   public String getImageUrl(ItemId itemId) {
      final SQLiteStatement statement = database.compileStatement(GET_IMG_URL);
      statement.bindString(1, itemId.getItemSlug());
      statement.bindString(2, itemId.getContentSourceSlug());
      statement.bindString(3, itemId.getUserId());
      try {
         return statement.simpleQueryForString();
      } catch (Exception ce) {
         return null;
      } finally {
         statement.close();
      }
   }

   /**
    * The query matches the slug together with the given content source and user, or with rows
    * stored as '###'; the open cursor and token callable go to MediaEntry.parseFromDbCursor.
    */
   public MediaEntry getEpisodeMediaEntry(ItemId itemId, Callable<String> tokenCallable) {
      Cursor cursor = database.query(DatabaseTables.TABLE_EPISODEMEDIA.getTableName(), null, SELECT_EPISODEMEDIA,
              DatabaseData.toArray(itemId.getContentSourceSlug(), itemId.getItemSlug(), itemId.getUserId()), null, null, null);
      return MediaEntry.parseFromDbCursor(cursor, tokenCallable);
   }

   /**
    * Reads the last active context straight from the settings manager rather than the cached
    * contextId, so it works before initContextId runs. Returns null without a context, otherwise
    * an open cursor that includes '###' rows.
    */
   Cursor getEpisodeMediaEntries() {
      final ContextId contextId = settingsManager.getLastActiveContextId();
      if (contextId == null) return null;
      return database.query(DatabaseTables.TABLE_EPISODEMEDIA.getTableName(), null, SELECT_EPISODEMEDIAS,
              DatabaseData.toArray(contextId.getContentSourceSlug(), contextId.getUserId()), null, null, null);
   }

   /**
    * Returns the stored bookmark, or 0 when no row matches or the query fails, so a missing entry
    * reads the same as a stored 0.
    */
   long getEpisodeMediaBookmark(ItemId itemId) {
      final SQLiteStatement statement = database.compileStatement(GET_MEDIA_BOOKMARK);
      statement.bindString(1, itemId.getItemSlug());
      statement.bindString(2, itemId.getContentSourceSlug());
      statement.bindString(3, itemId.getUserId());
      try {
         return statement.simpleQueryForLong();
      } catch (Exception ignore) {
         return 0L;
      } finally {
         statement.close();
      }
   }

   /**
    * Builds one status filter per erase event: DOWNLOADING covers loading and requesting, FAILED
    * covers failed and no-space, FINISHED only succeeded, and ALL anything not yet erased.
    * Waiting-for-Wi-Fi and unauthenticated entries therefore match only ALL, and any other event
    * throws. Returns null while contextId is null.
    */
   Cursor getEpisodeMediaByStatus(ClearDownloaderEvent.EraseEvent eraseEvent) {
      if (contextId == null) return null;
      String where;
      StringBuilder sbWhere = new StringBuilder("user=? AND contentsource=?");
      switch (eraseEvent) {
         case DOWNLOADING:
            sbWhere.append(" and (").append("downloadstatus").append('=').append(MediaEntry.DownloadStatus.LOADING.code());
            sbWhere.append(" or ").append("downloadstatus").append('=').append(MediaEntry.DownloadStatus.REQUESTING.code()).append(')');
            break;
         case FAILED:
            sbWhere.append(" and (").append("downloadstatus").append('=').append(MediaEntry.DownloadStatus.FAILED.code());
            sbWhere.append(" or ").append("downloadstatus").append('=').append(MediaEntry.DownloadStatus.NO_SPACE.code()).append(')');
            break;
         case FINISHED:
            sbWhere.append(" and ").append("downloadstatus").append('=').append(MediaEntry.DownloadStatus.SUCCEEDED.code());
            break;
         case ALL:
            sbWhere.append(" and (").append("downloadstatus").
                    append("!=").append(MediaEntry.DownloadStatus.ERASED.code()).append(')');
            break;
         default:
            throw new RuntimeException("Unsupported EraseEvent = " + eraseEvent);
      }
      where = sbWhere.toString();
      return database.query(DatabaseTables.TABLE_EPISODEMEDIA.getTableName(), null, where, new String[]{contextId.getUserId(), contextId.getContentSourceSlug()}, null, null, null);
   }

   /**
    * Writes the same columns as insertEpisodeMediaEntry, but with CONFLICT_REPLACE a row clashing
    * on a unique or primary key is deleted and replaced, so the call serves new and existing
    * entries alike.
    */
   void insertOrUpdateEpisodeMediaEntry(MediaEntry mediaEntry) {
      ContentValues values = new ContentValues();
      values.put("slug", mediaEntry.slug);
      values.put("contentsource", mediaEntry.contentSourceSlug);
      values.put("user", mediaEntry.user);
      values.put("bookmark", mediaEntry.getBookmark());
      values.put("duration", mediaEntry.getDuration());
      if (mediaEntry.getContentLength() >= 0) {
         values.put("filesize", mediaEntry.getContentLength());
      }
      values.put("storeType", mediaEntry.getStoreType().getIntegerId());
      values.put("url", mediaEntry.getDownloadedUrl());
      values.put("downloadstatus", mediaEntry.getDownloadStatusCode());
      values.put("downloadcompletestatus", mediaEntry.getFailureCode());
      values.put("lastused", System.currentTimeMillis());
      values.put("docType", mediaEntry.getDocType().getIntegerId());
      values.put("type", mediaEntry.getEntryType());
      values.put("hasSecureContent", mediaEntry.hasReliableContent());
      values.put("launched", mediaEntry.isLaunched());
      database.insertWithOnConflict(DatabaseTables.TABLE_EPISODEMEDIA.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
   }

   /**
    * Updates only bookmark and duration; failures are logged, not thrown, and the statement is
    * closed either way.
    */
   void updateEpisodeMediaBookmark(MediaEntry mediaEntry) {
      final SQLiteStatement statement = database.compileStatement(UPDATE_MEDIA_BOOKMARK);
      statement.bindLong(1, mediaEntry.getBookmark());
      statement.bindLong(2, mediaEntry.getDuration());
      statement.bindString(3, mediaEntry.contentSourceSlug);
      statement.bindString(4, mediaEntry.slug);
      statement.bindString(5, mediaEntry.user);
      try {
         statement.execute();
      } catch (Exception ce) {
         logger.e(ce);
      } finally {
         statement.close();
      }
   }

   /**
    * Clears episodemedia for every user and content source.
    */
   void deleteAllEpisodeMedia() {
      database.delete(DatabaseTables.TABLE_EPISODEMEDIA.getTableName(), null, null);
   }

   /**
    * Marks the matching media, '###' rows included, as erased without deleting the row, so its
    * other columns remain.
    */
   void eraseEpisodeMedia(ItemId itemId) {
      ContentValues values = new ContentValues();
      values.put("downloadstatus", MediaEntry.DownloadStatus.ERASED.code());
      database.update(DatabaseTables.TABLE_EPISODEMEDIA.getTableName(), values, SELECT_EPISODEMEDIA,
              DatabaseData.toArray(itemId.getContentSourceSlug(), itemId.getItemSlug(), itemId.getUserId()));
   }

   /**
    * Marks the media of the given slugs as erased for the active context, '###' rows included.
    * When a listener is given, each matching entry is parsed and passed to beforeErase first,
    * while its status is still unchanged. Returns at once for a null context or an empty list,
    * which would otherwise build an empty IN ().
    */
   void eraseEpisodeMedias(List<String> slugs, MediaFileEraseListener listener) {
      if (contextId == null) return;
      if (slugs.isEmpty()) return;

      String where = "contentsource IN (?,'###') AND " +
              "user IN (?,'###') AND " +
              "slug IN (" + Utils.join(slugs, ",", true) + ")";
      String[] args = DatabaseData.toArray(contextId.getContentSourceSlug(), contextId.getUserId());

      if (listener != null) {
         Cursor cursor = database.query(DatabaseTables.TABLE_EPISODEMEDIA.getTableName(), null, where, args, null, null, null);
         try {
            while (cursor.moveToNext()) {
               MediaEntry mediaEntry = MediaEntry.parseFromDbCursor(cursor, null, false, false);
               listener.beforeErase(mediaEntry);
            }
         } finally {
            cursor.close();
         }
      }

      ContentValues values = new ContentValues();
      values.put("downloadstatus", MediaEntry.DownloadStatus.ERASED.code());
      database.update(DatabaseTables.TABLE_EPISODEMEDIA.getTableName(), values, where, args);
   }

   /**
    * Returns every entry kept in the secure store type across all users and content sources,
    * parsed with the same flags as eraseEpisodeMedias.
    */
   List<MediaEntry> getReliableMediaEntries() {
      List<MediaEntry> mediaEntryList = new ArrayList<>();
      Cursor cursor = database.query(DatabaseTables.TABLE_EPISODEMEDIA.getTableName(), null,
              "storeType=?", new String[]{String.valueOf(MediaStoreType.SECURE_STORE.getIntegerId())}, null, null, null);
      try {
         while (cursor.moveToNext()) {
            MediaEntry mediaEntry = MediaEntry.parseFromDbCursor(cursor, null, false, false);
            mediaEntryList.add(mediaEntry);
         }
      } finally {
         cursor.close();
      }
      return mediaEntryList;
   }

   /**
    * Deletes every row of the content, channel label, channel data, element count, preloader,
    * episode media and media mode tables, for all users.
    */
   void clean() {
      database.delete(DatabaseTables.TABLE_CSE.getTableName(), null, null);
      database.delete(DatabaseTables.TABLE_CHANNEL_LABEL.getTableName(), null, null);
      database.delete(DatabaseTables.TABLE_CHANNEL_DATA.getTableName(), null, null);
      database.delete(DatabaseTables.TABLE_CHANNEL_ELEMENTS_COUNT.getTableName(), null, null);
      database.delete(DatabaseTables.TABLE_PRELOADER.getTableName(), null, null);
      database.delete(DatabaseTables.TABLE_EPISODEMEDIA.getTableName(), null, null);
      database.delete(DatabaseTables.TABLE_MEDIAMODES.getTableName(), null, null);
   }

   /**
    * Counts the active context's succeeded downloads; -1 marks a missing context, distinct from a
    * real count of 0. Unlike the wildcard media queries, rows stored with '###' are not counted.
    */
   int countDownloadedMedia() {
      if (contextId == null) return -1;
      SQLiteDatabase db = database;
      String sql = "Select count(*) from " + DatabaseTables.TABLE_EPISODEMEDIA + " WHERE (downloadstatus=" + MediaEntry.DownloadStatus.SUCCEEDED.code() + ") and contentsource=? and user=?";
      Cursor cursor = db.rawQuery(sql, DatabaseData.toArray(contextId.getContentSourceSlug(), contextId.getUserId()));
      try {
         cursor.moveToFirst();
         // count(*) yields one row, so column 0 holds the count; 0 is returned only if no row came
         // back.
         if (cursor.getCount() > 0 && cursor.getCount() > 0) return cursor.getInt(0);
      } finally {
         cursor.close();
      }
      return 0;
   }

   /**
    * Counts failed, no-space and unauthenticated entries, the finished set without succeeded.
    */
   int countFailedMedia() {
      if (contextId == null) return -1;
      SQLiteDatabase db = database;
      String sql = "Select count(*) from " + DatabaseTables.TABLE_EPISODEMEDIA + " WHERE (downloadstatus=" + MediaEntry.DownloadStatus.FAILED.code() + " or " +
              "downloadstatus=" + MediaEntry.DownloadStatus.NO_SPACE.code() + " or " +
              "downloadstatus=" + MediaEntry.DownloadStatus.UNAUTHENTICATED.code() + ")" +
              " and contentsource=? and user=?";
      Cursor cursor = db.rawQuery(sql, DatabaseData.toArray(contextId.getContentSourceSlug(), contextId.getUserId()));
      try {
         cursor.moveToFirst();
         if (cursor.getCount() > 0 && cursor.getCount() > 0) return cursor.getInt(0);
      } finally {
         cursor.close();
      }
      return 0;
   }

   /**
    * Counts only no-space entries, a subset of countFailedMedia.
    */
   int countExceededMedia() {
      if (contextId == null) return -1;
      SQLiteDatabase db = database;
      String sql = "Select count(*) from " + DatabaseTables.TABLE_EPISODEMEDIA + " WHERE downloadstatus=" + MediaEntry.DownloadStatus.NO_SPACE.code() + " and contentsource=? and user=?";
      Cursor cursor = db.rawQuery(sql, DatabaseData.toArray(contextId.getContentSourceSlug(), contextId.getUserId()));
      try {
         cursor.moveToFirst();
         if (cursor.getCount() > 0 && cursor.getCount() > 0) return cursor.getInt(0);
      } finally {
         cursor.close();
      }
      return 0;
   }

   /**
    * Counts entries that finished, failed, or are loading or requesting; waiting-for-Wi-Fi and
    * erased entries are not included.
    */
   int countDownloadableMedia() {
      if (contextId == null) return -1;
      SQLiteDatabase db = database;
      String sql = "Select count(*) from " + DatabaseTables.TABLE_EPISODEMEDIA + " WHERE (downloadstatus=" + MediaEntry.DownloadStatus.SUCCEEDED.code() +
              " or downloadstatus=" + MediaEntry.DownloadStatus.FAILED.code() +
              " or downloadstatus=" + MediaEntry.DownloadStatus.NO_SPACE.code() +
              " or downloadstatus=" + MediaEntry.DownloadStatus.UNAUTHENTICATED.code() +
              " or downloadstatus=" + MediaEntry.DownloadStatus.LOADING.code() +
              " or downloadstatus=" + MediaEntry.DownloadStatus.REQUESTING.code() + ")" +
              " and contentsource=? and user=?";
      Cursor cursor = db.rawQuery(sql, DatabaseData.toArray(contextId.getContentSourceSlug(), contextId.getUserId()));
      try {
         cursor.moveToFirst();
         if (cursor.getCount() > 0 && cursor.getCount() > 0) return cursor.getInt(0);
      } finally {
         cursor.close();
      }
      return 0;
   }

   /**
    * Loads the active context's root channel, stored under the fixed slug __root__. With no user
    * id in the context the user condition is dropped, and the first matching row of any user is
    * taken.
    */
   Channel getRootChannel() {
      if (contextId == null) return null;
      Cursor cursor;
      if (contextId.getUserId() != null)
         cursor = database.query(DatabaseTables.TABLE_CSE.getTableName(), null, "slug=? AND contentsource=? and user=?",
                 new String[]{"__root__", contextId.getContentSourceSlug(), contextId.getUserId()}, null, null, null);
      else
         cursor = database.query(DatabaseTables.TABLE_CSE.getTableName(), null, WHERE_SLUGS,
                 new String[]{"__root__", contextId.getContentSourceSlug()}, null, null, null);
      try {
         if (cursor.moveToFirst()) {
            return Channel.parseFromDbCursor(cursor);
         } else {
            return null;
         }
      } finally {
         cursor.close();
      }
   }

   /**
    * Loads a type 0 row by slug, content source and user. When several parents hold the slug, the
    * first row whose parent differs from the root parent name is returned. If every row has that
    * parent, the last one read is returned, and null when none match.
    */
   public Channel getChannel(ChannelId channelId) {
      Cursor cursor = database.query(DatabaseTables.TABLE_CSE.getTableName(), null,
              "slug=? AND contentsource=? and user=? AND type=0",
              new String[]{channelId.getChannelSlug(), channelId.getContentSourceSlug(), channelId.getUserId()}, null, null, null);
      Channel result = null;
      try {
         while (cursor.moveToNext()) {
            result = Channel.parseFromDbCursor(cursor);
            // A row with a null parent slug does not equal the root parent name and so ends the
            // loop.
            if (!getChannelParentName().equals(result.parentSlug)) {
               break;
            }
         }
         return result;
      } finally {
         cursor.close();
      }
   }

   private String getChannelParentName() {
      return databaseManager.getRootParentChannelName();
   }

   /**
    * True when any row of the given context has a null name; the selected parentslug column itself
    * is never read.
    */
   boolean hasEmptyTitleChannelParents(ContextId contextId) {
      Cursor cursor = database.query(DatabaseTables.TABLE_CSE.getTableName(), new String[]{"parentslug"},
              WHERE_CHANNEL_EPISODES + " AND name is NULL",
              new String[]{contextId.getUserId(), contextId.getContentSourceSlug()}, null, null, null);
      try {
         return cursor.getCount() > 0;
      } finally {
         cursor.close();
      }
   }

   /**
    * Smart channels take their items from smartContentProvider using the smart term and the active
    * context; the channel's count is set to the item count and saved on every call. Other
    * channels, and slugs with no channel row, list their direct child rows.
    */
   public List<AbstractElement> getChannelContent(ChannelId channelId) {
      final Channel channel = getChannel(channelId);
      if (channel != null && channel.isSmart()) {
         List<AbstractElement> smartItems = smartContentProvider.getSmartContent(channel.getSmartTerm(), contextId);
         channel.setCount(smartItems.size());
         channel.saveToDatabase();
         return smartItems;
      } else {
         return getChildrenContent(channelId);
      }
   }

   /**
    * Open cursor over every cse row of the given context; the caller must close it.
    */
   Cursor getContentForUser(ContextId contextId) {
      return database.query(DatabaseTables.TABLE_CSE.getTableName(), null, WHERE_CHANNEL_EPISODES, new String[]{contextId.getUserId(), contextId.getContentSourceSlug()}, null, null, null);
   }

   /**
    * Lists every direct child of the channel, whether channel, episode or document, sorted by
    * sortorder. The cursor is closed once DatabaseData has converted it.
    */
   private List<AbstractElement> getChildrenContent(ChannelId channelId) {
      Cursor cursor = null;
      try {
         StringBuilder sbWhere = new StringBuilder(150);
         ArrayList<String> args = new ArrayList<>();
         sbWhere.append("c.").append("parentslug").append("=?");
         args.add(channelId.getChannelSlug());
         if (sbWhere.length() > 0) {
            sbWhere.append(" AND ");
         }
         sbWhere.append("c.").append("user").append("=?");
         args.add(channelId.getUserId());
         sbWhere.append(" AND ").append("c.").append("contentsource").append("=?");
         args.add(channelId.getContentSourceSlug());
         final String sql = DatabaseData.DOC_EP_CHAN + " where " + sbWhere + " order by c.sortorder";
         cursor = database.rawQuery(sql, DatabaseData.toArray(args));
         return DatabaseData.cursorToAbstractElements(cursor);
      } finally {
         if (cursor != null)
            cursor.close();
      }
   }

   /**
    * Searches the active context's non-channel rows whose name, description, metadata, keywords or
    * status label contain the filter, capped at 100 rows, then keeps the media items the current
    * media filter allows. The filter is wrapped in % for LIKE, so % or _ inside it act as
    * wildcards. Rows with a null doctype fail the != tests and are left out, unlike in
    * getSearchFullContent.
    */
   List<MediaItemBinderData> getSearchItemsContent(final String filter) {
      if (contextId == null) return Collections.emptyList();
      ArrayList<String> selectionArgs = new ArrayList<>();
      selectionArgs.add(contextId.getUserId());
      selectionArgs.add(contextId.getContentSourceSlug());
      // Five copies of the pattern, one per LIKE placeholder, follow the user and content source
      // in bind order.
      for (int i = 0; i != 5; i++) {
         selectionArgs.add("%" + filter + "%");
      }
      final String sql = "user=? AND contentsource=? AND type!=0 AND doctype!=\"xml\" AND doctype!=\"csv\" AND doctype!=\"json\" AND (name LIKE ? OR " +
              "description LIKE ? OR " +
              "metadata LIKE ? OR " +
              "keywords LIKE ? OR " +
              "statusLabel LIKE ?" + ")";
      Cursor cursor = database.query(DatabaseTables.TABLE_CSE.getTableName(), null, sql, DatabaseData.toArray(selectionArgs), null, null, null, "100");
      List<AbstractElement> elements;
      List<MediaItemBinderData> results;
      try {
         elements = DatabaseData.cursorToAbstractElements(cursor);
         results = new ArrayList<>();
         MediaFilter mediaFilter = settingsManager.getMediaFilter();
         for (AbstractElement element : elements) {
            if (element instanceof MediaItem && mediaFilter.allows(MediaItemBinderData.getFromElement(element))) {
               results.add(MediaItemBinderData.getFromElement(element));
            }
         }
      } finally {
         cursor.close();
      }
      return results;
   }

   /**
    * Same text search as getSearchItemsContent restricted to channels (type 0) and capped at 100
    * rows, parsed straight into binder data.
    */
   List<ChannelBinderData> getSearchChannelsContent(final String filter) {
      if (contextId == null) return Collections.emptyList();
      ArrayList<String> selectionArgs = new ArrayList<>();
      selectionArgs.add(contextId.getUserId());
      selectionArgs.add(contextId.getContentSourceSlug());
      for (int i = 0; i != 5; i++) {
         selectionArgs.add("%" + filter + "%");
      }
      final String sql = "user=? AND contentsource=? AND type=0 AND (name LIKE ? OR " +
              "description LIKE ? OR " +
              "metadata LIKE ? OR " +
              "keywords LIKE ? OR " +
              "statusLabel LIKE ?" + ")";
      Cursor cursor = database.query(DatabaseTables.TABLE_CSE.getTableName(), null, sql, DatabaseData.toArray(selectionArgs), null, null, null, "100");
      try {
         return ChannelBinderData.parseCursor(cursor);
      } finally {
         cursor.close();
      }
   }

   /**
    * Searches every type with no row limit. When filterDocs is set, xml, csv and json doctypes are
    * dropped while rows without a doctype are kept. Only media items and channels are returned, in
    * cursor order.
    */
   List<ContentData> getSearchFullContent(final String filter, boolean filterDocs) {
      ArrayList<String> selectionArgs = new ArrayList<>();
      if (contextId == null) return Collections.emptyList();
      selectionArgs.add(contextId.getUserId());
      selectionArgs.add(contextId.getContentSourceSlug());
      for (int i = 0; i != 5; i++) {
         selectionArgs.add("%" + filter + "%");
      }
      StringBuilder where = new StringBuilder();
      where.append("user").append("=?");
      where.append(" AND ");
      where.append("contentsource").append("=?");
      if (filterDocs) {
         where.append(" AND (").
                 append("doctype").append(" IS NULL").
                 append(" OR (").append("doctype").append("!=").append("\"xml\"").
                 append(" AND ").append("doctype").append("!=").append("\"csv\"").
                 append(" AND ").append("doctype").append("!=").append("\"json\"").append(")").
                 append(')');
      }
      where.append(" AND (");
      where.append("name").append(" LIKE ? OR ");
      where.append("description").append(" LIKE ? OR ");
      where.append("metadata").append(" LIKE ? OR ");
      where.append("keywords").append(" LIKE ? OR ");
      where.append("statusLabel").append(" LIKE ?");
      where.append(')');
      Cursor cursor = database.query(DatabaseTables.TABLE_CSE.getTableName(), null, where.toString(), DatabaseData.toArray(selectionArgs), null, null, null);
      try {
         List<AbstractElement> elements = DatabaseData.cursorToAbstractElements(cursor);
         List<ContentData> datas = new ArrayList<>();
         for (AbstractElement item : elements) {
            if (item instanceof MediaItem) {
               datas.add(MediaItemBinderData.getFromElement(item));
            }
            if (item instanceof Channel) {
               datas.add(ChannelBinderData.getFromElement(item));
            }
         }
         return datas;
      } finally {
         cursor.close();
      }
   }

   /**
    * Loads the item's row under any parent and builds the object matching its type column; a
    * missing row gives null. The cast to T is unchecked, so a caller expecting the wrong subtype
    * gets a ClassCastException where it uses the result.
    */
   public <T extends MediaItem> T getMediaItem(ItemId itemId) throws ItemNotSupportedException {
      T mediaItem;
      final String[] selectionArgs = new String[]{itemId.getItemSlug(), itemId.getContentSourceSlug(), itemId.getUserId()};
      Cursor cursor = database.query(DatabaseTables.TABLE_CSE.getTableName(), null, "slug=? AND contentsource=? and user=?", selectionArgs, null, null, null);
      try {
         if (cursor.moveToFirst()) {
            int contentType = cursor.getInt(cursor.getColumnIndex("type"));
            // A null from findById, called with null as its fallback, means the stored type is
            // unsupported and raises ItemNotSupportedException.
            ItemType itemType = ItemType.findById(contentType, null);
            if (itemType == null) {
               throw new ItemNotSupportedException(itemId);
            }
            mediaItem = (T) DatabaseData.parseMediaItem(itemType, cursor);
         } else {
            mediaItem = null;
         }
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return mediaItem;
   }

   /**
    * Maps each of the active context's cse slugs, as an item id in that context, to its stored
    * version hash; the map is empty while contextId is null.
    */
   Map<ItemId, String> getItemVersions() {
      Map<ItemId, String> result = new HashMap<>();
      if (contextId == null) return result;
      Cursor cursor = database.query(DatabaseTables.TABLE_CSE.getTableName(), new String[]{"slug", "versionhash"},
              "user=? AND contentsource=?",
              new String[]{contextId.getUserId(), contextId.getContentSourceSlug()}, null, null, null);
      try {
         int colpos = cursor.getColumnIndex("slug");
         int colposVersionHash = cursor.getColumnIndex("versionhash");
         while (cursor.moveToNext()) {
            result.put(ItemId.make(cursor.getString(colpos), contextId), cursor.getString(colposVersionHash));
         }
         return result;
      } finally {
         cursor.close();
      }
   }

   /**
    * Maps slug to name for every row of the active context, channels and items alike; when a slug
    * repeats, the later row overwrites the earlier.
    */
   Map<String, String> getChannelNames() {
      Map<String, String> result = new HashMap<>();
      if (contextId == null) return result;
      Cursor cursor = database.query(DatabaseTables.TABLE_CSE.getTableName(), new String[]{"slug", "name"},
              "user=? AND contentsource=?",
              new String[]{contextId.getUserId(), contextId.getContentSourceSlug()}, null, null, null);
      try {
         int colpos = cursor.getColumnIndex("slug");
         int colposName = cursor.getColumnIndex("name");
         while (cursor.moveToNext()) {
            result.put(cursor.getString(colpos), cursor.getString(colposName));
         }
         return result;
      } finally {
         cursor.close();
      }
   }

}
