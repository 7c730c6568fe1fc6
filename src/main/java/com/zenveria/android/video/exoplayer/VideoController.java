/*
 * Moves an inflated control bar in and out of a holder view and keeps it in step with a
 * MediaPlayerControl. show adds the bar to the holder, restarts the once-a-second progress refresh
 * and schedules the auto-hide on a main-looper Handler; hide cancels both and removes the bar. The
 * seek bar works on a fixed 0 to 1000 scale, which setProgress and the drag handler convert to and
 * from milliseconds. A drag pauses the refresh so the thumb is not moved under the finger, and
 * seek bar events are passed on to the extra listeners after the controller's own handling.
 */
package com.zenveria.android.video.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenveria.android.R;
import com.zenveria.android.ui.MediaController;

import java.util.ArrayList;
import java.util.List;

/**
 * The on-screen controls of a video player: play/pause, rewind, fast forward, previous/next and a seek bar with
 * the current and total time. The controls are shown in a holder view given at construction, over (or under) the
 * anchor view, and hide themselves after a few seconds unless shown without timeout.
 * <p>
 * Unlike {@link MediaController} (the audio bar, which drives its own player interface and keeps a marquee title)
 * it drives any {@link MediaPlayerControl}: an ExoPlayer's {@code PlayerControl} or a video view.
 */
public class VideoController extends FrameLayout {

    /**
     * Told when the controls appear and disappear.
     */
    public interface VisibilityListener {
        void onShow();

        void onHide();
    }

    /**
     * Milliseconds the controls stay up after show() or a button press before hideRunnable removes
     * them.
     */
    private static final int DEFAULT_TIMEOUT_MS = 3000;
    /**
     * The seek bar's range: positions are scaled to 0..1000 whatever the duration, so one step is
     * a thousandth of the video.
     */
    private static final int PROGRESS_MAX = 1000;
    /**
     * Jump sizes of the rewind and fast-forward buttons in milliseconds: 10 s back and 30 s ahead.
     */
    private static final int REWIND_MS = 10000;
    private static final int FAST_FORWARD_MS = 30000;
    private static final long PROGRESS_UPDATE_MS = 1000;

    private final ViewGroup holder;
    /**
     * Every delayed hide and progress refresh is posted here, so they run on the main thread,
     * where the views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * These listeners are told after the controller's own handling, in the order added; a listener
     * added twice is told twice.
     */
    private final List<SeekBar.OnSeekBarChangeListener> seekBarChangeListeners = new ArrayList<>();

    private MediaPlayerControl player;
    private View anchor;
    private VisibilityListener visibilityListener;
    private View.OnClickListener nextListener;
    private View.OnClickListener prevListener;

    private final ImageButton pauseButton;
    private final ImageButton rewindButton;
    private final ImageButton fastForwardButton;
    private final ImageButton nextButton;
    private final ImageButton prevButton;
    private final SeekBar progress;
    private final TextView endTime;
    private final TextView currentTime;

    /**
     * True from the moment show() adds the view to the holder until hide() removes it. It keeps
     * repeated show() calls from adding the view again.
     */
    private boolean showing;
    /**
     * While true, setProgress returns at once and the refresh loop stops, so the thumb is not
     * pulled back under the user's finger.
     */
    private boolean dragging;

