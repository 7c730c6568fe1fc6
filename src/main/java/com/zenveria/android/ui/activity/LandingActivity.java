/*
 * Switches the landing screen between a full layout and a code-only layout as the soft keyboard
 * opens and closes. onCreate builds the full layout, or restores the code fragment from saved
 * state, and then registers a keyboard listener. That listener picks a layout from the keyboard
 * state and isFullUiShown. initUI and showFullUI put the code fragment in the middle container
 * beside three freshly created companion fragments, while showCodeUI removes them and moves the
 * same code fragment into the top container. One EnterCodeFragment instance is kept in
 * codeFragment across these moves and across recreation, and it is removed and the removal
 * executed before it is added again anywhere.
 */
package com.zenveria.android.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenveria.android.R;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.ui.fragment.EnterCodeFragment;
import com.zenveria.android.ui.fragment.LaunchDemoFragment;
import com.zenveria.android.ui.fragment.ZenveriaContactFragment;
import com.zenveria.android.ui.fragment.RequestCodeFragment;
import com.zenveria.android.utils.UiUtils;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Landing screen. The layout for this screen is in landing_screen.xml. It shows several fragments - demo launcher;
 * code entering fragment; card for requesting a launch code; Zenveria contact card.
 * While the keyboard is open only the code entering fragment is shown.
 */
public class LandingActivity extends AppCompatActivity { 
	
