package com.zenveria.android.features.workspace

import com.zenveria.android.pieces.media.Episode
import com.zenveria.android.pieces.media.MediaMode
import com.zenveria.android.pieces.user.User
import com.zenveria.android.video.exoplayer.VideoPlayer

/**
 * What a workspace video section needs to play its video.
 * @property rendererBuilder builds the renderers of the player for the video's stream.
 * @property mediaMode the media mode played, whose size gives the aspect ratio; null when unknown.
 * @property episode the video item.
 * @property user the active user, for the watermark; null when not known.
 */
data class ActiveVideoInfo(
    val rendererBuilder: VideoPlayer.RendererBuilder,
    val mediaMode: MediaMode?,
    val episode: Episode,
    val user: User?
)
