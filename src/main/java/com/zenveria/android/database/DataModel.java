/*
 * Keeps in-memory caches in front of IDatabaseManager: element lists per channel and preload
 * flags. Both maps use a string key built from a content source slug, a slug and a user or
 * provider id. Reads fall through to the database on a miss, and the result is stored for later
 * calls. Callers invalidate entries through the remove and clear methods or by registering the
 * channel-update receiver. The constructor fills databaseManager from the Zenveria component, so
 * that component must be available before a DataModel is created.
 */
package com.zenveria.android.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.pieces.AbstractDocumentEpisode;
import com.zenveria.android.pieces.AbstractElement;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

//NOT THREAD SAFE!
public class DataModel {

    private static final Logger L = Logger.getLogger(DataModel.class);

    /**
     * Set from outside during construction. The constructor returns only after inject() has run,
     * so the database lookups in the other methods assume this field is filled.
     */
    @Inject
    transient IDatabaseManager databaseManager;
    
    /**
     * Element lists from the database, keyed by createKey(content source, channel slug, user id).
     */
    private HashMap<String, List<AbstractElement>> channelCache = new HashMap<>();
    /**
     * Preload flags. isPreloaded keys them by the episode's content source, the episode slug and a
     * provider id. getChannelElements stores them under the channel key.
     */
    private HashMap<String, Boolean> isPreloadedCache = new HashMap<>();

    public DataModel() {
        Zenveria.getComponent().inject(this);
    }

    /**
     * The parts are joined with no separator, so ("ab","c","u") and ("a","bc","u") give the same
     * key "abcu". A null part appears as the text "null".
     */
    private static String createKey(String contentSourceSlug, String channelSlug, String userId) {
        return (contentSourceSlug + channelSlug + userId);
    }

    /**
     * Returns the cached list when the channel was loaded before. Otherwise it queries the
     * database and caches a non-null result, so only the first call per key reaches the database.
     */
    public List<AbstractElement> getChannelElements(ChannelId channelId) {
        String key = createKey(channelId.getContentSourceSlug(), channelId.getChannelSlug(), channelId.getUserId());
        //if channel was in cache
        List<AbstractElement> result = channelCache.get(key);
        if (result != null) {
            //return source from cache
            return result;
        }
        //load channel content from database
        result = databaseManager.getChannelContent(channelId);
        // A null result is not cached, so the next call for the same channel queries the database
        // again. The method then returns null.
        if (result != null) {
            //cache that channel result
            channelCache.put(key, result);
            // Each episode in the list triggers one isPreload query, and each query overwrites the
            // same channel key. With two episodes whose flags are true and false, the stored value
            // is false.
            for(AbstractElement e: result) {
                if(e instanceof AbstractDocumentEpisode) {
                    boolean isPreload = databaseManager.isPreload(((AbstractDocumentEpisode) e).getItemId());
                    isPreloadedCache.put(key, isPreload);
                }
            }
            return result;
        }
        return null;
    }

    public boolean isInChannelCache(String contentSourceSlug, String channelSlug, String userId) {
        String key = createKey(contentSourceSlug, channelSlug, userId);
        return channelCache.containsKey(key);
    }

    public List<AbstractElement> getChannelContentFromCache(ChannelId channelId) {
        return getChannelContentFromCache(channelId.getContentSourceSlug(), channelId.getChannelSlug(), channelId.getUserId());
    }

    public List<AbstractElement> getChannelContentFromCache(String contentSourceSlug, String channelSlug, String userId) {
        String key = createKey(contentSourceSlug, channelSlug, userId);
        return channelCache.get(key);
    }

    /**
     * The flag is fetched from the database once per key and then served from the map until
     * clearPreloadedCache or clearCache runs.
     */
    public boolean isPreloaded(AbstractDocumentEpisode episode, String preloaderProviderId) {
        String key = createKey(episode.contentSourceSlug, episode.slug, preloaderProviderId);
        Boolean result = isPreloadedCache.get(key);
        if (result == null) {
            boolean isPreload = databaseManager.isPreload(episode.getItemId());
            isPreloadedCache.put(key, isPreload);
            return isPreload;
        }
        return result;
    }

    /**
     * Drops only the preload flags. Cached channel lists stay.
     */
    public void clearPreloadedCache() {
        isPreloadedCache.clear();
    }

    public void clearCache() {
        channelCache.clear();
        isPreloadedCache.clear();
    }

    /**
     * Removes only the channel list. Any preload flag stored under the same key remains until a
     * clear.
     */
    public void removeFromCache(String contentSourceSlug, String channelSlug, String userId) {
        String key = createKey(contentSourceSlug, channelSlug, userId);
        channelCache.remove(key);
    }
    
    public void removeFromCache(ChannelId channelId) {
        removeFromCache(channelId.getContentSourceSlug(), channelId.getChannelSlug(), channelId.getUserId());
    }

    /**
     * On each broadcast, drops the cached list for the channel named by the extras "slug",
     * "contentsource" and "user". If any of the three is missing, nothing is removed. The receiver
     * writes to the same unsynchronized map, so it has to run on the thread that uses this model.
     */
    private final BroadcastReceiver doChannelUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String channelSlug = intent.getExtras().getString("slug");
            String contentSource = intent.getExtras().getString("contentsource");
            String fPuserId = intent.getExtras().getString("user");
            if (channelSlug != null && contentSource != null && fPuserId != null) {
                String key = createKey(contentSource, channelSlug, fPuserId);
                channelCache.remove(key);
            }
        }
    };

    /**
     * Returns the same receiver instance every time, so the reference a caller registers can later
     * be used to unregister it.
     */
    public BroadcastReceiver getDoChannelUpdateReceiver() {
        return doChannelUpdateReceiver;
    }

    public void logTrace() {
    }
}