    /**
     * A single kept instance, so removeCallbacks can cancel the pending hide each time show()
     * resets the timer.
     */
    private final Runnable hideRunnable = this::hide;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            setProgress();
            // Reschedules itself only while the bar shows, no drag is going on and the player
            // plays. Once playback is paused, the loop ends until show() posts it again.
            if (showing && !dragging && player != null && player.isPlaying()) {
                handler.postDelayed(this, PROGRESS_UPDATE_MS);
            }
        }
    };

    /**
     * @param holder the view group the controls are added to when shown
     */
    public VideoController(final Context context, final ViewGroup holder) {
        super(context);
        this.holder = holder;

        // Inflated with this view as the root, so the buttons are its children and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.video_controller, this, true);

        pauseButton = findViewById(R.id.pause);
        rewindButton = findViewById(R.id.rewind);
        fastForwardButton = findViewById(R.id.ff);
        nextButton = findViewById(R.id.next);
        prevButton = findViewById(R.id.prev);
        progress = findViewById(R.id.mediacontroller_progress);
        endTime = findViewById(R.id.time);
        currentTime = findViewById(R.id.time_current);

        pauseButton.setOnClickListener(v -> {
            doPauseResume();
            show(DEFAULT_TIMEOUT_MS);
        });
        rewindButton.setOnClickListener(v -> {
            if (player == null) {
                return;
            }
            // Clamped at zero: at 7000 ms a rewind seeks to max(0, -3000) = 0.
            player.seekTo(Math.max(0, player.getCurrentPosition() - REWIND_MS));
            setProgress();
            show(DEFAULT_TIMEOUT_MS);
        });
        fastForwardButton.setOnClickListener(v -> {
            if (player == null) {
                return;
            }
            // Clamped at the duration: with 100000 ms in total and 80000 ms played, it seeks to
            // min(100000, 110000) = 100000.
            player.seekTo(Math.min(player.getDuration(), player.getCurrentPosition() + FAST_FORWARD_MS));
            setProgress();
            show(DEFAULT_TIMEOUT_MS);
        });
        progress.setMax(PROGRESS_MAX);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                // keep the controls up while dragging
                show(0);
                dragging = true;
                // Stops the refresh so it does not fight the drag; onStopTrackingTouch restarts it
                // through show().
                handler.removeCallbacks(progressRunnable);
                for (SeekBar.OnSeekBarChangeListener listener : seekBarChangeListeners) {
                    listener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (fromUser && player != null) {
                    // Seeks as the thumb moves: in a 600000 ms video, progress 250 goes to 150000
                    // ms. The long product keeps long videos from overflowing int; a 3 h video
                    // times 1000 would.
                    final long position = (long) player.getDuration() * progress / PROGRESS_MAX;
                    player.seekTo((int) position);
                    currentTime.setText(MediaController.stringForTime((int) position));
                }
                for (SeekBar.OnSeekBarChangeListener listener : seekBarChangeListeners) {
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // dragging is cleared first, because setProgress returns early while it is set.
                dragging = false;
                setProgress();
                updatePausePlay();
                show(DEFAULT_TIMEOUT_MS);
                for (SeekBar.OnSeekBarChangeListener listener : seekBarChangeListeners) {
                    listener.onStopTrackingTouch(seekBar);
                }
            }
        });
        // Both listeners are still null here, so the prev and next buttons start hidden and
        // disabled.
        installPrevNextListeners();
    }

    /**
     * The view the controls belong to: they take its width when shown.
     */
    public void setAnchorView(final View view) {
        anchor = view;
    }

    /**
     * A null player is accepted: the buttons and seek bar then do nothing, and the icon shows
     * play.
     */
    public void setMediaPlayer(final MediaPlayerControl player) {
        this.player = player;
        updatePausePlay();
        setProgress();
    }

    public void setVisibilityListener(final VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Sets what the next and previous buttons do; a null listener disables its button.
     */
    public void setPrevNextListeners(final View.OnClickListener next, final View.OnClickListener prev) {
        nextListener = next;
        prevListener = prev;
        installPrevNextListeners();
    }

    /**
     * Also tells the given listener of the seek bar's changes.
     */
    public void addOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener listener) {
        seekBarChangeListeners.add(listener);
    }

    /**
     * Whether the user is dragging the seek bar.
     */
    public boolean isDragging() {
        return dragging;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Shows the controls for a few seconds.
     */
    public void show() {
        show(DEFAULT_TIMEOUT_MS);
    }

    /**
     * Shows the controls; they hide after timeout ms, or stay until {@link #hide()} if timeout is 0.
     */
    public void show(final int timeout) {
        if (!showing) {
            // The width is the anchor's once the anchor is laid out, otherwise the full holder
            // width. It is taken only when the bar is added, so a later change in the anchor's
            // size applies at the next show after a hide.
            final int width = anchor != null && anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
            // A view can have only one parent, so the bar is first detached from wherever it is;
            // otherwise addView would throw.
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            // In a FrameLayout the bar sits at the bottom centre; other holders get only the size.
            if (holder instanceof FrameLayout) {
                holder.addView(this, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            } else {
                holder.addView(this, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            showing = true;
            if (visibilityListener != null) {
                visibilityListener.onShow();
            }
        }
        if (pauseButton != null) {
            pauseButton.requestFocus();
        }
        updatePausePlay();
        // Removing the callback before posting keeps a single refresh loop however often show() is
        // called.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);

        handler.removeCallbacks(hideRunnable);
        // Each call restarts the hide timer; a timeout of 0 leaves the bar up until hide().
        if (timeout != 0) {
            handler.postDelayed(hideRunnable, timeout);
        }
    }

    public void hide() {
        // Both callbacks are cancelled even when the bar is not showing, so a pending hide or
        // refresh from before cannot run later.
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        if (!showing) {
            return;
        }
        holder.removeView(this);
        showing = false;
        if (visibilityListener != null) {
            visibilityListener.onHide();
        }
    }

    /**
     * Shows the play or the pause icon, as the player plays or not.
     */
    public void updatePausePlay() {
        if (player != null && player.isPlaying()) {
            pauseButton.setImageResource(R.drawable.ic_media_pause);
        } else {
            pauseButton.setImageResource(R.drawable.ic_media_play);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        pauseButton.setEnabled(enabled);
        rewindButton.setEnabled(enabled);
        fastForwardButton.setEnabled(enabled);
        // Prev and next stay disabled without a listener, even when the rest of the bar is
        // enabled.
        nextButton.setEnabled(enabled && nextListener != null);
        prevButton.setEnabled(enabled && prevListener != null);
        progress.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * A touch on the video keeps the controls up while the finger is down, and for a few seconds after.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down keeps the bar up with no timeout, an up restarts the normal timeout, and
                // a cancelled gesture hides the bar at once.
                show(0);
                break;
            case MotionEvent.ACTION_UP:
                show(DEFAULT_TIMEOUT_MS);
                break;
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
            default:
                break;
        }
        // Returns true for every event so the view keeps getting the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the refresh loop when the bar leaves the window, so it does not keep reading the
        // player.
        handler.removeCallbacks(progressRunnable);
        super.onDetachedFromWindow();
    }

    private void installPrevNextListeners() {
        nextButton.setOnClickListener(nextListener);
        // isEnabled is the whole bar's state, so a disabled bar keeps these buttons disabled when
        // the listeners change.
        nextButton.setEnabled(isEnabled() && nextListener != null);
        // Both buttons show when either listener is set; the one without a listener is then
        // visible but disabled.
        nextButton.setVisibility(nextListener != null || prevListener != null ? View.VISIBLE : View.GONE);
        prevButton.setOnClickListener(prevListener);
        prevButton.setEnabled(isEnabled() && prevListener != null);
        prevButton.setVisibility(nextListener != null || prevListener != null ? View.VISIBLE : View.GONE);
    }

    private void doPauseResume() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePausePlay();
    }

    private void setProgress() {
        if (player == null || dragging) {
            return;
        }
        final int position = player.getCurrentPosition();
        final int duration = player.getDuration();
        // Skips the bar update unless the duration is positive, which avoids a division by zero.
        // For example, 30000 ms of 120000 ms gives 250.
        if (duration > 0) {
            progress.setProgress((int) ((long) PROGRESS_MAX * position / duration));
        }
        // The buffered percentage, 0..100, is scaled to the bar: 40 % gives 400.
        progress.setSecondaryProgress(player.getBufferPercentage() * PROGRESS_MAX / 100);
        endTime.setText(MediaController.stringForTime(duration));
        currentTime.setText(MediaController.stringForTime(position));
    }
}
