/*
 * Playback control bar that drives a MediaPlayerControl, with play/pause, a 10 s rewind, a 30 s
 * skip, a 0–1000 seek bar, time labels and a collapsible running title line. Its widgets come from
 * its XML children in onFinishInflate, or from a freshly inflated layout in setAnchorView, and
 * initControllerView wires them up. While playback runs, a background Updater repeatedly calls
 * setProgress, which posts label updates to the handler's thread. Dragging the seek bar stops the
 * Updater and releasing the bar restarts it. The expanded/collapsed state is static and so shared
 * across instances, and setMediaPlayer must be called before buttons or keys are used.
 */
package com.zenveria.android.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.utils.CustomThread;

import java.util.Formatter;

public class MediaController extends FrameLayout {
	
	/**
	 * Source of all playback state, and null until setMediaPlayer is called. While it is null,
	 * setProgress, updateRunningLine and updateEpisodeTitle skip their work, and updatePausePlay
	 * shows the play icon.
	 */
	private MediaPlayerControl mPlayer;
	private Context mContext;
	private ProgressBar mProgress;
	private View mRunningLineContainer;
	private TextView mEndTime, mCurrentTime, mEpisodeTitle;
	/**
	 * Seek-bar position on a 0–1000 scale. setProgress computes it, and the Updater reads it to
	 * time its next wake-up.
	 */
	private long progressPrimary=0;
	/**
	 * Buffered percentage from the player, 0–100. It is multiplied by 10 to fit the 0–1000 bar.
	 */
	private int progressSecondary=0;
	/**
	 * True while the user drags the seek bar. It suppresses setProgress and makes the Updater
	 * exit, so polling never moves the thumb under the finger.
	 */
	private boolean mDragging;
	
	private ImageButton mPauseButton;
	private ImageButton mFFButton;
	private ImageButton mRewindButton;
	private ImageButton mNextButton;
	private ImageButton mPrevButton;
	
