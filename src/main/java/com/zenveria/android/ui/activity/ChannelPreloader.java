package com.zenveria.android.ui.activity;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.DataSource;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;

import java.util.List;

import javax.inject.Inject;

/**
 * Loads the elements of the sub-channels of a browsed channel from the database into the data model cache,
 * so that opening one of them shows its content at once.
 */
public class ChannelPreloader {

    private static final Logger L = Logger.getLogger(ChannelPreloader.class);

    /** Only this many sub-channels are warmed up per channel, the first ones shown. */
    private static final int MAX_PRELOADED_CHANNELS = 20;

    @Inject
    transient IZenveria app;
    @Inject
    transient ChannelsManager channelsManager;

    public ChannelPreloader() {
        Zenveria.getComponent().inject(this);
    }

    /**
     * Preloads, in the background, the elements of the channels found among the given elements.
     *
     * @param contextId the context the elements belong to
     * @param elements  the elements of the browsed channel
     */
    public void preloadSubchannels(final ContextId contextId, final List<? extends AbstractElement> elements) {
        if (contextId == null || elements == null || elements.isEmpty()) {
            return;
        }
        Zenveria.executeAsync(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                for (AbstractElement element : elements) {
                    if (!(element instanceof Channel)) {
                        continue;
                    }
                    if (count++ >= MAX_PRELOADED_CHANNELS) {
                        break;
                    }
                    final ChannelId channelId = ChannelId.make(element.slug, contextId);
                    if (app.getDataModel().getChannelContentFromCache(channelId) == null) {
                        try {
                            channelsManager.getChannelElementsFetcher().fetch(channelId, DataSource.DATABASE).get();
                        } catch (Exception e) {
                            L.w("Can't preload channel " + channelId, e);
                        }
                    }
                }
            }
        });
    }
}
