/*
 * Glide bitmap transformation that scales an image so it covers the requested size and picks, per
 * axis, which part of the overflow stays visible. transform computes one uniform scale and an
 * offset from each axis's fraction, then draws into a bitmap taken from Glide's pool. equals,
 * hashCode and updateDiskCacheKey are all derived from the two positions, so crops with different
 * positions get separate cache entries.
 */
package com.zenveria.android.features.workspace

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Scales the image to fill the target (like a center crop) but keeps the part of the image named by
 * [xPosition] and [yPosition]: for [Position.Start] the left (top) edge, for [Position.End] the right (bottom) edge.
 */
class PositionCrop(
    private val xPosition: Position,
    private val yPosition: Position
) : BitmapTransformation() {

    /**
     * fraction is the share of the overflow moved off screen: 0 keeps the start edge, 1 keeps the
     * end edge, and 0.5 splits it evenly.
     */
    enum class Position(internal val fraction: Float) {
        Start(0f),
        Center(0.5f),
        End(1f);

        companion object {
            /**
             * The position for a workspace background position value ("left", "top", "center", "right", "bottom"...);
             * anything not known, or none, is [Center].
             */
            fun parse(value: String?): Position = when (value?.trim()?.lowercase(Locale.ROOT)) {
                "left", "top", "start" -> Start
                "right", "bottom", "end" -> End
                else -> Center
            }
        }
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // An image already at the target size needs no work, so the input itself is returned.
        if (toTransform.width == outWidth && toTransform.height == outHeight) {
            return toTransform
        }
        // The larger ratio makes both sides cover the target; e.g. 200x100 into 100x100 gives
        // scale 1 and 100 pixels of overflow in x, so dx is 0, -50 or -100 for Start, Center or
        // End.
        val scale = max(outWidth.toFloat() / toTransform.width, outHeight.toFloat() / toTransform.height)
        val dx = (outWidth - toTransform.width * scale) * xPosition.fraction
        val dy = (outHeight - toTransform.height * scale) * yPosition.fraction

        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate(dx.roundToInt().toFloat(), dy.roundToInt().toFloat())

        val result = pool.get(outWidth, outHeight, toTransform.config ?: Bitmap.Config.ARGB_8888)
        result.setHasAlpha(toTransform.hasAlpha())
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, matrix, Paint(Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG))
        canvas.setBitmap(null)
        return result
    }

    override fun equals(other: Any?): Boolean =
        other is PositionCrop && other.xPosition == xPosition && other.yPosition == yPosition

    override fun hashCode(): Int = ID.hashCode() * 31 + xPosition.ordinal * 3 + yPosition.ordinal

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        // Ordinals go into the disk cache key, so reordering Position changes the keys of images
        // already cached.
        messageDigest.update(ByteBuffer.allocate(8).putInt(xPosition.ordinal).putInt(yPosition.ordinal).array())
    }

    companion object {
        private const val ID = "com.zenveria.android.features.workspace.PositionCrop"
        private val ID_BYTES = ID.toByteArray(Key.CHARSET)
    }
}
