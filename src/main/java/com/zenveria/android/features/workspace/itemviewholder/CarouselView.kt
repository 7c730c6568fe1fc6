/*
 * A ViewGroup that places its children around an ellipse and rotates them as a carousel in
 * response to drags, flings and programmatic selection. Touch events pass through
 * onInterceptTouchEvent, which claims a gesture once it moves past the touch slop, and then
 * onTouchEvent, which feeds GestureListener; the listener turns scroll and fling vectors into
 * rotation changes or a new selectedIndex. Every write to carouselRotation triggers a relayout,
 * and onLayout computes each child's position from that angle, then notifyCurrentIndex reports the
 * lowest child through onScrollListener. RotationAnimator animates between angles along the
 * shorter way around and wraps the settled angle back into 0..2π. Drawing order and scale come
 * from each child's y, so lower children are drawn on top and appear larger.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.animation.Animator
import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation
import android.widget.Scroller
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

class CarouselView: ViewGroup {

    companion object {
        private const val twoPI = Math.PI * 2
        private const val durationForAutoCenter = 100L
        private const val durationForTap = 1000L
        /**
         * Used by onScroll to turn a signed scroll distance in pixels into radians: a 40 px step
         * changes the rotation by 0.1.
         */
        private const val flingVelocityDownscale = 400
    }

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int, defStyleRes: Int): super(context, attrs, defStyle, defStyleRes)

    private var _selectedIndex: Int = 0
    var selectedIndex: Int
        get() {
            return _selectedIndex
        }
        set(newValue) {
            // The backing field changes at once, while the visible rotation animates to it over
            // durationForTap.
            setSelectedIndex(newValue, durationForTap)
        }

    /**
     * During construction there are no children, so this is 0; onViewAdded recomputes it as
     * children arrive.
     */
    internal var carouselRotation: Float = calculateRotationForSelectedIndex(selectedIndex)
        /**
         * Child positions are derived from the rotation in onLayout, so every animation frame or
         * drag step causes a relayout.
         */
        private set(newRotation) {
            field = newRotation
            invalidate()
            requestLayout()
        }

    var onScrollListener: ((Int) -> Unit)? = null

    /**
     * Target angle for the animator; startRotationToRequested does nothing when the current
     * rotation already equals it.
     */
    private var requestedCarouselRotation = carouselRotation
    /**
     * -1 means no child has been reported yet, so the first computed lowest child always differs
     * and is reported.
     */
    private var currentIndex: Int = -1
    /**
     * Rotation at the last recomputation; changes of 0.1 rad or less skip the sort in
     * notifyCurrentIndex.
     */
    private var currentIndexRotation: Float = -1.0f
    private var isScrolling: Boolean = false

    private val center: PointF = PointF()
    private val scroller = Scroller(context, null, true)
    private val gestureDetector = GestureDetector(context, GestureListener())
    /**
     * Distance in pixels a pointer must move on either axis before this view takes the gesture
     * from its children.
     */
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private val rotationAnimator = RotationAnimator()
    /**
     * Recorded on ACTION_DOWN in onInterceptTouchEvent and cleared on up or cancel.
     */
    private var lastTouchDownX: Float? = null
    private var lastTouchDownY: Float? = null

    init {
        // Makes the framework call getChildDrawingOrder and getChildStaticTransformation for each
        // child.
        setChildrenDrawingOrderEnabled(true)
        setStaticTransformationsEnabled(true)

        // Each frame goes through the rotation setter and then rechecks which child is lowest.
        rotationAnimator.addUpdateListener {
            carouselRotation = (it as ValueAnimator).animatedValue as Float
            notifyCurrentIndex()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Skipping here also avoids dividing the circle by a child count of zero.
        if (measuredWidth <= 0 || measuredHeight <= 0 || getChildCount() <= 0) {
            return
        }

        val availableWidth = measuredWidth - paddingLeft - paddingRight
        val availableHeight = measuredHeight - paddingTop - paddingBottom

        center.x = availableWidth / 2f
        center.y = availableHeight / 2f

        // Children are square-width slots: a 700 x 1000 view gives 700 / 1.75 = 400 px.
        val elementWidth: Int = (min(width, height) / 1.75).toInt()
        val childCount = getChildCount()

        // These values are both the slot offset for the ellipse centre and its radii; with 700 px
        // available and 400 px slots, childLeft ranges from 0 to 300.
        val horizontalPadding: Int = (availableWidth - elementWidth) / 2
        val verticalPadding: Int = (availableHeight - elementWidth) / 2
        val verticalOffset: Int = -(availableHeight - elementWidth) / 3

        // Children are placed evenly on an ellipse, starting from the bottom point
        for (indexInCarousel in 0 until childCount) {
            val child = getChildAt(indexInCarousel)
            if (child.getVisibility() == GONE) {
                continue
            }
            // Adding π/2 puts angle 0 at the bottom, where sin is 1; the step uses the full child
            // count, so GONE children still leave a gap.
            val angle: Double = carouselRotation + (PI / 2) + (twoPI / childCount) * indexInCarousel
            val childLeft: Int = (horizontalPadding + horizontalPadding * cos(angle)).roundToInt()
            // With verticalPadding 300 and verticalOffset -100, a child at the bottom (sin = 1)
            // gets top 300 + 300 - 100 = 500.
            val childTop = (verticalPadding + verticalPadding * sin(angle) + verticalOffset).roundToInt()
            // The width is forced to the slot size and the height may be at most the carousel's
            // height; layout then uses the measured height.
            child.measure(
                MeasureSpec.makeMeasureSpec(elementWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST))
            child.layout(childLeft, childTop, childLeft + elementWidth, childTop + child.measuredHeight)
        }

        notifyCurrentIndex()
    }

    // Children further down appear larger, giving a perspective effect
    override fun getChildStaticTransformation(child: View, t: Transformation): Boolean {
        val availableHeight = measuredHeight - paddingTop - paddingBottom
        val childHeight = child.height.toFloat()
        val childWidth = child.width.toFloat()
        // Maps the child's y to a fraction, 0 at the top and 1 when its bottom touches the
        // available bottom, so the scale goes from 0.6 to 1.0; it is not clamped outside that
        // range.
        val progress = child.y / (availableHeight - childHeight)
        val scale = evaluator.evaluate(progress, 0.6, 1.0)
        val interpolatedScale = interpolator.getInterpolation(scale)

        t.setTransformationType(Transformation.TYPE_MATRIX)
        // The pivot at the horizontal middle of the top edge keeps a shrunken child centred on its
        // slot.
        t.matrix.setScale(interpolatedScale, interpolatedScale, childWidth / 2, 0f)

        child.invalidate()

        return true
    }

    override fun getChildDrawingOrder(childCount: Int, drawingIndex: Int): Int {
        // Sorting ascending by y draws the lowest child last, so it overlaps the others.
        val indices = getChildren().sortedBy { it.y }
        return indexOfChild(indices[drawingIndex])
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        // Keeps the selected index in front as the child count, and therefore the angle per child,
        // changes.
        carouselRotation = calculateRotationForSelectedIndex(selectedIndex)
    }

    override fun onInterceptTouchEvent(motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchDownX = motionEvent.x
                lastTouchDownY = motionEvent.y
            }

            MotionEvent.ACTION_MOVE -> {
                if (isScrolling) {
                    return true
                }

                // These rely on ACTION_DOWN having been recorded before any move.
                val xDiff = abs(motionEvent.x - lastTouchDownX!!)
                val yDiff = abs(motionEvent.y - lastTouchDownY!!)

                // Returning true from the first move past the slop makes later events go to
                // onTouchEvent and sends a cancel to the touched child.
                isScrolling = (xDiff > touchSlop || yDiff > touchSlop)

                return isScrolling
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var handled = gestureDetector.onTouchEvent(event)

        // Reached on a release the detector did not consume, such as a drag without a fling; the
        // carousel then snaps to the lowest child.
        if (!handled) {
            when (event.action) {
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                -> {
                    stopScrolling()
                    handled = true
                    lastTouchDownX = null
                    lastTouchDownY = null
                    isScrolling = false
                }
            }
        }
        return handled
    }

    private fun setSelectedIndex(indexInCarousel: Int, duration: Long) {
        _selectedIndex = indexInCarousel
        requestedCarouselRotation = calculateRotationForSelectedIndex(indexInCarousel)
        startRotationToRequested(duration)
    }

    private fun stopScrolling() {
        isScrolling = false
        scroller.forceFinished(true)
        // Snaps to the child that was lowest at release, over 100 ms.
        setSelectedIndex(currentIndex, durationForAutoCenter)
    }

    // The lowest child on screen is treated as the current one
    private fun notifyCurrentIndex() {
        if (Math.abs(carouselRotation - currentIndexRotation) > 0.1) {
            currentIndexRotation = carouselRotation
            val children = getChildren()
            // After the ascending sort, the last entry has the greatest y, so it is lowest on
            // screen; the listener fires only when that child changes.
            val indices = children.sortedBy { it.y }
            val lastChildIndex = indexOfChild(indices.last())
            if (currentIndex != lastChildIndex) {
                currentIndex = lastChildIndex
                onScrollListener?.invoke(lastChildIndex)
            }
        }
    }

    private fun startRotationToRequested(duration: Long) {
        rotationAnimator.setDuration(duration)
        if (carouselRotation != requestedCarouselRotation) {
            rotationAnimator.startAnimation(carouselRotation, requestedCarouselRotation)
        }
    }

    private fun calculateRotationForSelectedIndex(indexInCarousel: Int): Float {
        if (getChildCount() == 0) return 0f
        // For 4 children, index 1 gives 360 - 90 = 270°, about 4.712 rad; index 0 gives 2π rather
        // than 0, so results lie in (0, 2π].
        return Math.toRadians(360 - (360.0 / getChildCount()) * indexInCarousel).toFloat()
    }

    private fun getChildren(): List<View> {
        val children = mutableListOf<View>()
        for (i in 0 until getChildCount()) {
            children.add(getChildAt(i))
        }
        return children
    }

    inner class RotationAnimator {

        /**
         * One animator is reused; startAnimation cancels the running run before setting new
         * values.
         */
        private val singleRotation: ValueAnimator = ValueAnimator()

        init {
            singleRotation.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    return
                }

                // Keeps the rotation within 0..2π once the animation settles
                override fun onAnimationEnd(animator: Animator) {
                    // Ending at -1.571 becomes 4.712, so the next comparison in startAnimation
                    // works within one turn.
                    val twoPiFloat = twoPI.toFloat()
                    if (carouselRotation > twoPiFloat) {
                        carouselRotation -= twoPiFloat
                    } else if (carouselRotation < 0) {
                        carouselRotation += twoPiFloat
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    return
                }

                override fun onAnimationRepeat(animation: Animator) {
                    return
                }
            })
        }

        fun getDuration(): Long {
            return singleRotation.duration
        }

        fun setDuration(duration: Long) {
            singleRotation.duration = duration
        }

        // Rotates along the shorter way around the circle
        fun startAnimation(fromAngle: Float, toAngle: Float) {
            cancel()
            // Moving from 0.5 to 4.712 would cover 4.21 rad, so the target becomes 4.712 - 2π =
            // -1.571, a 2.07 rad move the other way; from 5.5 to 1.0 the target becomes 7.28
            // instead.
            if (Math.abs(fromAngle - toAngle) > Math.PI) {
                if (toAngle > twoPI || twoPI - fromAngle >= Math.PI) {
                    singleRotation.setFloatValues(fromAngle, toAngle - twoPI.toFloat())
                } else {
                    singleRotation.setFloatValues(fromAngle, toAngle + twoPI.toFloat())
                }
            } else {
                singleRotation.setFloatValues(fromAngle, toAngle)
            }
            start()
        }

        fun cancel() {
            singleRotation.cancel()
        }

        fun start() {
            singleRotation.start()
        }

        /**
         * Wraps the caller's lambda as the animator's update listener.
         */
        fun addUpdateListener(listener: (ValueAnimator) -> Unit) {
            singleRotation.addUpdateListener {
                listener(it)
            }
        }
    }

    inner class GestureListener: GestureDetector.SimpleOnGestureListener() {

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, xVector: Float, yVector: Float): Boolean {
            // The touch point is taken relative to the stored centre, so the direction of rotation
            // depends on which side of the centre the finger is on.
            val xCenteredPosition = e2.x - center.x
            val yCenteredPosition = e2.y - center.y

            val scalarValue: Float = vectorToScalarScroll(xVector, yVector, xCenteredPosition, yCenteredPosition)

            // Steps of 150 px or more are ignored.
            if (Math.abs(scalarValue) < 150) {
                carouselRotation -= scalarValue / flingVelocityDownscale
                invalidate()
            }

            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, xVelocity: Float, yVelocity: Float): Boolean {
            val xCenteredPosition = e2.x - center.x
            val yCenteredPosition = e2.y - center.y

            val scalarValue: Float = vectorToScalarScroll(xVelocity, yVelocity, xCenteredPosition, yCenteredPosition)

            // Flings faster than 6000 px/s advance two items instead of one.
            val speed: Int = if (Math.abs(scalarValue) > 6 * 1000) 2 else 1

            // Wraps around the ends: with 5 children, index 0 moved back by 2 gives 3.
            val newSelectedIndex = if (scalarValue > 0) {
                (selectedIndex - speed).let { if (it < 0) it + childCount else it }
            } else {
                (selectedIndex + speed).let { if (it >= childCount) it - childCount else it }
            }
            // Goes through the public setter, so the carousel animates to the new index over
            // durationForTap.
            selectedIndex = newSelectedIndex
            // The fling is consumed on ACTION_UP, so stopScrolling does not run and the flag is
            // cleared here.
            isScrolling = false
            return true
        }

        // Length of the vector, signed by its rotation direction around the center
        private fun vectorToScalarScroll(vectorX: Float, vectorY: Float, centeredX: Float, centeredY: Float): Float {
            val length = Math.sqrt((vectorX * vectorX + vectorY * vectorY).toDouble()).toFloat()
            // The z component of the cross product of position and vector: a touch 100 px right of
            // centre moving with y component 50 gives 5000, so the result is positive.
            val dot = -centeredY * vectorX + centeredX * vectorY
            return length * Math.signum(dot)
        }
    }

    /**
     * These are initialized after the init block but are used only while drawing;
     * LinearInterpolator returns its input, so the scale passes through unchanged.
     */
    private val evaluator = FloatEvaluator()
    private val interpolator = LinearInterpolator()
}
