/*
 * Base for activities that host a BrowsingFragment in list or grid mode, with the mode taken from
 * settings. On each resume the stored preference is compared with browseModel; on a change a new
 * fragment is built, placed in browserContainer, and the subclass's createUI is scheduled. The
 * fragment is saved under a key chosen by mode, and a restore sets the createUI flag so the next
 * resume rebuilds the UI. The action bar title and subtitle are set through a title bar mediator
 * created on first request.
 */
package com.zenveria.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zenveria.android.R;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.ui.fragment.BrowsingFragment;

public abstract class ZenveriaBrowsingActivity extends ZenveriaActivity {
	private static final String LIST_MODE_FRAGMENT = "listModeFragment";
	private static final String GRID_MODE_FRAGMENT = "gridModeFragment";
	
	protected BrowsingFragment browsingFragment;	
	private BrowseModel browseModel;	
	/**
	 * Set when the UI must be rebuilt on the next resume, and cleared once createUI has run.
	 */
	private boolean createUI = false;
	
    private TitleBarMediator titleBarMediator;
	
	 /**
	  * Abstraction over how the title and subtitle are shown.
	  */
	 public interface TitleBarMediator {
	        void setTitle(CharSequence channelTitle, CharSequence description, ZenveriaBrowsingActivity activity);
	    }
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On a fresh start there is nothing to restore; the fragment is built in onResume when the
		// preference differs from browseModel.
		if(savedInstanceState == null){
			return;
		}

		// The key chosen here must match the one onSaveInstanceState used for the same mode, or
		// the lookup finds no fragment.
		if (browseModel == BrowseModel.GRID) {
			this.browsingFragment = (BrowsingFragment) this
					.getSupportFragmentManager().getFragment(savedInstanceState,
							GRID_MODE_FRAGMENT);
		} else {
			this.browsingFragment = (BrowsingFragment) this
					.getSupportFragmentManager().getFragment(savedInstanceState,
							LIST_MODE_FRAGMENT);
		}
		
		createUI = true;
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The key is chosen by the current mode, so a grid fragment and a list fragment are never
		// stored under the same name.
		if (this.browseModel == BrowseModel.GRID) {
			this.getSupportFragmentManager().putFragment(outState,
					GRID_MODE_FRAGMENT, this.browsingFragment);
		} else {
			this.getSupportFragmentManager().putFragment(outState,
					LIST_MODE_FRAGMENT, this.browsingFragment);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs before createUI so that createUI always receives the mode currently set in
		// settings.
		changeBrowseModelIfNecessary();

		if (createUI) {
			createUI(browseModel);
			createUI = false;
		}
	}
	
	protected abstract void createUI(BrowseModel mode);
	
	/**
	 * changes the browse model to what actually is (in case it was changed in the settings).
	 */
	public void changeBrowseModelIfNecessary() {
		
		BrowseModel newModel = this.getBrowseModelPreference();
		
		// Compares enum constants by identity; when the mode is unchanged the existing fragment
		// and UI are left as they are.
		if (newModel != this.browseModel) {
			
			this.browseModel = newModel;
			
			this.recreateBrowsingModel(newModel);
			
			// The fragment is tagged "zenveria:browser"; the commit is asynchronous, so the new
			// fragment attaches after this call.
			this.getSupportFragmentManager().beginTransaction().replace(R.id.browserContainer, browsingFragment, "zenveria:browser").commit();
			createUI = true;
		}
	}
	
	/**
	 * recreates the BrowsingFragment to get the new mode.
	 * @param newMode - the new browse model.
	 */
	protected void recreateBrowsingModel(BrowseModel newMode) {
		// Subclasses may override this to build a different fragment for the mode.
		this.browsingFragment = BrowsingFragment.createBrowsingFragment(newMode);
	}
	
	public abstract View getToolbarView();
	
	 public TitleBarMediator getTitleBarMediator() {
	        // Created only once; the toolbar title's ellipsize setting is applied at that first
	        // call, so a toolbar added later does not get it.
	        if(titleBarMediator == null) {
	            titleBarMediator = new ZenveriaBrowsingActivity.ModernTitleBarMediator(this);
	            
	            // Make a toolbar title that is too long ellipsize at its start.
	            Toolbar toolbar = (Toolbar) getWindow().getDecorView().findViewById(R.id.channels_toolbar);
	            if(toolbar != null) {
	                // Takes the toolbar's first child to be its title TextView.
	                TextView title = (TextView) toolbar.getChildAt(0);
	                if(title != null) {
	                    title.setEllipsize(TextUtils.TruncateAt.START);
	                }
	            }
	        }

	        return titleBarMediator;
	    }
	
	public final BrowseModel getBrowseModel(){
		return this.browseModel;
	}
	
	protected BrowseModel getBrowseModelPreference() {
		// Reads the mode from the injected settings manager on every call, without caching it.
		return settingsManager.getBrowseModel();
	}
	
    private static class ModernTitleBarMediator implements TitleBarMediator {
        private ActionBar actionBar;

        public ModernTitleBarMediator(ZenveriaBrowsingActivity activity) {
            actionBar = activity.getSupportActionBar();
        }
        @Override
        public void setTitle(CharSequence channelTitle, CharSequence description, ZenveriaBrowsingActivity activity) {
        	// The action bar may not exist when the mediator is built, so it is looked up again
        	// here; if it is still missing, the title is left unchanged.
        	if(actionBar == null){
        		actionBar = activity.getSupportActionBar();
        	}
            if (actionBar != null) {
                actionBar.setTitle(channelTitle);
                actionBar.setSubtitle(description);
            }
        }
    }
}
