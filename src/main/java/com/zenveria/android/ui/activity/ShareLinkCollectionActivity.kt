/*
 * Shows the items of a shared media collection passed in through the launching intent, and opens
 * whichever item the user picks. The collection is read lazily from the intent extra and handed to
 * a ShareLinkCollectionViewModel built by a custom factory. That view model's item list is
 * observed into a CollectionItemsAdapter, which starts empty. Loading is triggered only when the
 * factory really ran. On a configuration change the existing view model, and its LiveData value,
 * is reused instead.
 */
package com.zenveria.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.R
import com.zenveria.android.enums.ContainerType
import com.zenveria.android.enums.DirectoryType
import com.zenveria.android.enums.PlayerMode
import com.zenveria.android.manager.ISettingsManager
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.pieces.MediaItem
import com.zenveria.android.pieces.media.Episode
import com.zenveria.android.ui.adapter.collections.CollectionItemsAdapter
import com.zenveria.android.ui.listener.SelectCollectionItemListener
import com.zenveria.android.utils.MediaUtils
import com.zenveria.android.video.exoplayer.PlayerActivity
import com.zenveria.android.video.mediaplayer.VideoActivity

class ShareLinkCollectionActivity : ZenveriaKotlinActivity(), SelectCollectionItemListener {

    companion object {
        private const val EXTRA_ITEMS = "ShareLinkCollectionActivity.Items"

        /**
         * Builds the only intent shape this activity understands, since mediaCollection later
         * reads the collection back from EXTRA_ITEMS with getSerializableExtra and casts it.
         */
        fun createIntent(context: Context, sharedCollection: MediaCollection): Intent {
            return Intent(context, ShareLinkCollectionActivity::class.java).apply {
                putExtra(EXTRA_ITEMS, sharedCollection)
            }
        }

        /**
         * Audio episodes go to EpisodeShowActivity; videos go to PlayerActivity for any player
         * mode other than MEDIA_PLAYER, otherwise to VideoActivity.
         */
        fun openEpisodeIntent(context: Context, settingsManager: ISettingsManager, mediaUtils: MediaUtils, episode: Episode): Intent {
            return if (episode.isAudio()) {
                episode.let {
                    EpisodeShowActivity.createIntent(
                        context,
                        it.contentSourceSlug,
                        it.slug,
                        it.user,
                        "",
                        false
                    )
                }
            } else {
                episode.let {
                    val useExoPlayer = settingsManager.getPlayerMode() != PlayerMode.MEDIA_PLAYER

                    // Surface rendering is forced for MPD containers even when the mode is not
                    // EXO_PLAYER_SURFACE. For example, an MPD video in a third mode yields
                    // PlayerActivity with this flag true.
                    val setSurfaceTypeToViewRendering = mediaUtils.isVideoOfType(it, ContainerType.MPD) || settingsManager.getPlayerMode() == PlayerMode.EXO_PLAYER_SURFACE

                    if (useExoPlayer) {
                        PlayerActivity.createIntent(
                            context,
                            it,
                            false,
                            setSurfaceTypeToViewRendering,
                            false,
                            false
                        )
                    } else VideoActivity.createIntent(
                        context,
                        it,
                        false
                    )
                }
            }
        }
    }

    /**
     * Throws if the activity was started without the collection extra, because the cast is not
     * nullable.
     */
    private val mediaCollection: MediaCollection by lazy {
        intent.getSerializableExtra(EXTRA_ITEMS) as MediaCollection
    }

    private val viewModel: ShareLinkCollectionViewModel by lazy {
        // The factory is invoked only when the store holds no ShareLinkCollectionViewModel yet.
        // Setting the flag here is how onCreate tells first creation from reuse.
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                viewModelCreated = true
                @Suppress("UNCHECKED_CAST")
                return ShareLinkCollectionViewModel(this@ShareLinkCollectionActivity.application, mediaCollection) as T
            }
        }).get(ShareLinkCollectionViewModel::class.java)
    }

    private lateinit var itemListAdapter: CollectionItemsAdapter

    /**
     * Stays false when the view model comes back from the store, so a rotation does not reload the
     * list.
     */
    private var viewModelCreated = false


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.share_link_collection_activity)

        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        title = mediaCollection.name

        // Created with an empty list; real items arrive later through observeViewModel.
        itemListAdapter =
            CollectionItemsAdapter(this, emptyList(), this, null, drawableManager)
        findViewById<RecyclerView>(R.id.share_link_collection_items).run {
            adapter = itemListAdapter
        }

        // Must run before the viewModelCreated check, because this is the first access to the lazy
        // viewModel and is what makes the factory run and set the flag.
        observeViewModel()

        if (viewModelCreated) {
            viewModel.load()
        }
    }


    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }


    /**
     * Episodes are opened directly through openEpisodeIntent. Every other item is delegated to
     * mediaManager with the COLLECTION directory type.
     */
    override fun onSelectCollectionItem(item: MediaItem) {
        if (item is Episode) {
            startActivity(openEpisodeIntent(this, settingsManager, mediaUtils, item))

        } else {
            mediaManager.openMediaItem(this, item.itemId, DirectoryType.COLLECTION, null)
        }
    }

    private fun observeViewModel() {
        // Replaces the adapter's whole data set on each emission, including the value kept by a
        // reused view model.
        viewModel.items.observe(this) {
            itemListAdapter.data = it
        }
    }


}
