/*
 * Pairs each kind of unsynchronized change with a fixed code from 1 to 4; getNotSynchronizedStatus
 * reverses status(), and any other code, including 0, throws IllegalArgumentException.
 */
package com.zenveria.android.enums;

public enum NotSynchronizedStatus {
    ADD(1), DELETE(2), REORDER(3), EDIT(4);

    private final int status;

    NotSynchronizedStatus(int status) {
        this.status = status;
    }

    public int status() {
        return status;
    }

    public static NotSynchronizedStatus getNotSynchronizedStatus(int status) {
        switch (status) {
            case 1:
                return ADD;
            case 2:
                return DELETE;
            case 3:
                return REORDER;
            case 4:
                return EDIT;
            default:
                throw new IllegalArgumentException("Unknown status!");
        }
    }
}
