/*
 * Marker event with no fields; its type alone is the signal.
 */
package com.zenveria.android.event;

public class CloseDownloaderEvent extends AbstractEvent {
}
