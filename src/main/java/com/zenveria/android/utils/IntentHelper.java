/*
 * Builds and sends intents for opening channels and element info screens, announcing preload start
 * and stop, and viewing YouTube videos or other URIs in external apps. Screens get slug, content
 * source and user details as extras. The two broadcasts use one shared set of extra names.
 */
package com.zenveria.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zenveria.android.R;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.user.UserName;
import com.zenveria.android.ui.activity.ChannelActivity;
import com.zenveria.android.ui.activity.EpisodeShowActivity;

import javax.annotation.CheckForNull;

public class IntentHelper {

	private IntentHelper() {
	}

	/**
	 * Create's new intent for the given values
	 */
	@Deprecated
	public static Intent createIntent(final Context context, final Class<?> clz, final String in_contentSourceSlug,
			final String in_slug, final String in_username, final String in_userDisplayName) {

		// All four extras are set even when null. The check below only logs a missing slug, user
		// name or content source, leaves the display name unchecked, and still returns the intent.
		Intent newIntent = new Intent(context, clz);

		newIntent.putExtra("slug", in_slug);
		newIntent.putExtra("activeusername", in_username);
		newIntent.putExtra("activeuserdisplayname", in_userDisplayName);
		newIntent.putExtra("contentsource", in_contentSourceSlug);

		if (in_slug == null || in_username == null || in_contentSourceSlug == null) {
			Logger.getLogger().e(
					"NULL FIELD in createIntent(" + context + ", " + clz + ", " + in_contentSourceSlug + ", " + in_slug + ", "
							+ in_username + ")");
		}
		return newIntent;
	}

	@Deprecated
	public static Intent createRunChannelActivityIntent(final Context context, final String in_contentSourceSlug,
			final String in_slug, final UserName userName,  final boolean isFromLogin) {

		Intent intent;
		// A null userName passes null names, which makes createIntent log its error.
		if (userName != null) {
			intent = createIntent(context, ChannelActivity.class, in_contentSourceSlug, in_slug, userName.accountName, userName.displayName);
		} else {
			intent = createIntent(context, ChannelActivity.class, in_contentSourceSlug, in_slug, null, null);
		}
		// Set here because createIntent adds only the four common extras.
		intent.putExtra("fromLogin", isFromLogin);
		
		return intent;
	}

	/**
	 * entry must not be null, and the slug and contentsource keys match those used by
	 * createIntent.
	 */
	public static void sendBroadcastPreloadStarted(final Context context, final MediaEntry entry) {
		Intent preloadStaredBroadcast = new Intent("com.zenveria.android.intent.PreloadStartedBroadcast");
		preloadStaredBroadcast.putExtra("slug", entry.slug);
		preloadStaredBroadcast.putExtra("contentsource", entry.contentSourceSlug);
		preloadStaredBroadcast.putExtra("user", entry.user);
		context.sendBroadcast(preloadStaredBroadcast);
	}

	public static void sendBroadcastPreloadStopped(final Context context, final MediaEntry entry) {
		Intent preloadStopedBroadcast = new Intent("com.zenveria.android.intent.PreloadStoppedBroadcast");
		preloadStopedBroadcast.putExtra("slug", entry.slug);
		preloadStopedBroadcast.putExtra("user", entry.user);
		preloadStopedBroadcast.putExtra("contentsource", entry.contentSourceSlug);
		context.sendBroadcast(preloadStopedBroadcast);
	}

    @CheckForNull
    public static Intent createInfoIntent(final Context context, final AbstractElement element, final String filter, final String filterType) {
        // Only documents, episodes and shows have an info screen, and any other element gives
        // null, so callers must check the result.
        boolean isDocument = element.isDocument();
        if (isDocument || element.isEpisode() || element.isShow()) {
            return EpisodeShowActivity.createIntent(context, element.contentSourceSlug, element.slug, filter, filterType, isDocument);
        }
        return null;
    }

    public static void startYouTubeIntent(final Context context, final String videoUrl) {
        // Tries the YouTube app's vnd.youtube scheme first and, when no activity handles it, falls
        // back to the web watch page for the same video id.
        final String videoId =  MediaUtils.getYouTubeVideoId(videoUrl);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
        } catch (final ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId)));
        }
    }

    public static boolean openExternalViewer(final Context context, final Uri uri) {
        // Passes a null MIME type, so the intent carries only the URI.
        return IntentHelper.openExternalViewer(context, uri, null);
    }

    public static boolean openExternalViewer(final Context context, final Uri uri, final String mime) {
        try {
            // setFlags replaces any existing flags, and the read grant gives the viewer read
            // access to the URI.
            context.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, mime)
                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            return true;
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.app_not_found, Toast.LENGTH_SHORT).show();
            Logger.getLogger(IntentHelper.class).w(ex);
            return false;
        }
    }
}
