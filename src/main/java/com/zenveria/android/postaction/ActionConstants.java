/*
 * Holds the string constants used when posting user actions: four content type values and twelve
 * action names. The class is final and has a private constructor, so it cannot be created or
 * extended, and callers read the fields directly.
 */
package com.zenveria.android.postaction;

/**
 * Defines some constants that can be used with posting user actions to server.
 */
public final class ActionConstants {
	private ActionConstants() {
	}

	/**
	 * Content type values, all in lower case.
	 */
	public static final String TYPE_AUDIO = "audio";
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_COLLECTION = "collection";
	public static final String TYPE_PDF = "pdf";
	
	public static final String ACTION_NAVIGATION = "navigation";
	public static final String ACTION_COLLECTIONVIEW = "collectionview";
	public static final String ACTION_VIEW = "view";
	public static final String ACTION_PLAY = "play";
	public static final String ACTION_PLAYING = "playing";
	public static final String ACTION_STOP = "stop";
	public static final String ACTION_SEEKSTART = "seekstart";
	public static final String ACTION_SEEKEND = "seekend";
	public static final String ACTION_ERROR = "error";
	public static final String ACTION_SEARCH = "search";
	/**
	 * The constant is named ACTION_SEARCH_RESULT, but its string value is searchresultclick.
	 */
	public static final String ACTION_SEARCH_RESULT = "searchresultclick";
	public static final String ACTION_END = "end";
}
