/*
 * Contract a screen implements so other code can drive it. It covers opening items by file id or
 * URI, opening folders, bound users and the downloader, showing management screens, toggling
 * control bars, jumping to an anchor, and reading location.
 */
package com.zenveria.android.ui;

import android.app.Activity;
import android.location.Location;
import android.util.Pair;

import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.InvocationContext;

public interface InteractiveController {
	
	void openItem(ItemId itemId, long fileId);
	void openItem(ItemId itemId, long fileId, InvocationContext callback);
	void openItem(ItemId itemId, String uri);
	
	void openBoundUser(String userId);
	
	void openDownloader();
	boolean openFolder(ChannelId channelId);
	void showUserManagement();
	void showSettings();
	void showCollection();
	void logout();
	void done();
	void email(ItemId itemId);
	void showControlBars();
	void hideControlBars();
	Activity getActivity();
	
	boolean executeGoto(String fileName, String anchor);
	Pair<Boolean, Location> getLocation(boolean request);
}
