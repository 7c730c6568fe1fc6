/*
 * Starts storyboard preparation for one item on the background worker thread of an IntentService.
 * Callers build the start intent with newStoryboardCreatorServiceIntent; onHandleIntent reads the
 * same two extras back and hands them to the shared StoryboardHandler, which does the download and
 * storage.
 */
package com.zenveria.android.storyboard;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ItemId;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

public class StoryboardCreatorService extends IntentService {
    private static final String ITEM_ID_EXTRA = "itemIdExtra";
    private static final String STORYBOARD_URL_EXTRA = "storyboardUrlExtra";

    @Inject transient IZenveria app = null;
    private final StoryboardHandler storyboardHandler;
    /**
     * Ids already handled by this service instance; a second intent for an id already in the set
     * is dropped.
     */
    private Set<ItemId> workingIds = new HashSet<>();

    public StoryboardCreatorService() {
        super(StoryboardCreatorService.class.getSimpleName());
        // Injection must come first, because app is null until the component fills it and the next
        // line reads from it.
        Zenveria.getComponent().inject(this);
        storyboardHandler = app.getStoryboardHandler();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final ItemId itemId = intent.getParcelableExtra(ITEM_ID_EXTRA);
        if (!workingIds.add(itemId)) {
            return;
        }

        final String storyboardUrl = intent.getStringExtra(STORYBOARD_URL_EXTRA);
        storyboardHandler.loadStoryboardOrSkip(itemId, storyboardUrl);
    }

    public static Intent newStoryboardCreatorServiceIntent(Context context, ItemId itemId, String storyboardUrl) {
        final Intent intent = new Intent(context, StoryboardCreatorService.class);
        // The cast picks the Parcelable overload of putExtra, matching getParcelableExtra on the
        // reading side.
        intent.putExtra(ITEM_ID_EXTRA, (Parcelable) itemId);
        intent.putExtra(STORYBOARD_URL_EXTRA, storyboardUrl);
        return intent;
    }
}