	/**
	 * Background progress poller. At most one runs at a time, because startUpdater releases the
	 * old one before creating a new one.
	 */
	private CustomThread updater = null;
	private TextView mRunningLine;
	
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			showShowInfo();
			return true;
		}
	};
	
	private View mContent;
	/**
	 * Set only by the XML constructor. When it is true, this class never hides or re-shows the
	 * next and prev buttons.
	 */
	private boolean mFromXml;
	private boolean mListenersSet;
	/**
	 * View holding the widgets: this layout itself when inflated from XML, or the inflated
	 * media_controller layout after setAnchorView.
	 */
	private View mRoot;
	
    /**
     * Static, so every instance shares the expanded state and it survives recreating the
     * controller; initControllerView reapplies it.
     */
    static private boolean expanded=true;
	
	/**
	 * Bound to the looper of the thread that constructs the view, which is where posted progress
	 * updates run.
	 */
	private Handler mHandler = new Handler();
	
	private View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            doPauseResume();
            updateUi(false);
        }
    };
    
    private View.OnClickListener mRewindListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Rewinds 10 s and clamps at zero. At 4000 ms it seeks to 0; at 25000 ms it seeks to
			// 15000.
			int pos = mPlayer.getCurrentPosition();
            if(pos>10000)
            {
	            mPlayer.seekTo(pos - 10000); // milliseconds
            }
            else
            {
            	mPlayer.seekTo(0);
            }
            setProgress(true);
		}
	};
    
    private View.OnClickListener mFFListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Skips 30 s ahead, but goes to the end when the target is not at least 10 ms before
			// it. At 50000 of 75000 ms, 80000+10 is not below 75000, so it seeks to 75000.
			int pos = mPlayer.getCurrentPosition();
            int duration = mPlayer.getDuration();
            pos += 30000; // milliseconds
            if(pos+10<duration)
            {
	            mPlayer.seekTo(pos);
            }
            else
            {
            	mPlayer.seekTo(duration);
            }
            setProgress(true);
		}
	};
	
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
        	// Refreshes once while mDragging is still false, so setProgress still runs. It then
        	// sets the flag and stops the Updater for the rest of the drag.
        	updateUi(false);
            mDragging = true;
            releaseUpdater();
            
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Maps the 0–1000 bar back to milliseconds. At progress 250 of a 200000 ms track this
            // gives 50000. The long cast keeps duration × progress from overflowing int: 3,600,000
            // × 1000 would exceed the int range.
            long newposition = ((long) mPlayer.getDuration() * progress) / 1000L;
            mPlayer.seekTo( (int) newposition);
            if (mCurrentTime != null)
                mCurrentTime.setText(stringForTime( (int) newposition));
            
        }

        public void onStopTrackingTouch(SeekBar bar) {
            
            // Cleared before setProgress is called, because setProgress returns early while
            // dragging.
            mDragging = false;
            
            setProgress(true);
            updatePausePlay();
            
            updateUi(false);

            // Resume periodic progress updates stopped when dragging began.
            startUpdater();
        }
    };

    /**
     * Constructor for XML inflation. Widgets are bound later in onFinishInflate, once the children
     * exist.
     */
    public MediaController(Context context, AttributeSet attrs) {
        
    	super(context, attrs);

        mRoot = this;
        mContext = context;
        mFromXml = true;
    	
    }

	@Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Here mRoot is this view, so the inflated XML children become the controller's widgets.
        if (mRoot != null)
            initControllerView(mRoot);
    }

    public void setMediaPlayer(MediaPlayerControl player) {

        mPlayer = player;
        updatePausePlay();                
    }

    /**
     * Replaces the content of this layout with a newly created controller view.
     * @param view Not used.
     */
    public void setAnchorView(View view) {

        // Removes any existing children so only one controller view is present, then fills this
        // frame with the new one.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    /**
     * Create the view that holds the widgets that control playback.
     * Derived classes can override this to create their own.
     * @return The controller view.
     */
    protected View makeControllerView() {
        // Inflated without a parent so it can be attached with the frame's own params. Storing it
        // in mRoot also points later lookups, such as the one in updatePausePlay, at the new
        // layout.
        mRoot = ((LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.media_controller, null);
        
        initControllerView(mRoot);

        return mRoot;
    }

    private void initControllerView(View v) {
    	
    	
        mPauseButton = (ImageButton) v.findViewById(R.id.pause);
        if (mPauseButton != null) {
            // Pause takes focus so key input lands on it first.
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        mNextButton = (ImageButton) v.findViewById(R.id.next);
        // For code-built controllers, next starts hidden until setPrevNextListeners supplies
        // handlers; prev below follows the same rule.
        if (mNextButton != null && !mFromXml && !mListenersSet) {
            mNextButton.setVisibility(View.GONE);
        }

        mPrevButton = (ImageButton) v.findViewById(R.id.prev);
        if (mPrevButton != null && !mFromXml && !mListenersSet) {
            mPrevButton.setVisibility(View.GONE);
        }

        mRewindButton = (ImageButton) v.findViewById(R.id.rewind);
        if (mRewindButton != null) {
            mRewindButton.setOnClickListener(mRewindListener);
        }
        
        
        mFFButton = (ImageButton) v.findViewById(R.id.ff);
        if (mFFButton != null) {
            mFFButton.setOnClickListener(mFFListener);
        }
        
        mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            // The bar runs from 0 to 1000, so progressPrimary and the seek math work in
            // thousandths of the duration.
            mProgress.setMax(1000);
        }

        mEndTime = (TextView) v.findViewById(R.id.time);
        mCurrentTime = (TextView) v.findViewById(R.id.time_current);
        
        mRunningLineContainer = v.findViewById(R.id.running_line_container);
        mEpisodeTitle = (TextView) v.findViewById(R.id.episodetitle);
        if (mEpisodeTitle!=null)
        {
        	mEpisodeTitle.setOnLongClickListener(onLongClickListener);
        	mEpisodeTitle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 collapse();
				}
        		
        	});
        }
        mRunningLine = (TextView) v.findViewById(R.id.running_line);
        mContent = v.findViewById(R.id.content);
        
        if(mRunningLine!=null)
        {
        	// A TextView only scrolls a marquee while it is selected.
        	mRunningLine.setSelected(true);
        	// Tapping the running line toggles expand and collapse, but only when there is a
        	// content panel to show.
        	if(mContent!=null)
        	{
		        mRunningLine.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                if(expanded)
		                {
		                	collapse();
		                }
		                else
		                {
		                	expand();
		                }
		            }
		        });	            
        	}
            
        	mRunningLine.setOnLongClickListener(onLongClickListener);
        }
        
       
        installPrevNextListeners();
        updateEpisodeTitle();
        updateRunningLine();
        // Reapplies the shared static state so a new controller view matches the previous one.
        if(expanded)
        {
        	expand();
        }
        else
        {
        	collapse();
        }
    }
    
    /**
     * Shows the full content panel and hides the one-line summary. The flag is updated even when
     * either view is missing.
     */
    public void expand()
    {
    	if(mRunningLineContainer!=null)
    	{
	        mRunningLineContainer.setVisibility(View.GONE);
    	}
        if(mContent!=null)
        {
        	mContent.setVisibility(View.VISIBLE);
        }
        expanded=true;
        
    	
    }
    
    /**
     * Reverse of expand. It refreshes the running line, whose text may be stale while it was
     * hidden.
     */
    public void collapse()
    {
    	if(mRunningLineContainer!=null)
        {
	        mRunningLineContainer.setVisibility(View.VISIBLE);
	        updateRunningLine();        
        }
        if(mContent!=null)
        {
        	mContent.setVisibility(View.GONE);
        }
        expanded=false;
        
    }
    
    /**
     * Refreshes once, starts the Updater and raises the global player-showing flag that hide
     * lowers.
     */
    public void show()
    {
    	updateUi(true);
    	Zenveria.isPlayerShowing=true;
    	
    	
    }
    
    public void hide()
    {
    	releaseUpdater();
    	Zenveria.isPlayerShowing=false;
    }
    
    /**
     * Interrupts the thread and drops the reference. Does nothing when no updater exists.
     */
    private void releaseUpdater()
    {
    	if(updater!=null)
        {
        	updater.interrupt();
    		updater=null;
        }
    }

    /**
     * Refreshes progress, play/pause state, title and running line.
     * @param withUpdate whether to start periodic progress updates
     */
    public void updateUi(boolean withUpdate) {
        setProgress(true);
        updatePausePlay();
        updateEpisodeTitle();
        updateRunningLine();
        
        if (withUpdate) {
            
            startUpdater();
        }
    }
    
    /**
     * Stops any running updater first, so two pollers never run together.
     */
    private void startUpdater()
    {
    	releaseUpdater();
    	updater = new Updater();
        updater.start();
    }

    /**
     * Formats milliseconds and drops any sub-second remainder. 3725000 ms is 3725 s, which gives
     * "1:02:05"; 65000 ms has no hours and gives "01:05", with minutes zero-padded.
     */
    public static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;
        
        Formatter formatter = new Formatter();
        try
        {
	        if (hours > 0) {
	            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
	        } else {
	            return formatter.format("%02d:%02d", minutes, seconds).toString();
	        }
        }
        finally
        {
        	// Closed in finally so the Formatter is released on both return paths.
        	formatter.close();
        }
    }
    
    /**
     * Reads position, duration and buffer from the player and applies them either now or through
     * the handler. It returns early with no player, while dragging, or while seeking, so stale
     * positions never overwrite a user's seek.
     */
    private void setProgress(final boolean updateImmediately) {
    	if(mPlayer==null 
    			|| mDragging
    			|| mPlayer.isSeeking())
    	{
        	return;
        }
    	
    	
        final int position = mPlayer.getCurrentPosition();
        final int duration = mPlayer.getDuration();
        
            if (duration > 0) {
                // use long to avoid overflow
                progressPrimary = 1000L * position / duration;
            }
            
            progressSecondary=mPlayer.getBufferPercentage();
                       
            // UI callbacks pass true. The Updater passes false because it runs on its own thread,
            // and views must be changed on the handler's thread.
            if(updateImmediately)
            {
            	updateFields(position, duration);
            }
            else
            {
	            // post progress update to the handler's thread
	            mHandler.post(new Runnable()
	            {
	
					@Override
					public void run() {
						// Checked again at run time, because a drag or seek may have started after
						// the post.
						if(!mDragging && !mPlayer.isSeeking())
						{
						
							updateFields(position, duration);	
						}
						
					}
				});
            }
            
        
    }
    
    /**
     * Pushes the last computed values to the widgets. The buffer percentage times 10 matches the
     * bar's scale, so 42% becomes 420.
     */
    private void updateFields(final int position, final int duration)
    {
    	if(mProgress!=null)
         {
    		mProgress.setProgress( (int) progressPrimary);
     		mProgress.setSecondaryProgress(progressSecondary*10);
         }

         
         String t=stringForTime(duration);
         
         if (mEndTime != null)
         {
        	 mEndTime.setText(t);
         }
         updateRunningLine();
         
         // The current time label is left unchanged while duration is 0.
         if (mCurrentTime != null && duration!=0)
         {
        	 mCurrentTime.setText(stringForTime(position));	 
         }
    }
    
    private void updateRunningLine()
    {
    	if(mRunningLine!=null 
    			&& mPlayer!=null)
    	{
    		// Builds text such as "Title - 45:10". With no title, the line is blanked instead of
    		// showing a bare duration.
    		String s=mPlayer.getTitle();
    		
    		String track=stringForTime(mPlayer.getDuration());
    		if(s==null)
    		{
    			s="";
    			
    			
    		}
    		else
    		{
    			s=s+" - "+track;
    		}
    		
    		// Text is written only when it changed, so the frequent calls from updateFields leave
    		// an unchanged line alone.
    		if(mRunningLine.getText()==null || !mRunningLine.getText().equals(s))
    		{
    			mRunningLine.setText(s);
        		mRunningLine.setSelected(true);
    		}
    		
    	}
    }

    /**
     * Any touch refreshes the display and is consumed, so it does not reach views behind the bar.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        updateUi(false);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
    	// Trackball motion refreshes the display but is not consumed.
    	updateUi(false);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first down event of a key counts, so holding a key does not toggle playback
        // repeatedly.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
       
        if (uniqueDown && (
                	keyCode ==  KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                    keyCode == KeyEvent.KEYCODE_SPACE
                    )) {
            
            doPauseResume();
            updateUi(true);
            return true;
            
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            
            // Stop only pauses. The event is consumed whether or not anything was playing.
            if(mPlayer.isPlaying())
            {
            	mPlayer.pause();
                updatePausePlay();
                releaseUpdater();
            }
            
            return true;
        } else if (
        		keyCode == KeyEvent.KEYCODE_VOLUME_DOWN 
        		|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            
            // Volume keys go to default dispatch without refreshing the display.
            return super.dispatchKeyEvent(event);
        }
        else if (   keyCode == KeyEvent.KEYCODE_BACK 
        		||
        		keyCode==KeyEvent.KEYCODE_MENU	
        		) {
            // Back and menu are consumed here and go no further.
            return true;
        }

        // Any other key refreshes the display before normal dispatch.
        updateUi(false);
        
        updatePausePlay();
        return super.dispatchKeyEvent(event);
    }

    private void updatePausePlay() {
    	if(mRoot==null)
    	{
    		return;
    	}
        // Looks the button up in mRoot each time, so it follows whichever layout mRoot currently
        // holds.
        ImageButton button = (ImageButton) mRoot.findViewById(R.id.pause);
        
        if (button == null) {
            
        	return;
        }
        
        if (mPlayer!=null && mPlayer.isPlaying()) {
            button.setImageResource(R.drawable.ic_media_pause);
        } else {
            button.setImageResource(R.drawable.ic_media_play);
        }
        
        
    }
   
    private void updateEpisodeTitle() {
        if (mRoot == null) {
            return;
        }
        if (mEpisodeTitle == null) {
            return;
        }
        if (mPlayer == null) {
            return;
        }
        
        String title=mPlayer.getTitle();
        if(title==null)
        {
        	title="";
        }
        
        mEpisodeTitle.setText(title);
    }
    
    /**
     * Toggles playback and starts or stops the Updater to match, so polling runs only while
     * playing.
     */
    private void doPauseResume() {
    	
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            releaseUpdater();
        } else {
            mPlayer.start();
            startUpdater();
        }
        
        updatePausePlay();
    }

    @Override
    public void setEnabled(boolean enabled) {
    	
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        // Next and prev stay disabled without a listener, even when the bar is enabled.
        if (mNextButton != null) {
            mNextButton.setEnabled(enabled && mNextListener != null);
        }
        if (mPrevButton != null) {
            mPrevButton.setEnabled(enabled && mPrevListener != null);
        }

        if (mRewindButton != null) {
            mRewindButton.setEnabled(enabled);
        }
         
        if (mFFButton != null) {
            mFFButton.setEnabled(enabled);
        }
        
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    private View.OnClickListener mNextListener, mPrevListener;
    /**
     * Polls playback on its own thread until interrupted or until it sees mDragging set.
     */
    private class Updater extends CustomThread
    {
		

		public Updater() {
			super("[MediaController.Updater]");
		}

		@Override
		protected void perform() throws InterruptedException {
			isRun=true;
			while(isRun)
			{
				checkInterrupted();				
				if(mDragging)
				{
					isRun=false;
					break;
				}
					
				
				if(!mPlayer.isSeeking())
				{
					setProgress(false);					
				}
				
				// progressPrimary is in 0–1000, so the wait is 1000 minus it, but never under 500
				// ms. At 250 it waits 750 ms; at 700 it would be 300, which is raised to 500; at
				// 1000 it waits 1000.
				long time=1000-(progressPrimary%1000);
				
				if(time<500)
				{
					time=500;
				}
				
				waitFor(time);
				
			}
			
		}
    	
    }
    
    /**
     * Each button's enabled state follows whether it has a listener, so a null listener leaves it
     * disabled.
     */
    private void installPrevNextListeners()
    {
    	if (mNextButton != null) {
            mNextButton.setOnClickListener(mNextListener);
            mNextButton.setEnabled(mNextListener != null);
        }

        if (mPrevButton != null) {
            mPrevButton.setOnClickListener(mPrevListener);
            mPrevButton.setEnabled(mPrevListener != null);
        }
    }
    
    /**
     * Stores the listeners even before any view exists. Because mListenersSet is now true, a later
     * initControllerView no longer hides the buttons and installs these listeners.
     */
    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
        mNextListener = next;
        mPrevListener = prev;
        mListenersSet = true;

        if (mRoot != null) {
        	installPrevNextListeners();

            if (mNextButton != null && !mFromXml) {
                mNextButton.setVisibility(View.VISIBLE);
            }
            if (mPrevButton != null && !mFromXml) {
                mPrevButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Operations the controller calls. Positions and durations are in milliseconds, and
     * getBufferPercentage is expected to be 0–100.
     */
    public interface MediaPlayerControl {
        void    start();
        void    pause();
        int     getDuration();
        int     getCurrentPosition();
        void    seekTo(int pos);
        boolean isPlaying();
        boolean isSeeking();
        int     getBufferPercentage();
        
        void    showInfo();
        String	getTitle();
        
        
    }
    
    /**
     * Stops polling so the thread does not outlive the view's attachment to the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        
    	releaseUpdater();
        super.onDetachedFromWindow();
    }
    
    @Override
    protected void onAttachedToWindow() {
    	
        super.onAttachedToWindow();
		// Refreshes the running line on reattach, since the title or duration may have changed
		// while detached.
		updateRunningLine();
    }
    
    public void setSeekEnabled(boolean enabled)
    {
    	mProgress.setEnabled(enabled);
    }
    
    /**
     * Called when the title or running line is long-pressed.
     */
    private void showShowInfo()
    {
    	if(mPlayer!=null)
    	{
    		mPlayer.showInfo();
    	}
    }
}
