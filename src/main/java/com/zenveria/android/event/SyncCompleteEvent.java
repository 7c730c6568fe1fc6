/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.zenveria.android.event;

public class SyncCompleteEvent extends AbstractEvent {
}
