/*
 * Plays one workspace video section inside a scrolling row, tying a VideoPlayer's life both to the
 * row binding and to the SurfaceView's surface. updateUI tears down any earlier player and starts
 * loading the video on a background coroutine. Once it loads, a new player is built on the main
 * thread and is given the surface if one already exists. When the surface is destroyed, the player
 * is detached and paused, and surfaceCreated later reattaches it through loadVideo, resuming
 * playback if it had been playing. Player state callbacks size the surface to the video and set up
 * the watermark.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.text.TextUtils
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.zenveria.android.R
import com.zenveria.android.features.workspace.ActiveVideoInfo
import com.zenveria.android.features.workspace.WorkspaceItem
import com.zenveria.android.features.workspace.WorkspacePageViewModel
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionVideoMetadataResponse
import com.zenveria.android.pieces.media.MediaMode
import com.zenveria.android.ui.watermark.WatermarkController
import com.zenveria.android.video.exoplayer.VideoController
import com.zenveria.android.video.exoplayer.VideoPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class WorkspaceItemVideoViewHolder(parent: ViewGroup, viewModel: WorkspacePageViewModel) :
  WorkspaceItemViewHolder(R.layout.workspace_page_row_item_video, parent, viewModel),
  SurfaceHolder.Callback, VideoPlayer.Listener {

  private val titleView: TextView = itemView.findViewById(R.id.workspace_page_row_item_title)
  private val surfaceView: SurfaceView = itemView.findViewById(R.id.workspace_page_row_item_video)
  private val watermarkContainer: FrameLayout = itemView.findViewById(R.id.watermarkContainer)

  private val mediaController: VideoController = VideoController(itemView.context, background)

  private var player: VideoPlayer? = null
  /**
   * Set when losing the surface interrupted playback, so the next surface can resume it; cleared
   * once used and on each new binding.
   */
  private var playOnReConnectToSurface: Boolean = false
  private var surface: Surface? = null
  private var metadata: WorkspacePageSectionVideoMetadataResponse? = null
  private var videoInfo: ActiveVideoInfo? = null
  private var watermarkController: WatermarkController? = null
  /**
   * Kept so clearVideo can cancel a running load and loadVideo can avoid starting a second one.
   */
  private var loadJob: Job? = null

  init {
    mediaController.setAnchorView(surfaceView)
  }

  override fun onClick() {
    // Controls are shown only once a player exists.
    player?.let {
      mediaController.updatePausePlay()
      mediaController.show()
    }
  }

  override fun updateUI(data: WorkspaceItem) {
    // Reset first so an interruption recorded for the previously bound item cannot restart
    // playback for this one.
    playOnReConnectToSurface = false
    clearVideo()
    surfaceView.holder.addCallback(this)
    metadata = data.item!!.metadata as WorkspacePageSectionVideoMetadataResponse
    metadata?.let {
      loadVideo(it)
    }
  }

  override fun clearUI() {
    clearVideo()
  }

  private fun clearVideo() {
    player?.let {
      if (it.isPlaying) {
        it.pause()
      }
      // The listener is removed before release so state callbacks from the old player no longer
      // reach this holder.
      it.removeListener(this)
      it.setSurface(null)
      it.release()
    }
    player = null
    loadJob?.cancel()
    loadJob = null
    videoInfo = null
    mediaController.isEnabled = false
    // Undoes any size set by adjustAspectRatio, so the next video starts from full width and
    // wrapped height.
    surfaceView.layoutParams = surfaceView.layoutParams.apply {
      height = ViewGroup.LayoutParams.WRAP_CONTENT
      width = ViewGroup.LayoutParams.MATCH_PARENT
    }
  }

  private fun loadVideo(metadata: WorkspacePageSectionVideoMetadataResponse) {
    if (videoInfo == null) {
      // A load already in flight is left to finish rather than started twice, for example when
      // surfaceCreated arrives before updateUI's load ends.
      if (loadJob?.isActive == true) return
      loadJob = launch(Dispatchers.IO) {
        try {
          // Runs on the IO dispatcher; if it returns null, no player is created.
          videoInfo = viewModel.loadVideo(metadata.itemSlug)
          videoInfo?.let {
            // The player and views are touched only on the main thread.
            withContext(Dispatchers.Main) {
              val newPlayer = VideoPlayer(it.rendererBuilder)
              newPlayer.prepare()
              // Playback starts by itself only when autoStart is exactly true; null counts as
              // false.
              newPlayer.playWhenReady = metadata.autoStart == true
              newPlayer.addListener(this@WorkspaceItemVideoViewHolder)
              // If the surface was created before loading finished, it is attached here; otherwise
              // surfaceCreated attaches it later through the else branch.
              surface?.let { alreadySetSurface ->
                newPlayer.setSurface(alreadySetSurface)
              }
              mediaController.setMediaPlayer(newPlayer.playerControl)
              mediaController.isEnabled = true
              player = newPlayer

              if (TextUtils.isEmpty(metadata.title)) {
                titleView.visibility = View.GONE
              } else {
                titleView.text = metadata.title
                titleView.visibility = View.VISIBLE
              }
            }
          }
        } catch (t: Throwable) {
          // Any failure while loading, including one from the view model, shows the error state on
          // the main thread.
          withContext(Dispatchers.Main) {
            showError()
          }
        }
      }
    } else {
      // Reached once video info exists, usually from surfaceCreated. With both a surface and a
      // player, the player is reattached and restarted if losing the surface had interrupted it.
      // The watermark resumes whenever a surface exists.
      surface?.let {
        player?.let { it2 ->
          it2.setSurface(it)
          if (playOnReConnectToSurface) {
            playOnReConnectToSurface = false
            it2.playWhenReady = true
          }
        }
        watermarkController?.resume()
      }
    }
  }

  private fun adjustAspectRatio(mediaMode: MediaMode) {
    // Width over height; for example, 2000 by 1000 gives 2.0, and a surface 1080 pixels wide then
    // gets a height of 540.
    val videoAspectRatio = mediaMode.width.toFloat() / mediaMode.height
    surfaceView.layoutParams = surfaceView.layoutParams.apply {
      // Height follows from the surface's current width, so a width of 0, as before layout, gives
      // a height of 0.
      this.height = (surfaceView.width / videoAspectRatio).roundToInt()
      this.width = surfaceView.width
    }
  }

  override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    // Keeps the watermark sized to the surface.
    watermarkController?.onContentSizeChanged(width, height)
  }

  override fun surfaceDestroyed(holder: SurfaceHolder) {
    this.player?.let {
      if (it.isPlaying) {
        it.pause()
        // Recorded only when the player was actually playing, so a paused video stays paused after
        // the surface returns.
        playOnReConnectToSurface = true
      }
      it.setSurface(null)
    }
    watermarkController?.pause()
    surface = null
  }

  override fun surfaceCreated(holder: SurfaceHolder) {
    // Stored first so loadVideo can attach this surface to the player.
    surface = holder.surface
    watermarkController?.onContentSizeChanged(holder.surfaceFrame.width(), holder.surfaceFrame.height())
    metadata = data?.item?.metadata as WorkspacePageSectionVideoMetadataResponse
    metadata?.let {
      loadVideo(it)
    }
  }

  override fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
    // Only state 4 is handled; every other state is ignored.
    when (playbackState) {
      // player is ready
      4 -> {
        videoInfo?.mediaMode?.let {
          adjustAspectRatio(it)
        }
        // Only autostart items are muted here.
        if (metadata?.autoStart == true) {
          player?.mute()
        }
        videoInfo?.let {
          // A watermark is set up only when the loaded info has a user, using that user and the
          // episode; each call replaces the stored controller.
          it.user?.let { user ->
            watermarkController = WatermarkController(watermarkContainer).also { watermarkController ->
              watermarkController.setupWatermark(it.episode, user)
            }
          }
        }
      }
      else -> {
      }
    }
  }

  override fun onError(e: Exception) {
    // Player errors show the same error state as a failed load.
    showError()
  }

  override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
  }
}
