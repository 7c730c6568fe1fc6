/*
 * Connectivity event in which isOnline is true for mobile or Wi-Fi and false for OFFLINE or a null
 * status; code() gives 2, 1 or 0 respectively.
 */
package com.zenveria.android.event;

public class StatusEvent extends AbstractEvent {

    private final Status status;

    public StatusEvent(Status status) {
        this.status = status;
    }

    public boolean isOnline() {
        return status == Status.ONLINE_MOBILE || status == Status.ONLINE_WIFI;
    }

    public enum Status {
        ONLINE_MOBILE(2), ONLINE_WIFI(1), OFFLINE(0);

        private final int code;

        Status(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }
}
