/*
 * Marker event with no data; only its type carries meaning.
 */
package com.zenveria.android.event;

public class ClearMemoryEvent extends AbstractEvent {
}
