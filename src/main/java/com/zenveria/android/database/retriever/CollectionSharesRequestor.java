package com.zenveria.android.database.retriever;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.enums.AccessType;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.collections.CollectionShare;
import com.zenveria.android.model.collections.SharePermission;
import com.zenveria.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Every query and write is scoped to the user and contentsource in contextId, so initContextId
 * must be called before any other method.
 */
public class CollectionSharesRequestor extends BaseDatabaseRequestor {

    private ContextId contextId;

    /**
     * Initializes the context id of the active user/contentsource
     */
    public void initContextId() {
        // Takes the active context at call time; a later change of active context is not seen
        // until this is called again.
        contextId = settingsManager.getLastActiveContextId();
    }

    /**
     * Returns the entries in the CollectionsShares table for the active user and contentsource and for the given
     * collection slug.
     *
     * @param collectionSlug the collection slug to get the CollectionShares for
     * @return the collection of CollectionShares in the db for the given user, contentsource, collectionslug.  If no
     * entries are found, then an empty collection is returned.
     */
    public List<CollectionShare> getShares(final String collectionSlug) {
        Cursor cursor = null;
        List<CollectionShare> shares;
        try {
            // Shares and their nested permission queries are read inside one transaction.
            database.beginTransaction();
            cursor = database.query(DatabaseTables.TABLE_COLLECTION_SHARE.getTableName(), null,
                        "collectionSlug=? AND user=? AND contentsource=?",
                        new String[] {collectionSlug, contextId.getUserId(), contextId.getContentSourceSlug()}, null, null,
                        null);

            final int slugIndex = cursor.getColumnIndex("slug");
            final int nameIndex = cursor.getColumnIndex("name");
            final int expirationIndex = cursor.getColumnIndex("expiration");
            final int messageIndex = cursor.getColumnIndex("message");
            final int accessTypeIndex = cursor.getColumnIndex("accessType");
            final int linkIndex = cursor.getColumnIndex("link");

            shares = new ArrayList<CollectionShare>(cursor.getCount());

            while (cursor.moveToNext()) {
                final String slug = cursor.getString(slugIndex);
                final String accessTypeString = cursor.getString(accessTypeIndex);
                // A null or empty stored access type means PERMISSIONS. Any other value must match
                // an enum constant name exactly, or valueOf throws, so renaming constants breaks
                // existing rows.
                final AccessType accessType =
                    TextUtils.isEmpty(accessTypeString) ? AccessType.PERMISSIONS : AccessType
                        .valueOf(accessTypeString);

                final CollectionShare share =
                    new CollectionShare(slug, cursor.getString(nameIndex), cursor.getLong(expirationIndex),
                        cursor.getString(messageIndex), accessType);

                // Only PERMISSIONS shares have permission rows; other access types carry a link
                // instead.
                if (accessType == AccessType.PERMISSIONS) {
                    share.addPermissions(getPermissions(slug));

                } else {
                    share.setLink(cursor.getString(linkIndex));
                }

                shares.add(share);
            }

            database.setTransactionSuccessful();

        } finally {
            Utils.close(cursor);
            // Runs even after an exception; since setTransactionSuccessful was not reached, the
            // transaction is rolled back.
            database.endTransaction();
        }

        return shares;
    }

    /**
     * Opens no transaction of its own and relies on the caller's. Returns an empty list when the
     * share has no permissions.
     */
    private List<SharePermission> getPermissions(final String shareSlug) {

        Cursor cursor = null;
        List<SharePermission> permissions;
        try {
            cursor = database.query(DatabaseTables.TABLE_SHARE_PERMISSION.getTableName(), null,
                        "shareSlug=? AND user=? AND contentsource=?",
                        new String[] {shareSlug, contextId.getUserId(), contextId.getContentSourceSlug()}, null, null, null);

            final int slugIndex = cursor.getColumnIndex("slug");
            final int nameIndex = cursor.getColumnIndex("name");
            final int emailIndex = cursor.getColumnIndex("email");
            final int displayNameIndex = cursor.getColumnIndex("displayName");
            final int typeIndex = cursor.getColumnIndex("type");

            permissions = new ArrayList<SharePermission>(cursor.getCount());
            while (cursor.moveToNext()) {

                final SharePermission sharePermission =
                    new SharePermission(cursor.getString(slugIndex), cursor.getString(nameIndex), cursor.getString(emailIndex),
                        cursor.getString(displayNameIndex), cursor.getString(typeIndex));
                permissions.add(sharePermission);
            }

        } finally {
            Utils.close(cursor);
        }

        return permissions;
    }

    /**
     * Stores all the given shares for this contentsource/user in the given collection slug
     * @param collectionSlug the collection slug to store the shares for.
     * @param collectionShares the shares to store
     */
    public void saveCollectionShares(final String collectionSlug, final Collection<CollectionShare> collectionShares) {
        // Each share commits in its own transaction, so a failure partway leaves earlier shares
        // saved. An empty collection does nothing.
        for (final CollectionShare collectionShare : collectionShares) {
            saveCollectionShare(collectionSlug, collectionShare);
        }
    }

