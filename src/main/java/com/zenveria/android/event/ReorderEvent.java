/*
 * Marker event with no data; its type alone is the signal.
 */
package com.zenveria.android.event;

public class ReorderEvent extends AbstractEvent {
}