	/** indicates whether the full UI with all widgets is shown or just code has focus. */
	private boolean isFullUiShown = false;
	/** fragment for entering launch code. */
	private EnterCodeFragment codeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.landing_screen);
		
		// The restored fragment comes from the same "codeFragment" key that onSaveInstanceState
		// writes.
		if (savedInstanceState != null) {
			// get the previous fragment.
			this.codeFragment = (EnterCodeFragment) this.getSupportFragmentManager().getFragment(savedInstanceState, "codeFragment");
		}else {
			initUI();
		}
		
		KeyboardVisibilityEvent.setEventListener(LandingActivity.this, new KeyboardVisibilityEventListener() {
			@Override
			public void onVisibilityChanged(boolean open) {
				
				// In the full layout the code fragment sits in the middle container, and in the
				// code-only layout it sits in the top container, so both places are checked.
				Fragment f = LandingActivity.this.getSupportFragmentManager().findFragmentById(R.id.landing_middle_code_container);
				if (f != null) {
					codeFragment = (EnterCodeFragment) f;
				}else {
					codeFragment = (EnterCodeFragment) LandingActivity.this.getSupportFragmentManager().findFragmentById(R.id.landing_top_container);
				}
				
				// Counts as not focused when no code fragment is found in either container.
				boolean hasFocus = (codeFragment != null) && codeFragment.getCodeEdit().hasFocus();
				
				// Keyboard opened while the full layout is up, so collapse to the code-only
				// layout.
				if (open && isFullUiShown) {
					LandingActivity.this.showCodeUI();
				}else if (!open && !isFullUiShown) {
					if (hasFocus) {
						LandingActivity.this.showFullUI();
					}else {
		            	// just show the keyboard.
		            	LandingActivity.this.codeFragment.getCodeEdit().requestFocus();
		            	UiUtils.showKeyboard(LandingActivity.this.codeFragment.getCodeEdit());
		            }
				}
			}
		});
		
		// Runs after the listener is registered, whether or not state was restored; with an
		// existing codeFragment, initUI first detaches it from its current container before
		// placing it again.
		this.initUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// save the current fragment.
		this.getSupportFragmentManager().putFragment(outState, "codeFragment", this.codeFragment);
	}

	/**
     * Create landing UI with all elements. Place them in correct containers.
     */
	private void initUI() {
		
		// add the launch demo fragment
		LaunchDemoFragment launchDemo = new LaunchDemoFragment();
	    RequestCodeFragment requestCodeFragment = new RequestCodeFragment();
	    ZenveriaContactFragment zenveriaContactFragment = new ZenveriaContactFragment();
	    
	    FragmentManager fm = this.getSupportFragmentManager();
		
	    // Only the first time is a new code fragment created; an existing one is removed and the
	    // removal executed at once, so the replace below can add that same instance to the middle
	    // container.
	    if (this.codeFragment == null) {
	    	this.codeFragment = new EnterCodeFragment();
	    }else {
	    	fm.beginTransaction().remove(this.codeFragment).commit();
	    	fm.executePendingTransactions();
	    }
	    
		// All four containers are filled in a single transaction; commit is asynchronous, so the
		// fragments appear after this method returns.
		fm
			.beginTransaction()
			.replace(R.id.landing_top_container, launchDemo)
			.replace(R.id.landing_middle_code_container, this.codeFragment)
			.replace(R.id.landing_middle_request_container, requestCodeFragment)
			.replace(R.id.landing_zenveria_container, zenveriaContactFragment)
			.commit();	
		isFullUiShown = true;
    }
	
	/**
	 * Put the full UI in correct containers. Used when showing or hiding the keyboard.
	 */
	private void showFullUI(){
		
		
		// restore full ui
		if (this.codeFragment == null) {
			// When the code fragment is not held in the field, it is looked for in the top
			// container, where the code-only layout keeps it.
			this.codeFragment = (EnterCodeFragment) this.getSupportFragmentManager().findFragmentById(R.id.landing_top_container);
		}
		
		if (this.codeFragment == null) {
			L.e("Error in landing screen UI logic: trying to show full UI while code UI is not shown.");
			throw new RuntimeException("Error in landing screen UI logic: trying to show full UI while code UI is not shown.");
		}
		
		// add the launch demo fragment
		LaunchDemoFragment launchDemo = new LaunchDemoFragment();
	    RequestCodeFragment requestCodeFragment = new RequestCodeFragment();
	    ZenveriaContactFragment zenveriaContactFragment = new ZenveriaContactFragment();
	    
	    FragmentManager fm = this.getSupportFragmentManager();
		
	    // Clears the whole back stack before moving fragments, so no stacked transaction can bring
	    // an old arrangement back.
	    fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    // The code fragment is removed and the removal executed before it is re-added to the
	    // middle container, because it is moved from the top container.
	    fm.beginTransaction().remove(this.codeFragment).commit();
	    fm.executePendingTransactions();
	    
		// New companion fragments are created each time rather than reused, and the launch demo
		// replaces the code fragment in the top container.
		fm.beginTransaction()
			.replace(R.id.landing_top_container, launchDemo)
			.replace(R.id.landing_middle_code_container, this.codeFragment)
			.replace(R.id.landing_middle_request_container, requestCodeFragment)
			.replace(R.id.landing_zenveria_container, zenveriaContactFragment)
			.commit();	
		isFullUiShown = true;
	}
	
	/**
	 * shows only the code entry UI.
	 */
	private void showCodeUI() {
		// show code related ui
		
		if (this.codeFragment == null) {
			// In the full layout the code fragment lives in the middle container.
			this.codeFragment = (EnterCodeFragment) this.getSupportFragmentManager().findFragmentById(R.id.landing_middle_code_container);
		}
		RequestCodeFragment requestCodeFragment = (RequestCodeFragment) this.getSupportFragmentManager().findFragmentById(R.id.landing_middle_request_container);
	    ZenveriaContactFragment zenveriaContactFragment = (ZenveriaContactFragment) this.getSupportFragmentManager().findFragmentById(R.id.landing_zenveria_container);
	    
	    // All three fragments must be present, which only holds while the full layout is shown;
	    // otherwise the error is logged and thrown.
	    if (this.codeFragment == null || requestCodeFragment == null || zenveriaContactFragment == null) {
	    	L.e("Error in landing screen UI logic: trying to show code UI while full UI is not shown.");
			throw new RuntimeException("Error in landing screen UI logic: trying to show code UI while full UI is not shown.");
        }
	    
	    FragmentManager fm = this.getSupportFragmentManager();
		
	    fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    // The request and contact fragments are dropped rather than moved, and showFullUI later
	    // creates new ones.
	    fm.beginTransaction().remove(this.codeFragment).remove(requestCodeFragment).remove(zenveriaContactFragment).commit();
	    fm.executePendingTransactions();
	    
		// Replacing the top container also removes the launch demo fragment that was there.
		fm
			.beginTransaction()
			.replace(R.id.landing_top_container, this.codeFragment)
			.commit();	
		// Executes at once so that the containers already match isFullUiShown when the keyboard
		// listener fires next.
		fm.executePendingTransactions();
		isFullUiShown = false;
	}
	
	/**
	 * Logger used for the two layout-state errors before they are thrown.
	 */
	private static final Logger L = Logger.getLogger(LandingActivity.class);
}