    /**
     *  Stores the given share for this contentsource/user in the given collection slug
     * @param collectionSlug the collection slug to store the share for.
     * @param collectionShare the share to store
     */
    public void saveCollectionShare(final String collectionSlug, final CollectionShare collectionShare) {

        final String shareSlug = collectionShare.getSlug();

        final ContentValues shareValues = new ContentValues();
        shareValues.put("contentsource", contextId.getContentSourceSlug());
        shareValues.put("user", contextId.getUserId());
        shareValues.put("collectionSlug", collectionSlug);
        shareValues.put("slug", shareSlug);
        shareValues.put("name", collectionShare.getName());
        shareValues.put("expiration", collectionShare.getExpiration());
        shareValues.put("message", collectionShare.getMessage());
        shareValues.put("accessType", collectionShare.getAccessType().name());
        // PERMISSIONS shares always store an empty link.
        shareValues.put("link",
            collectionShare.getAccessType() == AccessType.PERMISSIONS ? "" : collectionShare.getLink());

        try {
            // Permissions are cleared before the share row is replaced, so a share that changed to
            // a link type keeps no old permission rows. Permission shares get theirs written
            // fresh.
            database.beginTransaction();

            // make sure we clean all related permissions entries
            deletePermissions(shareSlug);
            // A row conflicting on a unique key is replaced rather than making the insert fail.
            database.insertWithOnConflict(DatabaseTables.TABLE_COLLECTION_SHARE.getTableName(), null, shareValues,
                SQLiteDatabase.CONFLICT_REPLACE);

            if (collectionShare.getAccessType() == AccessType.PERMISSIONS) {
                saveCollectionPermissions(collectionShare);
            }

            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }
    }

    private void saveCollectionPermissions(final CollectionShare collectionShare) {
        final Collection<SharePermission> permissions = collectionShare.getPermissions();

        // properties that are used across all permissions entries
        final ContentValues permissionValues = new ContentValues();
        permissionValues.put("shareSlug", collectionShare.getSlug());
        permissionValues.put("contentsource", contextId.getContentSourceSlug());
        permissionValues.put("user", contextId.getUserId());

        for (final SharePermission permission : permissions) {

            permissionValues.put("slug", permission.getPermissionId());
            permissionValues.put("name", permission.getName());
            permissionValues.put("email", permission.getEmail());
            permissionValues.put("displayName", permission.getDisplayName());
            permissionValues.put("type", permission.getType());

            database.insert(DatabaseTables.TABLE_SHARE_PERMISSION.getTableName(), null, permissionValues);
        }
    }

    /**
     * Deletes the given share from the given collection slug
     * @param collectionSlug the collection to delete a specific share from
     * @param shareSlug the share slug to delete
     */
    public void deleteShare(final String collectionSlug, final String shareSlug) {
        database.delete(DatabaseTables.TABLE_COLLECTION_SHARE.getTableName(),
            "collectionSlug=? AND slug=? AND user=? AND contentsource=?",
            new String[] {collectionSlug, shareSlug, contextId.getUserId(), contextId.getContentSourceSlug()});

        deletePermissions(shareSlug);
    }

    /**
     * Deletes all the shares in the given collection
     * @param collectionSlug the collection slug to delete shares from
     */
    public void deleteCollectionShares(final String collectionSlug) {
        try {
            // Share slugs are read before the share rows are deleted, because afterwards their
            // permissions could no longer be found.
            database.beginTransaction();

            Cursor cursor = null;
            try {
                cursor = database.query(DatabaseTables.TABLE_COLLECTION_SHARE.getTableName(), new String[] {"slug"},
                            "collectionSlug=? AND user=? AND contentsource=?",
                            new String[] {collectionSlug, contextId.getUserId(), contextId.getContentSourceSlug()}, null, null, null);

                final int slugIndex = cursor.getColumnIndex("slug");
                while (cursor.moveToNext()) {
                    deletePermissions(cursor.getString(slugIndex));
                }

            } finally {
                Utils.close(cursor);
            }

            database.delete(DatabaseTables.TABLE_COLLECTION_SHARE.getTableName(),
                "collectionSlug=? AND user=? AND contentsource=?",
                new String[] {collectionSlug, contextId.getUserId(), contextId.getContentSourceSlug()});

            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }

    }

    /**
     * Deletes all the permission entries associated with the given share
     * @param shareSlug the share slug to delete permissions for
     */
    private void deletePermissions(final String shareSlug) {
        // Matches on share slug within the active user and contentsource only, whatever collection
        // the share belongs to.
        database.delete(DatabaseTables.TABLE_SHARE_PERMISSION.getTableName(),
            "shareSlug=? AND user=? AND contentsource=?",
            new String[] {shareSlug, contextId.getUserId(), contextId.getContentSourceSlug()});
    }

}
